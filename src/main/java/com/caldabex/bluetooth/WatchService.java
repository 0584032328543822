package com.caldabex.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the dashboard to keep the watch link running: each start makes sure
 * FitManagerService runs, and START_STICKY brings this service back after it is killed.
 */
public class WatchService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, FitManagerService.class));
        return START_STICKY;
    }
}

package com.caldabex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.widget.ListView;

import com.caldabex.bluetooth.FitManagerService;
import com.caldabex.ui2.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/** What the system and the user do around the app in the tests. */
public class TestSupport {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Lets time pass on both clocks: the app's handlers run on the looper's clock, while the BLE
     * link timer and the send throttle go by the wall clock.
     */
    public static void pass(long millis) {
        for (long step = 0; step < millis; step += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            idleFor(50);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds of wall clock. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        try {
            while (!condition.call()) {
                if (System.nanoTime() > end) {
                    throw new AssertionError("timed out");
                }
                pass(50);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A phone with Bluetooth LE, switched on, and a default alarm sound. */
    public static void phoneWithBluetooth() {
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(),
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    /** The user taps the list's row. */
    public static void tapRow(ListView list, int row) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** The next activity that activity started, or null. */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Answers the system's permission dialog that activity opened: the user grants or denies
     * every permission it asks for.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        Intent request;
        do {
            request = shadowOf(activity).getNextStartedActivity();
        } while (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.getAction()));
        String[] names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(app()).grantPermissions(names);
        }
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        idle();
    }

    private static final List<FitManagerService> running = new ArrayList<FitManagerService>();

    /** Runs FitManagerService as the system does for a start, and lets activities bind to it. */
    public static FitManagerService runService() {
        ServiceController<FitManagerService> controller =
                Robolectric.buildService(FitManagerService.class).create().startCommand(0, 1);
        FitManagerService service = controller.get();
        running.add(service);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), FitManagerService.class), service.onBind(null));
        return service;
    }

    /**
     * Ends the watch links of the services a test ran, as the end of the app's process would;
     * their link timers would otherwise go on into the next test.
     */
    public static void endLinks() {
        for (FitManagerService service : running) {
            service.disconnectDevice(false);
        }
        running.clear();
        idle();
    }

    /**
     * The screens the user has open, run as the phone runs them: the one below a new screen pauses
     * and stops; one that finished is destroyed, and the one it uncovers comes back.
     */
    public static class Screens {
        private final Deque<ActivityController<? extends Activity>> stack =
                new ArrayDeque<ActivityController<? extends Activity>>();

        /** Opens the screen that intent starts, over the top one. */
        public <T extends Activity> T open(Intent intent, Class<T> type) {
            if (!type.getName().equals(intent.getComponent().getClassName())) {
                throw new AssertionError("opened " + intent.getComponent().getClassName());
            }
            ActivityController<? extends Activity> below = stack.peekLast();
            if (below != null) {
                below.pause();
            }
            ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
            stack.addLast(screen);
            if (below != null) {
                below.stop();
            }
            closeFinished();
            return screen.get();
        }

        /** Taps button on the top screen and opens the screen it starts. */
        public <T extends Activity> T tap(int button, Class<T> type) {
            Activity top = top();
            top.findViewById(button).performClick();
            return open(nextStarted(top), type);
        }

        /**
         * The dashboard. The notification-access settings it opens on its own are left aside, and
         * its request for today's sport, sent when it binds to the service, is let pass the
         * service's one-second send throttle.
         */
        public MainActivity dashboard() {
            MainActivity main = open(new Intent(app(), MainActivity.class), MainActivity.class);
            while (nextStarted(main) != null) {
                // what the dashboard opened on its own
            }
            pass(1100);
            return main;
        }

        public Activity top() {
            return stack.peekLast().get();
        }

        /** The user goes to another app's screen (a chooser, the system settings) and comes back. */
        public void awayAndBack() {
            stack.peekLast().pause().stop().restart().start().resume();
            idle();
        }

        /** The user presses back on the top screen. */
        public void back() {
            top().onBackPressed();
            closeFinished();
        }

        /** The phone destroys the screens that finished; when the top one went, the one below resumes. */
        public void closeFinished() {
            boolean uncovered = false;
            while (!stack.isEmpty() && stack.peekLast().get().isFinishing()) {
                stack.removeLast().pause().stop().destroy();
                uncovered = true;
            }
            for (Iterator<ActivityController<? extends Activity>> i = stack.iterator(); i.hasNext(); ) {
                ActivityController<? extends Activity> below = i.next();
                if (below.get().isFinishing()) {
                    i.remove();
                    below.destroy();
                }
            }
            if (uncovered && !stack.isEmpty()) {
                stack.peekLast().restart().start().resume();
            }
            idle();
        }
    }
}

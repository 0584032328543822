/*
 * Binds a caller to FitManagerService and hands the bound service to subclass hooks:
 * bindManagerService starts the bind, the connection casts the returned binder and calls
 * serviceConnected, and unbindManagerService releases it. unbindManagerService uses the context
 * saved by bindManagerService, so it needs a prior bind.
 */
package com.caldabex.bluetooth;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class FitServiceBindWrapper {

	protected Context mContext;

	private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// Assumes the service returns its ServerBinder from the bind; any other binder type
			// fails this cast.
			FitManagerService.ServerBinder binder = (FitManagerService.ServerBinder) service;
			FitManagerService managerService = binder.getServiceInterface();
			FitServiceBindWrapper.this.serviceConnected(managerService);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			FitServiceBindWrapper.this.serviceDisconnected();
		}
	};

	public abstract void serviceConnected(FitManagerService pManagerService);

	public abstract void serviceDisconnected();

	public boolean bindManagerService(Context pContext) {
		mContext = pContext;
		Intent lServiceIntent = new Intent(pContext, FitManagerService.class);
		return pContext.bindService(lServiceIntent,
				mConnection, Context.BIND_AUTO_CREATE);

	}

	public void unbindManagerService() {
		mContext.unbindService(mConnection);
	}

}

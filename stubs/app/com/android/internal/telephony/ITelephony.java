package com.android.internal.telephony;

import android.os.RemoteException;

/**
 * Stand-in for the framework's hidden telephony interface, for compiling only: it lets the
 * project's code build, while at run time the framework's own class is the one that is loaded.
 */
public interface ITelephony {

	/** Hangs up the current call; true when a call was ended. */
	boolean endCall() throws RemoteException;
}

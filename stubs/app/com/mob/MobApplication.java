package com.mob;

import android.app.Application;

/**
 * Stand-in for the share SDK's Application base class, which lets the project's code run
 * without that SDK. It adds nothing to Application.
 */
public class MobApplication extends Application {
}

package com.caldabex;

import static com.caldabex.TestSupport.answerPermissions;
import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.idleFor;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.caldabex.bluetooth.FitManagerService;

import com.caldabex.ui2.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import standin.StandInWatch;

/**
 * Starts the app the way a user does: the launcher activity, the splash, the intro's pages, Start,
 * the permission dialog answered with "allow", then the dashboard. With the stand-in watch nearby,
 * the user then pairs it: Settings, the scan row, "allow", the watch in the device list; the Scan
 * screen closes at once and the user is back on Settings, which shows the watch connected; back
 * again, the dashboard. Screens run as on a phone: the one below pauses and stops, a finished one is
 * destroyed. Prints each screen it reaches and saves a picture of it under target/screens/. Run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private int screens = 0;

    @Test
    public void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        ResolveInfo info = app().getPackageManager().queryIntentActivities(launcher, 0).get(0);
        launcher.setClassName(app(), info.activityInfo.name);

        Activity splash = show(launcher);
        idleFor(3000);
        Activity intro = show(TestSupport.nextStarted(splash));
        ViewPager pager = (ViewPager) intro.findViewById(R.id.pager);
        for (int page = 1; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page);
            idleFor(1000);
            shoot(intro, "page " + (page + 1));
        }
        View start = ((IntroActivity.IntroFragment) ((android.support.v4.app.FragmentPagerAdapter)
                pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem())).getView()
                .findViewById(R.id.start);
        start.performClick();
        answerPermissions(intro, true);
        phoneWithBluetooth();
        final FitManagerService service = TestSupport.runService();
        Activity dashboard = show(TestSupport.nextStarted(intro));

        final StandInWatch watch = new StandInWatch("W-01", "0C:00:00:00:00:01");
        dashboard.findViewById(R.id.fn_setting).performClick();
        Activity settings = show(TestSupport.nextStarted(dashboard));
        TestSupport.tapRow((ListView) settings.findViewById(R.id.list), 0);
        answerPermissions(settings, true);
        Activity scan = show(TestSupport.nextStarted(settings));
        waitFor(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        watch.advertise(-60);
        idle();
        Dialog devices = ShadowDialog.getLatestDialog();
        shoot(devices.getWindow().getDecorView(), scan, "device list");
        ListView list = (ListView) devices.findViewById(R.id.device_list);
        TestSupport.tapRow(list, 0);
        opened.closeFinished();
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        idle();
        shoot(settings, "watch connected");
        opened.back();
        shoot(dashboard, "watch connected");
    }

    private final TestSupport.Screens opened = new TestSupport.Screens();

    /** Opens the screen as the phone does, and shoots it. */
    private Activity show(Intent intent) throws Exception {
        Activity activity = opened.open(intent, Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class));
        shoot(activity, "");
        return activity;
    }

    private void shoot(Activity activity, String detail) throws IOException {
        shoot(activity.getWindow().getDecorView(), activity, detail);
    }

    private void shoot(View root, Activity activity, String detail) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = activity.getClass().getSimpleName();
        File file = new File(dir, String.format("%02d-%s.png", ++screens, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("SCREEN " + name + (detail.isEmpty() ? "" : " (" + detail + ")") + ": " + file);
    }
}

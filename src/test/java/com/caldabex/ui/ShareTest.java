/*
 * Tests sharing a screenshot from the walking and sleep screens through the platform page. The
 * first share asks for storage permission. The page's grid column count and the screen's
 * orientation depend on the page shown. Tapping a platform closes the page, and the shared
 * parameters are read back from Platform's last share. Native graphics mode makes the views draw
 * real pixels, and the shared image is compared pixel for pixel with a fresh drawing of the
 * screen's content.
 */
package com.caldabex.ui;

import static com.caldabex.TestSupport.answerPermissions;
import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.nextStarted;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.runService;
import static com.caldabex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import cn.sharesdk.framework.Platform;
import standin.StandInWatch;

/** Walking's and Sleep's share: the storage permission, the platform page and each kind of platform. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

    /**
     * One per test, holding the screens opened from the dashboard.
     */
    private final TestSupport.Screens screens = new TestSupport.Screens();

    @After
    public void endLinks() {
        TestSupport.endLinks();
    }

    /** The dashboard, with the service running (and the watch linked, if there is one). */
    private void dashboard(StandInWatch watch) {
        // With no watch, the dashboard opens as soon as the service runs.
        FitManagerService service = runService();
        if (watch != null) {
            waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        }
        screens.dashboard();
    }

    /**
     * Renders the view at its current size as the reference the shared image must match. The view
     * must already be laid out, because a width or height of zero makes createBitmap throw.
     */
    private static Bitmap drawn(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Shares from screen to QQ, QZone, Flickr and WeChat in turn, tapping each on the platform page
     * that the share button opens, and checks what reached the share service: the screenshot, and
     * QQ the saved screenshot file, QZone the title, link and text, Flickr the system send chooser.
     */
    private void sharesToEachKindOfPlatform(Activity screen, int share, int columns, int orientation,
            String title, String link, String text) throws IOException {
        // Creates the pictures directory on external storage first, so the saved screenshot's
        // directory exists.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES).mkdirs();
        View content = screen.findViewById(android.R.id.content);
        String[] names = {"QQ", "QZone", "Flickr", "Wechat"};
        int[] labels = {R.string.ssdk_qq, R.string.ssdk_qzone, R.string.ssdk_flickr, R.string.ssdk_wechat};
        for (int i = 0; i < names.length; i++) {
            screen.findViewById(share).performClick();
            // Permission is asked only on the first round, and the later rounds rely on the grant
            // given here.
            if (i == 0) {
                answerPermissions(screen, true);
                // what the screenshot's file needs
                assertEquals(PackageManager.PERMISSION_GRANTED,
                        app().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE));
            }
            idle();
            Dialog page = ShadowDialog.getLatestDialog();
            GridView grid = (GridView) page.findViewById(R.id.gridView);
            assertEquals(columns, grid.getNumColumns());
            assertEquals(orientation, screen.getRequestedOrientation());
            String label = app().getString(labels[i]);
            // Clicks every cell whose label matches. If the label is not in the grid, nothing is
            // clicked and the checks below fail.
            for (int cell = 0; cell < grid.getChildCount(); cell++) {
                if (label.contentEquals(((TextView) grid.getChildAt(cell).findViewById(R.id.textView)).getText())) {
                    grid.getChildAt(cell).performClick();
                }
            }
            idle();
            assertFalse(page.isShowing());

            Platform platform = Platform.getLastSharePlatform();
            Platform.ShareParams params = Platform.getLastShare();
            assertEquals(names[i], platform.getName());
            assertTrue(platform.isSSODisabled());
            assertTrue(params.getImageData().sameAs(drawn(content)));
            // Only QZone gets the title, link and text; every other platform must leave all three
            // null.
            boolean qzone = names[i].equals("QZone");
            assertEquals(qzone ? title : null, params.getTitle());
            assertEquals(qzone ? link : null, params.getTitleUrl());
            assertEquals(qzone ? text : null, params.getText());
            // For QQ, the image path must lead to a JPEG that decodes to the content view's size.
            // The other platforms get no path.
            if (names[i].equals("QQ")) {
                byte[] jpeg = Files.readAllBytes(Paths.get(params.getImagePath()));
                Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
                assertEquals(content.getWidth(), saved.getWidth());
                assertEquals(content.getHeight(), saved.getHeight());
            } else {
                assertNull(params.getImagePath());
            }
            // Only Flickr starts an activity: a chooser wrapping ACTION_SEND with a non-empty file
            // stream. The user then leaves and returns, so the screen is resumed before the next
            // round.
            Intent chooser = nextStarted(screen);
            if (names[i].equals("Flickr")) {
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
                assertTrue(new File(stream.getPath()).length() > 0);
                // the user comes back from the chooser
                screens.awayAndBack();
            } else {
                assertNull(chooser);
            }
        }
    }

    private static StandInWatch watchNearby(String address) {
        phoneWithBluetooth();
        StandInWatch watch = new StandInWatch("W-14", address);
        Config config = new Config(app());
        config.setDeviceDetail(watch.address());
        // The three new-day flags are stored as false before the service starts.
        config.setAutoTimeIsNewDay(false);
        config.setSportIsNewDay(false);
        config.setSleepIsNewDay(false);
        return watch;
    }

    @Test
    public void walkingSharesTodaysWalkToEachKindOfPlatform() throws IOException {
        StandInWatch watch = watchNearby("0C:00:00:00:14:01");
        // The test waits until the walking screen shows the watch's 4321 steps, so the screenshot
        // taken later includes them.
        watch.walk.steps = 4321;
        dashboard(watch);
        Activity walking = screens.tap(R.id.walking, WalkingActivity.class);
        waitFor(() -> "4321".contentEquals(((TextView) walking.findViewById(R.id.circle_steps_value)).getText()));
        sharesToEachKindOfPlatform(walking, R.id.todayShareTopImg, 4, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                app().getString(R.string.share_title_sport), "http://www.share-site.example",
                app().getString(R.string.share_text_sport));
    }

    /**
     * The landscape qualifier applies, and the sleep page must then use six columns and request
     * sensor landscape.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "land")
    public void sleepSharesLastNightToEachKindOfPlatformFromTheLandscapePage() throws IOException {
        dashboard(watchNearby("0C:00:00:00:14:02"));
        Activity sleep = screens.tap(R.id.sleep, SleepActivity.class);
        sharesToEachKindOfPlatform(sleep, R.id.todaySleepShareImg, 6,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                app().getString(R.string.share_title_sleep), "http://www.vendor.example",
                app().getString(R.string.share_text_sleep));
    }

    @Test
    public void aDeniedStoragePermissionSharesNothing() {
        dashboard(null);
        // Records the last share and dialog before the tap. A denied permission must show no new
        // dialog and must leave the last share as it was.
        Platform.ShareParams before = Platform.getLastShare();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Activity screen = screens.tap(R.id.walking, WalkingActivity.class);
        screen.findViewById(R.id.todayShareTopImg).performClick();
        answerPermissions(screen, false);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertSame(before, Platform.getLastShare());
    }
}

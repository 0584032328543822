/*
 * Checks the help menu's screens and the test screen under Robolectric. One test goes from the
 * dashboard through the help menu into the guide, feedback and about screens, leaving each with
 * its back button. Another fills in the feedback form and inspects the mail intent it starts. The
 * last links a watch and checks that two test buttons send their frames and that the exchange is
 * logged in hex with times. The links are ended after each test.
 */
package com.caldabex.ui;

import static com.caldabex.TestSupport.app;
import static com.caldabex.TestSupport.idle;
import static com.caldabex.TestSupport.nextStarted;
import static com.caldabex.TestSupport.pass;
import static com.caldabex.TestSupport.phoneWithBluetooth;
import static com.caldabex.TestSupport.runService;
import static com.caldabex.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.caldabex.R;
import com.caldabex.TestSupport;
import com.caldabex.bluetooth.Config;
import com.caldabex.bluetooth.FitManagerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import standin.StandInWatch;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @After
    public void endLinks() {
        TestSupport.endLinks();
    }

    /**
     * JUnit makes a new test object for each test, so each test starts with its own set of tracked
     * screens.
     */
    private final TestSupport.Screens screens = new TestSupport.Screens();

    /** The screen's back: it finishes, the phone destroys it and the help menu comes back. */
    private void back(Activity screen) {
        // Finishing is asserted before closeFinished, so a back button that does nothing fails
        // here rather than at the next tap.
        screen.findViewById(R.id.act_back).performClick();
        assertTrue(screen.isFinishing());
        screens.closeFinished();
    }

    private static CharSequence text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }

    @Test
    public void theDashboardsHelpOpensTheGuideTheFeedbackAndTheAbout() throws Exception {
        runService();
        screens.dashboard();
        screens.tap(R.id.fn_help, HelpActivity.class);

        Activity guide = screens.tap(R.id.help_user, InstructionActivity.class);
        assertEquals("Getting to know your watch", text(guide, R.id.help_title_1).toString());
        // For each of the eight guide sections, the text must start with an image span (shown as
        // U+FFFC), a space, the heading and a newline. The first image span must come from the
        // matching icon resource.
        int[] contents = {R.id.help_content_1, R.id.help_content_2, R.id.help_content_3, R.id.help_content_4,
                R.id.help_content_5, R.id.help_content_6, R.id.help_content_7, R.id.help_content_8};
        int[] icons = {R.drawable.icon1, R.drawable.icon2, R.drawable.icon3, R.drawable.icon4,
                R.drawable.icon5, R.drawable.icon6, R.drawable.icon7, R.drawable.icon8};
        String[] headings = {"Pairing", "Time", "Calls", "Messages and chat", "Mail and events", "Walking", "Sleep",
                "Finding things"};
        for (int i = 0; i < contents.length; i++) {
            Spanned content = (Spanned) text(guide, contents[i]);
            ImageSpan[] images = content.getSpans(0, content.length(), ImageSpan.class);
            assertEquals(icons[i], shadowOf(images[0].getDrawable()).getCreatedFromResId());
            assertTrue(content.toString(), content.toString().startsWith("\uFFFC " + headings[i] + "\n"));
        }
        back(guide);

        Activity feedback = screens.tap(R.id.help_feedback, ReportActivity.class);
        // The feedback screen shows the address from the string resource, the same one the mail
        // intent must carry in the next test.
        assertEquals(app().getString(R.string.email_address), text(feedback, R.id.toEmailAddrTxt).toString());
        back(feedback);

        Activity about = screens.tap(R.id.help_about, UserActivity.class);
        // The expected version is read from the installed package's versionName, so the check
        // follows whatever the build sets.
        assertEquals(app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName,
                text(about, R.id.versionValue).toString());
        for (int link : new int[] {R.id.faqsLink, R.id.manualLink, R.id.agreeLink, R.id.privacyLink, R.id.websiteLink}) {
            Spanned shown = (Spanned) text(about, link);
            assertTrue(shown.getSpans(0, shown.length(), URLSpan.class)[0].getURL().startsWith("http://"));
        }
        back(about);
    }

    @Test
    public void feedbackHandsWhatWasTypedToTheMailChooser() {
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class).setup().get();
        ((EditText) report.findViewById(R.id.subject)).setText("Steps");
        ((EditText) report.findViewById(R.id.report_content)).setText("The count stops at noon.");
        report.findViewById(R.id.sendBtn).performClick();

        // The send must be wrapped in a chooser. Its EXTRA_INTENT carries the address as a
        // one-element array, plus the subject and body exactly as typed.
        Intent chooser = nextStarted(report);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {app().getString(R.string.email_address)},
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Steps", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The count stops at noon.", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Arrays have identity equality, so frames are compared by content. Returns false when nothing
     * matched or nothing was received.
     */
    private static boolean heard(StandInWatch watch, byte[] frame) {
        for (byte[] f : watch.received()) {
            if (Arrays.equals(f, frame)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theTestScreenSendsTheTestFramesAndLogsTheExchangeInHex() {
        phoneWithBluetooth();
        final StandInWatch watch = new StandInWatch("W-15", "0C:00:00:00:00:15");
        // Storing the address before the service starts pairs the watch, so the service connects
        // on its own.
        new Config(app()).setDeviceDetail(watch.address());
        final FitManagerService service = runService();
        waitFor(() -> service.isDeviceConnected() && watch.isLinked());
        Intent intent = new Intent(app(), TestActivity.class);
        // The package manager must resolve an intent for the test screen, so the screen can be
        // reached through it.
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        TestActivity test = Robolectric.buildActivity(TestActivity.class, intent).setup().get();

        // past the requests the service sends on its own after connecting (the last at 4.5 s)
        pass(6000);
        // The two expected frames are ten bytes each and differ only in their third byte.
        final byte[] one = {0x23, 1, 0, 0, 0, 0, 0, 0, 0, 0};
        final byte[] two = {0x23, 1, 1, 0, 0, 0, 0, 0, 0, 0};
        test.findViewById(R.id.testButton1).performClick();
        pass(1100);
        test.findViewById(R.id.testButton2).performClick();
        // Waits for both frames in either order, then idles so the log view shows both sends.
        waitFor(() -> heard(watch, one) && heard(watch, two));
        idle();

        String log = text(test, R.id.testTextView).toString();
        // Each entry starts with a time of day to the millisecond, such as 14:03:07.250. The send
        // or receive label and a newline follow it directly, then the bytes as upper-case
        // two-digit hex with spaces between them.
        String time = "\\d\\d:\\d\\d:\\d\\d\\.\\d\\d\\d";
        String sent = time + app().getString(R.string.send_str) + "\n";
        // (?s) lets .* cross newlines. matches needs the whole string, so the two sends must be
        // the log's last two entries, in tap order.
        assertTrue(log, log.matches("(?s).*" + sent + "23 01 00 00 00 00 00 00 00 00\n"
                + sent + "23 01 01 00 00 00 00 00 00 00\n"));
        // the watch's acks to the service's requests
        assertTrue(log, log.matches("(?s).*" + time + app().getString(R.string.receive_str) + "\n01 AA AB\n.*"));
    }
}

/*
 * Drives the fax screen under Robolectric: each test opens SendFaxActivity with a fixed intent,
 * feeds text pages in through onActivityResult, picks a number with onSelected and clicks send,
 * then reads the PDF whose path comes back in the result intent. pdfText and inflateStreams turn
 * that PDF into searchable text so page counts and drawing operators can be matched. The last test
 * starts from a conversation instead, switches the plan between Free and Premium, and waits for
 * the multipart upload broadcast.
 */
package com.belrorix.voxox.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.LinearLayout;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.TestApp;
import com.belrorix.voxox.ui.messages.SendFaxActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Send a fax: pages typed or picked, a page removed, a number chosen, the pages made into a PDF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaxTest {

    @Before
    public void setUp() throws Exception {
        Fixtures.reset();
        // Every test starts from reset fixtures with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private SendFaxActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendFaxActivity.class);
        intent.putExtra("AndroidId", -1);
        intent.putExtra("CommonGroup", -1);
        intent.putExtra("VoxoxNumber", "+15145550177");
        // setup() runs the screen through create, start and resume, so its views exist when the
        // test looks them up.
        return Robolectric.buildActivity(SendFaxActivity.class, intent).setup().get();
    }

    /** Pages are saved in different seconds: the page files are named by the second. */
    private static void addTextPage(SendFaxActivity activity, String text) throws InterruptedException {
        // Sleeps until just past the next whole second, so two pages never share a second: at 400
        // ms into a second it sleeps 601 ms and lands 1 ms into the next one.
        Thread.sleep(1001 - System.currentTimeMillis() % 1000);
        Intent data = new Intent();
        data.putExtra("FAX_TEXT", text);
        // Hands the text to the screen as a successful result for request code 300.
        activity.onActivityResult(300, Activity.RESULT_OK, data);
    }

    private static String pdfText(String path) throws Exception {
        // ISO-8859-1 maps each byte to exactly one char, so string offsets equal byte offsets,
        // which inflateStreams relies on when it cuts the byte array at positions found in the
        // string.
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void typedPagesBecomeOnePdfForTheChosenNumber() throws Exception {
        SendFaxActivity activity = open();
        addTextPage(activity, "Invoice 12\nTotal 30");
        addTextPage(activity, "Page two");
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.fax_image_holder);
        // Two pages give three children in the strip, one more than the pages.
        assertEquals(3, strip.getChildCount());

        activity.onSelected("+15145550199");
        activity.findViewById(R.id.action_fax_send).performClick();

        // Sending closes the screen and hands back the chosen number and the PDF path.
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("+15145550199", result.getStringExtra("FAX_NUMBER"));
        String pdf = pdfText(result.getStringExtra("FAX"));
        assertTrue(pdf.startsWith("%PDF"));
        // The page tree's /Count gives the number of pages in the PDF.
        assertTrue(pdf.contains("/Count 2"));
        // Each page image is scaled to the width of the Letter page (612 points), not its height.
        Matcher image = Pattern.compile("([0-9.]+) 0(\\.0)? 0(\\.0)? ([0-9.]+) [-0-9.]+ [-0-9.]+ cm").matcher(inflateStreams(pdf));
        assertTrue(image.find());
        assertEquals(612.0, Double.parseDouble(image.group(1)), 1.0);
    }

    @Test
    public void aFaxWithoutPagesIsNotSent() {
        SendFaxActivity activity = open();
        activity.findViewById(R.id.action_fax_send).performClick();
        // With no pages the send click does nothing and the screen stays open.
        assertFalse(activity.isFinishing());
    }

    /** After one page is removed, removing another still takes out the page that was tapped. */
    @Test
    public void removingAPageDeletesThatPage() throws Exception {
        SendFaxActivity activity = open();
        addTextPage(activity, "first");
        addTextPage(activity, "second");
        addTextPage(activity, "third");
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.fax_image_holder);
        // Removes the first page, leaving second and third.
        strip.getChildAt(0).findViewById(R.id.remove_fax_item_badge).performClick();
        // The third page now sits second in the strip.
        strip.getChildAt(1).findViewById(R.id.remove_fax_item_badge).performClick();
        // Two pages are removed from a strip of four children, leaving the page "second" plus the
        // extra child.
        assertEquals(2, strip.getChildCount());

        activity.findViewById(R.id.action_fax_send).performClick();
        String pdf = pdfText(shadowOf(activity).getResultIntent().getStringExtra("FAX"));
        assertTrue(pdf.contains("/Count 1"));
    }

    /** The page contents, with each Flate stream inflated. */
    private static String inflateStreams(String pdf) throws Exception {
        StringBuilder out = new StringBuilder();
        byte[] bytes = pdf.getBytes(StandardCharsets.ISO_8859_1);
        int from = 0;
        // Each match of "stream" is a stream keyword; matches inside "endstream" are skipped
        // because the search resumes past it.
        while ((from = pdf.indexOf("stream", from)) >= 0) {
            // The data starts after the line end that follows the keyword, which also covers a CR
            // LF ending.
            int start = pdf.indexOf('\n', from) + 1;
            int end = pdf.indexOf("endstream", start);
            if (end < 0) {
                break;
            }
            java.util.zip.Inflater inflater = new java.util.zip.Inflater();
            // The range may end with the line break before endstream; the inflater stops at the
            // end of the deflate data, so the break is not a problem.
            inflater.setInput(bytes, start, end - start);
            byte[] buffer = new byte[65536];
            try {
                // Only one inflate call is made, so at most 65536 inflated bytes are kept from
                // each stream.
                int n = inflater.inflate(buffer);
                out.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1)).append('\n');
            } catch (java.util.zip.DataFormatException notFlate) {
                // Streams that are not Flate data are appended as they stand.
                out.append(pdf, start, end).append('\n');
            }
            // 9 is the length of "endstream", so the next search starts after it.
            from = end + 9;
        }
        return out.toString();
    }

    /**
     * Through the API replacement: on the Free plan the fax entry offers the upgrade; on Premium
     * the pages go to the fax service and the fax is sent.
     */
    @Test
    public void faxGoesOutOnThePaidPlanOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The first account made is logged in; its user id is the conversation's number.
        String bobNumber = Fixtures.logInAs(app, Fixtures.newAccount(app)).getUserId();
        String alice = Fixtures.newAccount(app);
        Fixtures.xmppService(app);
        // Upload broadcasts are collected from here on, before anything is sent.
        List<Intent> results = Fixtures.localBroadcasts("com.belrorix.voxox.utils.tasks.MULTIPART_POST");
        UniversalMessagingActivity thread = Fixtures.openThread(bobNumber).get();
        thread.findViewById(R.id.UniversalMessaging_rich_message_send_fax).performClick();
        Fixtures.idle();
        // On the Free plan the fax button shows the upgrade dialog and starts no activity.
        assertNotNull(thread.getSupportFragmentManager().findFragmentByTag("UpgradeDialog"));
        assertEquals(null, shadowOf(thread).getNextStartedActivity());

        Fixtures.admin("plan", "{\"user\": \"" + alice + "\", \"plan\": \"Premium\"}");
        // The plan change only takes effect once the fixtures refresh.
        Fixtures.refresh();
        thread.findViewById(R.id.UniversalMessaging_rich_message_send_fax).performClick();
        Intent request = shadowOf(thread).getNextStartedActivity();
        // The number handed to the fax screen, stripped to digits and prefixed with 1, must equal
        // the conversation's user id.
        assertEquals("the fax goes to the conversation's number", bobNumber, "1" + request.getStringExtra("VoxoxNumber").replaceAll("[^0-9]", ""));
        SendFaxActivity fax = Robolectric.buildActivity(SendFaxActivity.class, request).setup().get();
        addTextPage(fax, "Invoice 12");
        fax.onSelected(bobNumber);
        fax.findViewById(R.id.action_fax_send).performClick();
        // Feeds the fax screen's result back to the conversation as if that screen had returned,
        // which starts the upload.
        shadowOf(thread).receiveResult(request, Activity.RESULT_OK, shadowOf(fax).getResultIntent());
        Fixtures.await(() -> !results.isEmpty());
        // The first upload broadcast must report success.
        assertTrue(results.get(0).getBooleanExtra("MultipartPostFaxTaskResult", false));
    }
}

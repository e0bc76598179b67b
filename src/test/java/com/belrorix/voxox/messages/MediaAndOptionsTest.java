/*
 * Robolectric tests with native graphics, so the bitmaps are really encoded and decoded. setUp
 * mounts external storage, logs in and starts the XMPP service through Fixtures. The tests drive
 * UniversalMessagingActivity for the thread with BOB: a picked photo is fed in through
 * onActivityResult, and the options dialog is opened by a long press on the message bubble. The
 * last test uses two new accounts on the API server so that the photo is uploaded by one and
 * downloaded by the other.
 */
package com.belrorix.voxox.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.TestApp;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.RichMessageData;
import com.belrorix.voxox.ui.messages.DisplayMediaFileActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.voicepass.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A photo from the gallery is sent and then viewed; a message's options copy and delete it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaAndOptionsTest {
    private static final String BOB = "5145550123";
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Storage is mounted so that sent media and thumbnails can be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app);
        Fixtures.xmppService(app);
    }

    /**
     * Writes a real 400x300 blue JPEG into the cache folder, and the last test checks that width
     * of 400 after the download.
     */
    private static File galleryPhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "beach.jpg");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return photo;
    }

    @Test
    public void galleryPhotoIsSentAndCanBeViewed() throws Exception {
        UniversalMessagingActivity thread = Fixtures.openThread(BOB).get();
        Intent picked = new Intent();
        picked.setData(Uri.fromFile(galleryPhoto()));
        // onActivityResult is called directly, as the gallery picker would return, with the
        // photo's file Uri as the data.
        thread.onActivityResult(300, Activity.RESULT_OK, picked);

        Message2 sent = Fixtures.lastMessage(BOB);
        RichMessageData photo = sent.getAttachment();
        assertEquals(RichMessageData.RichMessageType.IMAGE, photo.getType());
        // The thumbnail is checked as a file on disk, while for the full photo it is checked only
        // that a path was set.
        assertTrue(photo.getThumbnailPath().exists());
        assertNotNull(photo.getFilePath());

        Intent view = new Intent(app, DisplayMediaFileActivity.class);
        // The viewer finds the message by its timestamp and shows the title it is given in the
        // action bar.
        view.putExtra("VoxoxMediaLocalTimeStamp", sent.getTimestamp());
        view.putExtra("VoxoxMediaContactDisplayTitle", "Bob");
        DisplayMediaFileActivity viewer = Robolectric.buildActivity(DisplayMediaFileActivity.class, view).setup().get();
        Fixtures.idle();
        ImageView image = (ImageView) viewer.findViewById(R.id.display_media_image_view);
        assertNotNull(image.getDrawable());
        assertEquals("Bob", viewer.getSupportActionBar().getTitle().toString());
    }

    private static View firstBubble(final UniversalMessagingActivity thread) throws Exception {
        final ListView list = (ListView) thread.findViewById(android.R.id.list);
        // Waits until the list holds exactly one row, the message just sent.
        Fixtures.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return list.getAdapter().getView(0, null, list).findViewById(R.id.UniversalMessaging_outgoing_chat_bubble);
    }

    /** Picks the option with that label in the message's options dialog. */
    private static void choose(UniversalMessagingActivity thread, String label) {
        Fixtures.idle();
        DialogFragment options = (DialogFragment) thread.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView items = (ListView) options.getDialog().findViewById(R.id.messageOptionsListView);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (label.equals(items.getAdapter().getItem(i))) {
                // The option is clicked with no view, and with its position used as the id.
                items.performItemClick(null, i, i);
                Fixtures.idle();
                return;
            }
        }
        throw new AssertionError("no option " + label);
    }

    @Test
    public void messageOptionsCopyAndDelete() throws Exception {
        UniversalMessagingActivity thread = Fixtures.openThread(BOB).get();
        ((EditText) thread.findViewById(R.id.UniversalMessaging_message_input)).setText("Keep this");
        thread.findViewById(R.id.UniversalMessaging_send_message).performClick();

        firstBubble(thread).performLongClick();
        choose(thread, app.getString(R.string.action_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Keep this", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // The options dialog closed after Copy, so a new long press opens it again for Delete.
        firstBubble(thread).performLongClick();
        choose(thread, app.getString(R.string.action_delete));
        // After Delete the thread holds no messages.
        assertEquals(0, Fixtures.threadCount(BOB));
    }

    /** Fault: the options dialog could not be restored, so turning the phone while it showed crashed. */
    @Test
    public void optionsShownWhenThePhoneTurnsCloseInstead() throws Exception {
        ActivityController<UniversalMessagingActivity> screen = Fixtures.openThread(BOB);
        ((EditText) screen.get().findViewById(R.id.UniversalMessaging_message_input)).setText("Keep this");
        screen.get().findViewById(R.id.UniversalMessaging_send_message).performClick();
        // Idling before recreate() makes sure the options dialog is actually showing when the
        // activity is rebuilt.
        firstBubble(screen.get()).performLongClick();
        Fixtures.idle();
        screen.recreate();
        Fixtures.idle();
        // After the rebuild there must be no fragment tagged "dialog".
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    /**
     * Through the API replacement: a gallery photo is uploaded (its URLs come back in JSON) and
     * sent to another user, whose phone downloads it and shows it.
     */
    @Test
    public void photoGoesUpAndTheContactDownloadsAndSeesIt() throws Exception {
        // getUserId on the logged-in account is the number that the other user messages.
        String bob = Fixtures.newAccount(app);
        final String bobNumber = Fixtures.logInAs(app, bob).getUserId();
        // Logging in as Alice last means the photo is sent from Alice's account.
        final String aliceNumber = Fixtures.logInAs(app, Fixtures.newAccount(app)).getUserId();
        ActivityController<UniversalMessagingActivity> screen = Fixtures.openThread(bobNumber);
        Intent picked = new Intent();
        picked.setData(Uri.fromFile(galleryPhoto()));
        screen.get().onActivityResult(300, Activity.RESULT_OK, picked);
        // Waits until the upload has returned the file URL, and the thumbnail URL must carry a
        // "?hash=" query.
        Fixtures.await(() -> Fixtures.lastMessage(bobNumber).getAttachment().getFileUrl() != null);
        assertTrue(Fixtures.lastMessage(bobNumber).getAttachment().getThumbnailUrl().contains("?hash="));
        Fixtures.idle();
        // Running the started services sends the message, which then reaches the SENT status.
        Fixtures.runServices(app);
        assertEquals(Message2.MessageStatus.SENT, Fixtures.lastMessage(bobNumber).getStatus());
        // Alice's screen is torn down before the test switches to Bob's account.
        screen.pause().stop().destroy();

        // Bob's phone, its card out while the sync brings the photo message: the viewer downloads the photo.
        Fixtures.emptyDatabase(app);
        Fixtures.logInAs(app, bob);
        // With storage unmounted, the sync cannot store the photo, so the viewer has to download
        // it later.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        MessagesManager.INSTANCE.requestMessagesHistory(app);
        Fixtures.runServices(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent view = new Intent(app, DisplayMediaFileActivity.class);
        // On Bob's phone the thread is keyed by Alice's number.
        view.putExtra("VoxoxMediaLocalTimeStamp", Fixtures.lastMessage(aliceNumber).getTimestamp());
        final DisplayMediaFileActivity viewer = Robolectric.buildActivity(DisplayMediaFileActivity.class, view).setup().get();
        Fixtures.await(() -> ((ImageView) viewer.findViewById(R.id.display_media_image_view)).getDrawable() != null);
        // A width of 400 matches the bitmap that galleryPhoto drew, decoded here from the
        // downloaded file's path.
        assertEquals(400, BitmapFactory.decodeFile(Fixtures.lastMessage(aliceNumber).getAttachment().getFilePath().getPath()).getWidth());
    }
}

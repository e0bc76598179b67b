package com.belrorix.voxox.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrorix.voxox.api.response.EntryListResponse;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.internal.datatypes.MessageTranslationProperties;
import com.belrorix.voxox.ui.customswitch.Switch;
import com.belrorix.voxox.ui.messages.TranslatorActivity;
import com.belrorix.voxox.ui.messages.TranslatorLanguageSelectionActivity;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.voicepass.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/**
 * Translation settings per contact: the languages, the switch, the choice saved for the contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.belrorix.voxox.data.TestApp.class)
public class TranslatorTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Fixtures.freshDatabase();
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app);
        // The API key the app builds at start (TestApp skips the app's onCreate)
        ServerConfig.loadKeys(app);
        Fixtures.xmppService(app);
        forgetLanguages();
        // AsyncTask's serial executor is one for the run, and earlier tests leave retrying requests
        // on it (the call screens' call-router retries): the language list gets its own.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
    }

    @After
    public void forgetLanguages() {
        TranslatorLanguageSelectionActivity.setLanguages(null);
    }

    private static EntryListResponse languages() {
        EntryListResponse list = new EntryListResponse();
        String[][] all = {{"en", "English"}, {"fr", "French"}, {"de", "German"}};
        for (String[] entry : all) {
            EntryListResponse.Param language = new EntryListResponse.Param();
            language.setKey(entry[0]);
            language.setValue(entry[1]);
            list.addEntry(language);
        }
        return list;
    }

    private Intent translatorFor(MessageTranslationProperties mtp) {
        Intent intent = new Intent(app, TranslatorActivity.class);
        intent.putExtra("TranslatorMtpObject", mtp);
        return intent;
    }

    private UniversalMessagingActivity openThread() {
        Intent thread = new Intent(app, UniversalMessagingActivity.class);
        thread.putExtra("ContactPhoneNumber", "5145550123");
        return Robolectric.buildActivity(UniversalMessagingActivity.class, thread).setup().get();
    }

    /** The translator screen the conversation opens for its contact. */
    private static Intent openTranslator(UniversalMessagingActivity conversation) {
        conversation.onOptionsItemSelected(Screens.menuItem(R.id.universalMessages_translate_messages));
        Intent intent = shadowOf(conversation).getNextStartedActivity();
        assertEquals(TranslatorActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void contactLanguageIsChosenSwitchedOnAndSaved() throws Exception {
        TranslatorLanguageSelectionActivity.setLanguages(languages());
        UniversalMessagingActivity conversation = openThread();
        Intent request = openTranslator(conversation);
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class, request).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The contact's language is picked from the searchable list.
        translator.findViewById(R.id.translator_contact_language_layout).performClick();
        Intent pick = shadowOf(translator).getNextStartedActivity();
        TranslatorLanguageSelectionActivity chooser = Robolectric.buildActivity(TranslatorLanguageSelectionActivity.class, pick).setup().get();
        // Languages sorted under letter headers: E, English, F, French, G, German.
        ListView list = (ListView) chooser.findViewById(R.id.translatorLanguageSelection_list);
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(null, 3, 3);
        assertEquals("fr", shadowOf(chooser).getResultIntent().getStringExtra("TranslatorLanguageSelection"));
        shadowOf(translator).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("French", ((TextView) translator.findViewById(R.id.translator_contact_language)).getText().toString());

        ((Switch) translator.findViewById(R.id.translator_enabled)).setChecked(true);
        translator.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(translator).getResultCode());

        // The conversation saves the settings for its contact; the next visit shows them.
        shadowOf(conversation).receiveResult(request, Activity.RESULT_OK, shadowOf(translator).getResultIntent());
        MessageTranslationProperties saved = openTranslator(conversation).getParcelableExtra("TranslatorMtpObject");
        assertTrue(saved.isEnabled());
        assertEquals("fr", saved.getFallbackLanguage());
    }

    @Test
    public void languageListLoadsFromTheTranslator() throws Exception {
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class,
                translatorFor(new MessageTranslationProperties())).setup().get();
        final TextView contactLanguage = (TextView) translator.findViewById(R.id.translator_contact_language);
        Screens.waitUntil(() -> "Spanish".equals(contactLanguage.getText().toString()));
        assertEquals("English", ((TextView) translator.findViewById(R.id.translator_my_language)).getText().toString());
        assertFalse(translator.isFinishing());
    }

    @Test
    public void aFailedLanguageListShowsItsError() throws Exception {
        // The API replacement fails the next language list, as when the translator is down
        HttpURLConnection admin = (HttpURLConnection) new URL("https://rest.service.example/admin/failNext").openConnection();
        admin.setDoOutput(true);
        admin.getOutputStream().write("method=getLanguages".getBytes("UTF-8"));
        assertEquals(200, admin.getResponseCode());
        final TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class,
                translatorFor(new MessageTranslationProperties())).setup().get();
        Screens.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return translator.isFinishing();
            }
        });
        assertEquals(1, shadowOf(translator).getResultCode());

        UniversalMessagingActivity conversation = openThread();
        shadowOf(conversation).receiveResult(openTranslator(conversation), 1, new Intent());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The stored message of the thread with that number whose body holds the text. */
    private static Message2 message(String number, String text) {
        Cursor cursor = DatabaseManager.INSTANCE.getMessagesForContact(number, RuntimeEnvironment.getApplication());
        try {
            while (cursor.moveToNext()) {
                if (cursor.getString(cursor.getColumnIndex("body")).contains(text)) {
                    return DatabaseManager.INSTANCE.getMessageByTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));
                }
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Through the API replacement: the languages come from its translator, French is set for the
     * contact, a text to the contact goes out in French and one from them reads in English.
     */
    @Test
    public void textsToAndFromTheContactAreTranslated() throws Exception {
        final String bob = Fixtures.newAccount(app);
        final String bobNumber = Fixtures.logInAs(app, bob).getUserId();
        String alice = Fixtures.newAccount(app);
        String aliceNumber = Fixtures.logInAs(app, alice).getUserId();
        ActivityController<UniversalMessagingActivity> screen = Robolectric.buildActivity(
                UniversalMessagingActivity.class, new Intent(app, UniversalMessagingActivity.class).putExtra("ContactPhoneNumber", bobNumber)).setup();
        UniversalMessagingActivity conversation = screen.get();
        Intent request = openTranslator(conversation);
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class, request).setup().get();
        Screens.waitUntil(() -> TranslatorLanguageSelectionActivity.getLanguages() != null);
        translator.findViewById(R.id.translator_contact_language_layout).performClick();
        shadowOf(translator).receiveResult(shadowOf(translator).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("TranslatorLanguageSelectionType", 1).putExtra("TranslatorLanguageSelection", "fr"));
        assertEquals("French", ((TextView) translator.findViewById(R.id.translator_contact_language)).getText().toString());
        ((Switch) translator.findViewById(R.id.translator_enabled)).setChecked(true);
        translator.onBackPressed();
        shadowOf(conversation).receiveResult(request, Activity.RESULT_OK, shadowOf(translator).getResultIntent());

        ((EditText) conversation.findViewById(R.id.UniversalMessaging_message_input)).setText("Hello");
        conversation.findViewById(R.id.UniversalMessaging_send_message).performClick();
        Screens.waitUntil(() -> message(bobNumber, "Hello").getTranslation() != null);
        Fixtures.runServices(app);
        assertEquals(Message2.MessageStatus.SENT, message(bobNumber, "Hello").getStatus());

        Fixtures.admin("sms", "{\"to\": \"" + alice + "\", \"from\": \"" + bobNumber + "\", \"body\": \"Bonjour\"}");
        MessagesManager.INSTANCE.requestMessagesHistory(app);
        Fixtures.runServices(app);
        Screens.waitUntil(() -> message(bobNumber, "Bonjour") != null && message(bobNumber, "Bonjour").getTranslation() != null);
        assertEquals("[en] Bonjour", message(bobNumber, "Bonjour").getTranslation());
        // The sync also brings back the text sent to Bob: it is not translated or sent again.
        assertEquals("[fr] Hello", message(bobNumber, "Hello").getTranslation());

        screen.pause().stop().destroy();
        Fixtures.runServices(app);

        // Bob's phone gets the text in French.
        Fixtures.emptyDatabase(app);
        Fixtures.logInAs(app, bob);
        MessagesManager.INSTANCE.requestMessagesHistory(app);
        Fixtures.runServices(app);
        assertNotNull(message(aliceNumber, "[fr] Hello"));
    }
}

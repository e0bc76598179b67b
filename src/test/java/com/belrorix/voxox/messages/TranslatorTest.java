/*
 * Checks how a conversation opens its translator screen, how a language chosen there comes back,
 * and how the conversation keeps the settings for its contact. openTranslator triggers the
 * conversation's translate menu item and returns the intent it started. The test builds that
 * intent into a TranslatorActivity and later feeds the result back through receiveResult;
 * reopening shows what was saved, since the next intent carries the settings object. The language
 * list is either set statically on TranslatorLanguageSelectionActivity or fetched from the API
 * replacement, which can also be told to fail. message looks stored messages up in the database
 * for the end-to-end test.
 */
package com.belrorix.voxox.messages;

import static org.junit.Assert.assertEquals;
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

import com.belrorix.voxox.Fixtures;
import com.belrorix.voxox.TestApp;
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

/**
 * Translation settings per contact: the languages, the switch, the choice saved for the contact.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class TranslatorTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn(app);
        // The API key the app builds at start (TestApp skips the app's onCreate)
        ServerConfig.loadKeys(app);
        Fixtures.xmppService(app);
    }

    @After
    public void forgetLanguages() {
        // The language list is held statically on the selection activity, so it is reset to null
        // after each test; otherwise a later test would see this test's list instead of its own.
        TranslatorLanguageSelectionActivity.setLanguages(null);
    }

    /**
     * Builds three code and name pairs; the chooser groups them under letter headers, which gives
     * six rows.
     */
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

    /** The translator screen the conversation opens for its contact. */
    private static Intent openTranslator(UniversalMessagingActivity conversation) {
        // The intent the conversation starts is the request later passed to receiveResult, so the
        // translator's result reaches the conversation on that same request.
        conversation.onOptionsItemSelected(Fixtures.menuItem(R.id.universalMessages_translate_messages));
        Intent intent = shadowOf(conversation).getNextStartedActivity();
        assertEquals(TranslatorActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void contactLanguageIsChosenSwitchedOnAndSaved() throws Exception {
        TranslatorLanguageSelectionActivity.setLanguages(languages());
        UniversalMessagingActivity conversation = Fixtures.openThread("5145550123").get();
        Intent request = openTranslator(conversation);
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class, request).setup().get();
        // Running the main looper lets the screen finish what it posted during setup before the
        // language row is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The contact's language is picked from the searchable list.
        translator.findViewById(R.id.translator_contact_language_layout).performClick();
        Intent pick = shadowOf(translator).getNextStartedActivity();
        TranslatorLanguageSelectionActivity chooser = Robolectric.buildActivity(TranslatorLanguageSelectionActivity.class, pick).setup().get();
        // Languages sorted under letter headers: E, English, F, French, G, German.
        ListView list = (ListView) chooser.findViewById(R.id.translatorLanguageSelection_list);
        // Six rows are three letter headers and three languages, so position 3 is French (E 0,
        // English 1, F 2, French 3).
        assertEquals(6, list.getAdapter().getCount());
        list.performItemClick(null, 3, 3);
        assertEquals("fr", shadowOf(chooser).getResultIntent().getStringExtra("TranslatorLanguageSelection"));
        // The chooser's result is delivered back on the original pick intent, and the translator
        // then shows the language's name rather than its code.
        shadowOf(translator).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        assertEquals("French", ((TextView) translator.findViewById(R.id.translator_contact_language)).getText().toString());

        ((Switch) translator.findViewById(R.id.translator_enabled)).setChecked(true);
        translator.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(translator).getResultCode());

        // The conversation saves the settings for its contact; the next visit shows them.
        shadowOf(conversation).receiveResult(request, Activity.RESULT_OK, shadowOf(translator).getResultIntent());
        // Reopening passes the saved settings in the TranslatorMtpObject extra, with French as the
        // fallback language and the switch enabled.
        MessageTranslationProperties saved = openTranslator(conversation).getParcelableExtra("TranslatorMtpObject");
        assertTrue(saved.isEnabled());
        assertEquals("fr", saved.getFallbackLanguage());
    }

    @Test
    public void aFailedLanguageListShowsItsError() throws Exception {
        // The API replacement fails the next language list, as when the translator is down
        Fixtures.admin("failNext", "method=getLanguages");
        // The translator is started with an empty settings object, so it has to fetch the language
        // list; the failed fetch makes it finish with result code 1.
        final TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class,
                new Intent(app, TranslatorActivity.class).putExtra("TranslatorMtpObject", new MessageTranslationProperties())).setup().get();
        Fixtures.await(translator::isFinishing);
        assertEquals(1, shadowOf(translator).getResultCode());

        UniversalMessagingActivity conversation = Fixtures.openThread("5145550123").get();
        // The conversation is handed that same code with an empty intent and answers it with an
        // alert dialog.
        shadowOf(conversation).receiveResult(openTranslator(conversation), 1, new Intent());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The stored message of the thread with that number whose body holds the text. */
    private static Message2 message(String number, String text) {
        // Walks the contact's rows in cursor order and returns the first whose body contains the
        // text, so a short text also matches a longer body holding it. The row's timestamp then
        // loads the full message. Null comes back when nothing matches, and the finally block
        // closes the cursor on every path.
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
        // Alice logs in last, so the conversation is hers and the thread is kept under Bob's
        // number.
        final String bob = Fixtures.newAccount(app);
        final String bobNumber = Fixtures.logInAs(app, bob).getUserId();
        String alice = Fixtures.newAccount(app);
        String aliceNumber = Fixtures.logInAs(app, alice).getUserId();
        ActivityController<UniversalMessagingActivity> screen = Fixtures.openThread(bobNumber);
        UniversalMessagingActivity conversation = screen.get();
        Intent request = openTranslator(conversation);
        TranslatorActivity translator = Robolectric.buildActivity(TranslatorActivity.class, request).setup().get();
        TextView contactLanguage = (TextView) translator.findViewById(R.id.translator_contact_language);
        // The contact's language starts as whatever the API replacement reports for Bob, Spanish
        // here, and the user's own language as English.
        Fixtures.await(() -> "Spanish".equals(contactLanguage.getText().toString()));
        assertEquals("English", ((TextView) translator.findViewById(R.id.translator_my_language)).getText().toString());
        translator.findViewById(R.id.translator_contact_language_layout).performClick();
        // The selection activity is never built; a result carrying selection type 1 and the code
        // fr is delivered on the intent it would have been started with.
        shadowOf(translator).receiveResult(shadowOf(translator).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("TranslatorLanguageSelectionType", 1).putExtra("TranslatorLanguageSelection", "fr"));
        assertEquals("French", contactLanguage.getText().toString());
        ((Switch) translator.findViewById(R.id.translator_enabled)).setChecked(true);
        translator.onBackPressed();
        shadowOf(conversation).receiveResult(request, Activity.RESULT_OK, shadowOf(translator).getResultIntent());

        ((EditText) conversation.findViewById(R.id.UniversalMessaging_message_input)).setText("Hello");
        conversation.findViewById(R.id.UniversalMessaging_send_message).performClick();
        // The outgoing text has its translation stored before the service run, after which its
        // status reads SENT.
        Fixtures.await(() -> message(bobNumber, "Hello").getTranslation() != null);
        Fixtures.runServices(app);
        assertEquals(Message2.MessageStatus.SENT, message(bobNumber, "Hello").getStatus());

        // The incoming row may exist before its translation does, so the await condition checks
        // both.
        Fixtures.serverSms(app, alice, bobNumber, "Bonjour");
        Fixtures.await(() -> message(bobNumber, "Bonjour") != null && message(bobNumber, "Bonjour").getTranslation() != null);
        // The expected translations carry the target language code in brackets: [en] for the
        // incoming text, [fr] for the one sent.
        assertEquals("[en] Bonjour", message(bobNumber, "Bonjour").getTranslation());
        // The sync also brings back the text sent to Bob: it is not translated or sent again.
        assertEquals("[fr] Hello", message(bobNumber, "Hello").getTranslation());

        // The screen is destroyed and the services run once more before Alice logs out.
        screen.pause().stop().destroy();
        Fixtures.runServices(app);

        // Bob's phone gets the text in French (here: Alice logs out and Bob logs in).
        com.belrorix.voxox.internal.SessionManager2.INSTANCE.logout();
        Fixtures.emptyDatabase(app);
        Fixtures.logInAs(app, bob);
        MessagesManager.INSTANCE.requestMessagesHistory(app);
        Fixtures.runServices(app);
        // After the history sync into an emptied database, Bob's thread with Alice's number holds
        // a body containing [fr] Hello, so the translated text is what reached him.
        assertNotNull(message(aliceNumber, "[fr] Hello"));
    }
}

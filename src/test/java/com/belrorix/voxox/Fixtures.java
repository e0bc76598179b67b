/*
 * Shared setup for the Robolectric tests. reset() empties the process-wide singletons and installs
 * a fresh single-thread AsyncTask executor; logIn, or newAccount followed by logInAs, then builds
 * a session on top of that state, so one of them runs before anything that needs the executor,
 * such as awaitTasks. Requests go out through the app's own request classes, synchronously on the
 * test thread. Services the app starts are only recorded, so runServices, refresh and xmppService
 * run or bind them by hand. The await family polls a condition while idling the main looper, which
 * is how tests wait for other threads, loader pools and the server log.
 */
package com.belrorix.voxox;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuItem;
import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.api.response.ItemInfoModel;
import com.belrorix.voxox.internal.AccountManager;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.database.cursor.MessageCursor2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.services.GetCompanyUserOptionsIntentService;
import com.belrorix.voxox.services.GetDataSummaryIntentService;
import com.belrorix.voxox.services.XmppService;
import com.belrorix.voxox.ui.messages.UniversalMessagingActivity;
import com.belrorix.voxox.utils.AnalyticsTracker;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.utils.query.ServerConfig;
import com.belrorix.voxox.xml.handler.AccountParser;
import com.belrorix.voxox.xml.handler.ApiResultParser;
import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.voicepass.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the tests share: a fresh start, a logged-in user (made up, or a phone-verified account on
 * the API replacement, stubs/servers.sh start, run with the JVM flags it writes), the app's
 * started services run as the system would, and waiting for the work it hands to other threads.
 */
public final class Fixtures {
    /** The made-up user's numeric id (groups) and own number. */
    public static final String USER_ID = "42";
    public static final String MY_NUMBER = "15550001111";

    /** The AsyncTasks of the running test: one at a time, in order, as on a device. */
    private static ExecutorService tasks;

    /**
     * Static helpers only; never instantiated.
     */
    private Fixtures() {
    }

    /**
     * What the app keeps for the whole run starts over: the database helper (built on the first
     * test's Application), LocalBroadcastManager (receivers that earlier tests' screens left
     * registered), and AsyncTask's executor (requests that earlier tests' screens left retrying).
     */
    public static void reset() {
        // Both fields are static singletons. Nulling them makes the next getInstance or open build
        // a new object against the current test's Application. Any reflection failure becomes an
        // AssertionError, so the test stops instead of running on the previous test's state.
        try {
            Field database = Class.forName("com.belrorix.voxox.internal.database.DatabaseHelper").getDeclaredField("instance");
            database.setAccessible(true);
            database.set(null, null);
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // One thread keeps AsyncTasks serial, in submission order. A new executor on every reset
        // means awaitTasks only waits for tasks started since that reset.
        tasks = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    /** A made-up user's session on a fresh start, as a login stores it. */
    public static void logIn(Context context) {
        // reset comes first so the session below is written into fresh singletons. The steps then
        // follow the same order as logInAs: save the account session, load it, open the database.
        reset();
        AccountSettingsModel account = new AccountSettingsModel();
        // Made-up values. USER_ID becomes the voxox id, and MY_NUMBER is used both as the DID and
        // as the SIP username, so tests can compare results against these constants.
        account.setCompanyUserId("1001");
        account.setVoxoxId(USER_ID);
        account.setKey("user-key");
        account.setDid(MY_NUMBER);
        account.setSipUsername(MY_NUMBER);
        account.setSipPassword("sip-secret");
        account.setHostname("sip.service.example");
        account.setFirstName("Ada");
        account.setLastName("Lovelace");
        account.setEmail("ada@example.com");
        SessionManager.INSTANCE.saveAccountSession(context, "alice", "secret", account);
        AccountManager.INSTANCE.loadSession(context);
        DatabaseManager.INSTANCE.initializeDatabase(context);
        AnalyticsTracker.init(context);
    }

    /** A request of the app's whose reply is a plain result; returns its code (0 when it succeeded). */
    public static int call(String url, List<org.apache.http.NameValuePair> params) {
        // Runs on the calling thread and blocks until the reply is parsed. The parsed object is
        // dropped; only execute()'s code is returned.
        return new RestfulHttpSyncRequest<BaseResponse, ResultResponseParser>(url, params, new ResultResponseParser()).execute();
    }

    /** The code the server sent to the number, read from its log as a phone would read the SMS. */
    public static String smsCode(String number) throws Exception {
        // The number is inserted into the regex unescaped, so it must be plain digits. The code is
        // the four digits after the fixed prefix.
        Pattern sms = Pattern.compile("SMS to \\+" + number + ": (\\d{4}) is your verification code");
        String code = null;
        // The path is relative to the working directory. Every line is scanned and the last match
        // wins, so a resent code replaces an earlier one. Null means no SMS is logged yet, which
        // the await in newAccount treats as "poll again".
        for (String line : Files.readAllLines(Paths.get("target/stubs/api.log"))) {
            Matcher m = sms.matcher(line);
            if (m.find()) {
                code = m.group(1);
            }
        }
        return code;
    }

    /**
     * A new account on the API replacement, signed up, logged in and phone-verified through the
     * app's own requests, with its plan options and data summary fetched; the app's session is
     * its now. Returns its name.
     */
    public static String newAccount(Context context) throws Exception {
        ServerConfig.loadKeys(context); // as VoxoxApp does at start
        // Time-derived names keep runs from colliding. For example, nanoTime ending in 123456789
        // gives user123456789, and mobile becomes 1555 + 3456789 = 15553456789. %07d pads short
        // remainders, so 42 becomes 0000042.
        String user = "user" + System.nanoTime() % 1000000000L;
        String mobile = "1555" + String.format("%07d", System.nanoTime() % 10000000L);
        // Signup goes to the client URL and is parsed by ApiResultParser. As in every step below,
        // 0 means success and anything else fails the test at that step.
        assertEquals(0, new RestfulHttpSyncRequest<ItemInfoModel, ApiResultParser>(ServerConfig.getClientUrl(),
                ApiRequestBuilder.simpleSignupParams(context, user, "secret1", user + "@mail.example", "+" + mobile),
                new ApiResultParser()).execute());
        // The SMS steps below run only after logInAs has saved this account as the app's session.
        logInAs(context, user);
        assertEquals(0, call(ServerConfig.getSmsVerifyUrl(), ApiRequestBuilder.sendCodeParams(context, "+" + mobile)));
        // A one-element array lets the lambda hand out the code, because locals captured by a
        // lambda must be effectively final.
        String[] code = new String[1];
        // Polls the log for up to 20 s, idling the main looper between tries.
        await(() -> (code[0] = smsCode(mobile)) != null);
        // Order matters: the received code is validated first, then credit and a DID are assigned
        // through the alternate URL.
        assertEquals(0, call(ServerConfig.getSmsVerifyUrl(), ApiRequestBuilder.validateCodeParams(context, code[0])));
        assertEquals(0, call(ServerConfig.getSmsVerifyAltUrl(), ApiRequestBuilder.assignCreditAndDidParams(context)));
        // Runs both fetch services to completion before the name is returned.
        refresh();
        return user;
    }

    /** The app logs in again as that account, as on a login screen; returns the account's details. */
    public static AccountSettingsModel logInAs(Context context, String user) {
        // The password is fixed at secret1, the one newAccount signs up with. An account with any
        // other password fails the login assertion.
        RestfulHttpSyncRequest<AccountSettingsModel, AccountParser> auth = new RestfulHttpSyncRequest<AccountSettingsModel, AccountParser>(
                ServerConfig.getAuthUrl(), ApiRequestBuilder.authenticateParams(user, "secret1"), new AccountParser());
        assertEquals("login of " + user, 0, auth.execute());
        // getResult() holds the account parsed by AccountParser after a successful execute(). It
        // is saved, loaded and followed by opening the database, in the same order logIn uses for
        // the made-up account.
        SessionManager.INSTANCE.saveAccountSession(context, user, "secret1", auth.getResult());
        AccountManager.INSTANCE.loadSession(context);
        DatabaseManager.INSTANCE.initializeDatabase(context);
        return auth.getResult();
    }

    /** Fetches the plan options and the data summary, as the app does after login and on pushes. */
    public static void refresh() {
        // Each IntentService is built, created and has handleIntent called on this thread, so both
        // fetches finish before refresh() returns. The empty Intent carries no extras.
        Robolectric.buildIntentService(GetCompanyUserOptionsIntentService.class, new Intent()).create().handleIntent();
        Robolectric.buildIntentService(GetDataSummaryIntentService.class, new Intent()).create().handleIntent();
    }

    /** A loopback admin entry of the API replacement: what the real service does by itself. */
    public static void admin(String name, String body) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST. Any status other than 200 fails the
        // test, with the entry name in the message.
        HttpURLConnection c = (HttpURLConnection) new URL("https://rest.service.example/admin/" + name).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        assertEquals("admin " + name, 200, c.getResponseCode());
    }

    /** The service receives a text for the account; the app's history sync brings it in. */
    public static void serverSms(Application app, String to, String from, String body) throws Exception {
        // Arguments go into the JSON as they are, so they must not contain quotes or backslashes.
        // runServices then runs the services that the history request started, so the sync has
        // finished on return.
        admin("sms", "{\"to\": \"" + to + "\", \"from\": \"" + from + "\", \"body\": \"" + body + "\"}");
        MessagesManager.INSTANCE.requestMessagesHistory(app);
        runServices(app);
    }

    /** Another user on this phone: the database is reset as on logout and opened as on login. */
    public static void emptyDatabase(Context context) throws Exception {
        // Loads that screens started on the old database end first (screens of earlier tests too).
        Field field = Class.forName("android.support.v4.content.ModernAsyncTask").getDeclaredField("THREAD_POOL_EXECUTOR");
        // ModernAsyncTask's pool runs the support library's loaders. No active thread and an empty
        // queue mean no load started before this point is still pending when the database is
        // reset.
        field.setAccessible(true);
        ThreadPoolExecutor loads = (ThreadPoolExecutor) field.get(null);
        await(() -> loads.getActiveCount() == 0 && loads.getQueue().isEmpty());
        // Reset then initialize, the same pair of steps as a logout followed by a login.
        DatabaseManager.INSTANCE.resetDatabase(context);
        DatabaseManager.INSTANCE.initializeDatabase(context);
    }

    /** Runs the intent services the app started, in order, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runServices(Application app) throws Exception {
        // getNextStartedService pops the oldest recorded start, so the loop drains the queue,
        // including services started by the services it runs. Starts of components that are not
        // IntentServices are popped and dropped without running. The cast follows the
        // isAssignableFrom check.
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (android.app.IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService((Class<android.app.IntentService>) type, intent).create().handleIntent();
            }
        }
    }

    /** Screens bind the XMPP service: the app's own service answers, as on a device. */
    public static XmppService xmppService(Application app) {
        // Created once. Its onBind binder is registered for bindService with this intent, so
        // screens that bind later get this same instance's binder. It is returned so tests can
        // drive it directly.
        XmppService service = Robolectric.buildService(XmppService.class).create().get();
        Intent intent = new Intent(app, XmppService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, XmppService.class), service.onBind(intent));
        return service;
    }

    /** The local broadcasts of that action from now on, as a receiver of the app gets them. */
    public static List<Intent> localBroadcasts(String action) {
        // Registered now, so only broadcasts sent after this call are collected.
        // LocalBroadcastManager.sendBroadcast delivers through the main looper, so tests idle
        // before reading the list. The receiver is dropped along with the instance on the next
        // reset().
        List<Intent> received = new ArrayList<Intent>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, new IntentFilter(action));
        return received;
    }

    /** The conversation with that number, opened as the messages list opens it. */
    public static ActivityController<UniversalMessagingActivity> openThread(String number) {
        Application app = RuntimeEnvironment.getApplication();
        // setup() runs create, start, postCreate, resume and visible. The number travels in the
        // ContactPhoneNumber extra.
        return Robolectric.buildActivity(UniversalMessagingActivity.class,
                new Intent(app, UniversalMessagingActivity.class).putExtra("ContactPhoneNumber", number)).setup();
    }

    /**
     * Row count of getMessagesForContact for that number. The finally block closes the cursor on
     * every path.
     */
    public static int threadCount(String number) {
        Cursor cursor = DatabaseManager.INSTANCE.getMessagesForContact(number, RuntimeEnvironment.getApplication());
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /** The latest stored message of the conversation with that number. */
    public static Message2 lastMessage(String number) {
        Cursor cursor = DatabaseManager.INSTANCE.getMessagesForContact(number, RuntimeEnvironment.getApplication());
        try {
            // Takes the cursor's last row as the latest message and casts the cursor to
            // MessageCursor2 to read its timestamp. The message is then loaded again by that
            // timestamp.
            cursor.moveToLast();
            return DatabaseManager.INSTANCE.getMessageByTimestamp(((MessageCursor2) cursor).getTimestamp());
        } finally {
            cursor.close();
        }
    }

    /** Starts XmppService and reports the network up, which makes it connect. */
    public static ServiceController<XmppService> startXmpp() {
        // Only create() runs; no start command is delivered.
        ServiceController<XmppService> service = Robolectric.buildService(XmppService.class).create();
        setNetwork(true);
        return service;
    }

    /** Sets Wi-Fi up or down and sends the connectivity broadcast, as the system does. */
    public static void setNetwork(boolean up) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi follows the up flag, and mobile is always reported down. The active network is
        // therefore Wi-Fi when up and none when down.
        NetworkInfo.State state = up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        NetworkInfo.DetailedState detailed = up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setActiveNetworkInfo(up ? wifi : null);
        // EXTRA_NO_CONNECTIVITY is true when going down. The broadcast is only queued; idle()
        // delivers it to registered receivers before setNetwork returns.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
        idle();
    }

    /**
     * Runs every task already due on the paused main looper. Delayed tasks wait until the clock is
     * advanced.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the main looper's clock forward and runs what falls due. For example, advance(2500)
     * fires a postDelayed of 2500 ms.
     */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper, with the work of other threads beside it, until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Uses a 20 s limit and a generic message.
        await("the condition", 20000, condition);
    }

    public static void await(String what, long millis, Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock because other threads run in real time. The condition is
        // always checked at least once, even with millis 0. A null result counts as false, and an
        // exception from the condition ends the wait at once.
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Waits until the AsyncTasks the app started so far (since reset()) are done. */
    public static void awaitTasks() throws Exception {
        // An empty task queued behind everything else on the single thread completes only after
        // all earlier tasks. get() throws TimeoutException after 20 s. idle() then runs the
        // results those tasks posted to the main looper.
        tasks.submit(() -> { }).get(20, TimeUnit.SECONDS);
        idle();
    }

    /** The text of the last toast (the app's toasts carry their own view, with or without a title). */
    public static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast without a custom view returns the text Robolectric recorded, and no toast at all
        // returns null. Otherwise the custom layout is searched, body view first and title view
        // second.
        if (toast == null || toast.getView() == null) {
            return toast == null ? null : ShadowToast.getTextOfLatestToast();
        }
        TextView text = (TextView) toast.getView().findViewById(R.id.text_toast_custom);
        if (text == null) {
            text = (TextView) toast.getView().findViewById(R.id.text_toast_custom_title);
        }
        return text.getText().toString();
    }

    /** An ActionBarSherlock menu item with that id, as the action bar hands it to the screen. */
    public static MenuItem menuItem(int id) {
        // Group 0, order 0 and an empty title; only the id is set to something meaningful.
        return new MenuBuilder(RuntimeEnvironment.getApplication()).add(0, id, 0, "");
    }

    /** Shows the fragment on a plain screen, as its tab would; returns it. */
    public static <T extends Fragment> T show(T fragment) {
        // A bare SherlockFragmentActivity hosts the fragment in android.R.id.content.
        // executePendingTransactions runs the commit now, so the fragment is attached when show()
        // returns.
        FragmentActivity host = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    /** The screen's fragment of that type, or null. */
    public static <T> T fragment(FragmentActivity activity, Class<T> type) {
        // A null list is treated as empty. The first fragment that is an instance of the type
        // wins, so a subclass also matches.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments == null ? java.util.Collections.<Fragment>emptyList() : fragments) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }
}

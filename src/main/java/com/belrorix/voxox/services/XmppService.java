/*
 * Keeps an XMPP connection running in the background and serializes all connection work on one
 * handler thread. Intents given to sendIntent or sendIntentWithWhat become messages for a static
 * ServiceHandler. Its dispatchIntent sends a stored chat message, connects, disconnects, reloads
 * contacts or quits the looper, depending on the intent action. A change to a Wi-Fi or mobile
 * connection queues a connect, and contact database changes schedule a delayed, debounced reload.
 * Intents can be queued only after onCreate has built the handler. onDestroy queues a disconnect
 * and then a looper quit.
 */
package com.belrorix.voxox.services;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.SessionManager2;
import com.belrorix.voxox.internal.VoxoxApp;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.protocols.xmpp.VoxoxChatManager;
import com.belrorix.voxox.protocols.xmpp.XmppConnectionManager;
import com.belrorix.voxox.receivers.NetworkStateMonitor;
import com.belrorix.voxox.receivers.SendMessageReceiver;

import java.io.IOException;

import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 *
 * This is the background service responsible for managing the XMPP connection and sending
 * chat messages through the VoxoxChatManager.
 * <p/>
 * Requests such as sending a message or connecting / disconnecting are passed as Intents
 * whose action is queued onto the service's handler thread.
 *
 */
public class XmppService extends Service implements NetworkStateMonitor.ConnectivityListener {
    /**
     * Static so the static enqueue helpers can reach it. It stays null before onCreate, and
     * intents sent then are logged and dropped. Volatile makes the assignment from onCreate
     * visible to other threads.
     */
    private static volatile ServiceHandler serviceHandler;
    private static volatile Looper looper;
    private SmackAndroid smackAndroid;
    private XmppConnectionManager xmppManager;
    /**
     * Id of the handler thread, compared in dispatchIntent so that intents are handled only on
     * that thread.
     */
    private long handlerThreadId;
    private final NetworkStateMonitor networkMonitor = new NetworkStateMonitor();

    /**
     * Starts as UNKNOWN, so the first Wi-Fi or mobile report always differs from it and triggers a
     * connect.
     */
    private NetworkStateMonitor.ConnectionType networkState = NetworkStateMonitor.ConnectionType.UNKNOWN;

    private SendMessageReceiver sendSmsReceiver;

    /**
     * Built with no handler, so onChange runs on whichever thread delivers the change; it only
     * queues work on the service handler.
     */
    private final ContactsObserver contactsObserver = new ContactsObserver(null);

    // Binder given to clients
    private final IBinder binder = new LocalBinder();
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        smackAndroid = SmackAndroid.init(this);

        xmppManager = new XmppConnectionManager(this);

        // getLooper waits until the started thread has its looper, so the handler is published
        // only once it can take messages.
        HandlerThread thread = new HandlerThread("XmppService");
        thread.start();
        this.handlerThreadId = thread.getId();
        XmppService.looper = thread.getLooper();
        XmppService.serviceHandler = new ServiceHandler(XmppService.looper);

        // Connectivity reports drive onConnectionChanged, which queues a connect on becoming
        // connected.
        networkMonitor.addListener(this);
        networkMonitor.register(this);

        sendSmsReceiver = new SendMessageReceiver();
        IntentFilter sendSmsFilter = new IntentFilter("com.belrorix.voxox.internal.MessagesManager.SEND_SMS_MESSAGE");
        LocalBroadcastManager.getInstance(this).registerReceiver(sendSmsReceiver, sendSmsFilter);

        // Passing true also reports changes to URIs below the contacts URI.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
                true,
                contactsObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // START_STICKY asks the system to recreate the service after it is killed. The start
        // intent itself is ignored, since work arrives only through sendIntent.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sendSmsReceiver);
        networkMonitor.unregister();
        networkMonitor.removeListener(this);
        // Disconnect and quit are queued in this order on one handler, so the disconnect runs
        // before the looper stops. Both run on the handler thread after onDestroy has returned.
        disconnect();
        sendIntent(new Intent("com.belrorix.voxox.services.xmppservice.quitlooper"), 0);
        smackAndroid.onDestroy();

        getContentResolver().unregisterContentObserver(contactsObserver);
    }

    private void disconnect() {
        sendIntent(new Intent("com.belrorix.voxox.internal.protocol.xmpp.DISCONNECT"), 0);
    }

    private void connect() {
        sendIntent(new Intent("com.belrorix.voxox.internal.protocol.xmpp.CONNECT"), 0);
        try {
            // An IOException from this GCM send is swallowed, so a failed send does not undo the
            // connect that is already queued.
            GoogleCloudMessaging.getInstance(this).send("", "keep alive", 0 ,null);
        } catch (IOException ignored) {

        }
    }

    public class LocalBinder extends Binder {
        /**
         * Gives a component bound in the same process direct access to the service, for example to
         * reach getXmppManager.
         */
        public XmppService getService() {
            return XmppService.this;
        }
    }

    public XmppConnectionManager getXmppManager() {
        return this.xmppManager;
    }

    /**
     * This is the Handler onto which all the Intents are queued
     * based on the built in Android Services / Message structure
     * */
    @SuppressLint("HandlerLeak")
    private final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        // Handle the messages coming into the Service via the Handler
        @Override
        public void handleMessage(Message message) {
            dispatchIntent((Intent) message.obj, message.arg1, message.what);
        }

        // Dispatch the messages given from the Intent
        private void dispatchIntent(Intent intent, final int flags, final int startId) {
            // Keeps the rule that connection and message work runs only on the handler thread; a
            // call from any other thread throws IllegalThreadStateException.
            if (Thread.currentThread().getId() != handlerThreadId) {
                throw new IllegalThreadStateException();
            }
            final String action = intent.getAction();
            if ("com.belrorix.voxox.internal.MessagesManager.SEND_CHAT_MESSAGE".equals(action)) {
                // A missing key extra reads as 0, and a message that MessagesManager does not
                // return is skipped without any status update.
                long internalId = intent.getLongExtra("VoxoxInternalMessageKey", 0L);

                Message2 vm = MessagesManager.INSTANCE.getMessage(internalId);
                if (vm != null) {
                    VoxoxChatManager chatManager = xmppManager.getChatManager();
                    // With no chat manager, the message is marked FAILED with an empty packet id.
                    // The message sync point is still moved to its server time.
                    if (chatManager == null) {
                        final Message2.MessageStatus status = Message2.MessageStatus.FAILED;
                        final String packetId = "";
                        MessagesManager.INSTANCE.updateStatusAndId(vm.getTimestamp(), status, packetId);

                        SessionManager.INSTANCE.saveLatestTimestamp(VoxoxApp.getInstance(),
                                vm.getExpiry());
                    } else {
                        String xmppId;
                        Message2.MessageStatus newStatus;
                        try {
                            ChatMessage2 cm = (ChatMessage2) vm;
                            // sendMessage returns the XMPP packet id, which is stored with the
                            // INTRANSITION status.
                            xmppId = chatManager.getOrCreateChat(cm.getToJid()).sendMessage(cm, false);
                            newStatus = Message2.MessageStatus.INTRANSITION;
                        } catch (XMPPException e) {
                            xmppId = "";
                            newStatus = Message2.MessageStatus.FAILED;
                        } catch (SmackException.NotConnectedException nce) {
                            xmppId = "";
                            newStatus = Message2.MessageStatus.FAILED;
                        } catch (NullPointerException npe) {
                            xmppId = "";
                            newStatus = Message2.MessageStatus.FAILED;
                        }

                        // The stored message is updated by its timestamp, not by the internal id
                        // used to look it up.
                        MessagesManager.INSTANCE.updateStatusAndId(vm.getTimestamp(), newStatus, xmppId);

                        // The message's expiry, not its timestamp, is saved as the latest
                        // timestamp, whether the send succeeded or failed.
                        SessionManager.INSTANCE.saveLatestTimestamp(VoxoxApp.getInstance(),
                                vm.getExpiry());
                    }
                }
            } else if ("com.belrorix.voxox.internal.protocol.xmpp.CONNECT".equals(action)) {
                xmppManager.connect();
            } else if ("com.belrorix.voxox.internal.protocol.xmpp.DISCONNECT".equals(action)) {
                xmppManager.disconnect();
            } else if ("com.belrorix.voxox.services.xmppservice.quitlooper".equals(action)) {
                // Quitting ends the handler thread, and pending messages such as a delayed
                // contacts reload are dropped.
                XmppService.looper.quit();
            } else if ("com.belrorix.voxox.services.xmppservice.reloadcontacts".equals(action)) {
                // Reload requests normally arrive here only after the 20-second debounce in
                // ContactsObserver.
                SessionManager2.INSTANCE.updateSession(true);
            }
        }
    }

    /**
     * A delay of 0 sends the message at once; otherwise it is delivered after delayInMs
     * milliseconds. It returns false only when onCreate has not yet built the handler.
     */
    private static boolean enqueueMessage(int flags, Intent intent, int delayInMs) {
        if (serviceHandler != null) {
            Message message = serviceHandler.obtainMessage();
            message.arg1 = flags;
            message.obj = intent;
            if (delayInMs == 0) {
                serviceHandler.sendMessage(message);
            } else {
                serviceHandler.sendMessageDelayed(message, delayInMs);
            }
            return true;
        } else {
            Log.w("XmppService", "sendToServiceHandler() called with " + intent.getAction() + " when service handler is null");
            return false;
        }
    }

    /**
     * Same as enqueueMessage but sets what, so pending copies can later be removed by that code,
     * as ContactsObserver does with 123.
     */
    private static boolean enqueueMessageWithWhat(int flags, Intent intent, int delayInMs, int what) {
        if (serviceHandler != null) {
            Message message = serviceHandler.obtainMessage(what);
            message.arg1 = flags;
            message.obj = intent;
            if (delayInMs == 0) {
                serviceHandler.sendMessage(message);
            } else {
                serviceHandler.sendMessageDelayed(message, delayInMs);
            }
            return true;
        } else {
            Log.w("XmppService", "sendToServiceHandler() called with " + intent.getAction() + " when service handler is null");
            return false;
        }
    }

    /**
     * Static, so callers need no reference to the service. The flags are always 0, and the result
     * is false when the intent was dropped.
     */
    public static boolean sendIntent(Intent intent, int delayInMs) {
        return enqueueMessage(0, intent, delayInMs);
    }

    public static boolean sendIntentWithWhat(Intent intent, int delayInMs, int what) {
        return enqueueMessageWithWhat(0, intent, delayInMs, what);
    }

    @Override
    public void onConnectionChanged(NetworkStateMonitor.ConnectionType connectionType) {
        // A connect is queued only when the connection type changes into Wi-Fi or mobile. For
        // example, UNKNOWN to Wi-Fi connects, Wi-Fi to Wi-Fi does nothing, and Wi-Fi to mobile
        // connects again. Any other type never disconnects.
        switch (connectionType) {
            case CONNECTED_WIFI:
                if (NetworkStateMonitor.ConnectionType.CONNECTED_WIFI != this.networkState) {
                    connect();
                }
                break;
            case CONNECTED_MOBILE:
                if (NetworkStateMonitor.ConnectionType.CONNECTED_MOBILE != this.networkState) {
                    connect();
                }
                break;
            default:
                break;
        }
        // Every type is recorded, so after a disconnected report a return to Wi-Fi counts as a
        // change and connects.
        this.networkState = connectionType;
    }

    class ContactsObserver extends ContentObserver {
        public ContactsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // The one-argument form delegates so that both callbacks share the same debounce.
            this.onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // Removing pending code-123 messages before posting a new one debounces bursts. Five
            // contact changes within 20 seconds cause a single reload, 20 seconds after the last
            // change.
            serviceHandler.removeMessages(123);
            sendIntentWithWhat(new Intent("com.belrorix.voxox.services.xmppservice.reloadcontacts"), 20000, 123);
        }
    }
}

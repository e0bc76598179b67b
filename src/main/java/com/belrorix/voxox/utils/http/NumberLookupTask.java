/*
 * Looks up a phone number for the peer of a chat message, then hands the message to
 * MessagesManager.processMessage, rewritten to that number when one is found. buildParams sends
 * the node part of the peer JID to the alternate client URL. onResult checks the result code, the
 * model's success flag and a number entry, and saves the JID-to-number pair in the database.
 * Either way, exactly one message is processed.
 */
package com.belrorix.voxox.utils.http;

import com.belrorix.voxox.xml.handler.CompanyPhoneResponseParser;
import com.belrorix.voxox.api.response.StringMapModel;
import com.belrorix.voxox.internal.MessagesManager;
import com.belrorix.voxox.internal.database.DatabaseManager;
import com.belrorix.voxox.internal.datatypes.ChatMessage2;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.utils.ApiRequestBuilder;
import com.belrorix.voxox.utils.query.ServerConfig;

import java.util.Map;

import org.jid.util.JidUtils;

public class NumberLookupTask extends HttpTask<StringMapModel, CompanyPhoneResponseParser>
        implements HttpTask.HttpTaskListener {

    /**
     * The message must be a ChatMessage2, since buildParams and onResult both cast it.
     */
    final Message2 conversation;

    public NumberLookupTask(Message2 conversation) {
        setListener(this);
        this.conversation = conversation;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void buildParams() {
        // For a JID of the form node@domain/resource, getNode yields the part before the at sign.
        String user = JidUtils.getNode(((ChatMessage2) conversation).getPeerJid());
        if (user == null || "".equals(user)) {
            // A null or empty node leaves params null, so HttpTask.runRequest throws instead of
            // sending a request.
            return;
        }
        this.params = ApiRequestBuilder.companyPhoneByUserParams(user);
    }

    @Override
    public void createResponse() {
        this.request = new CompanyPhoneResponseParser();
    }

    @Override
    public void setUrl() {
        url = ServerConfig.getClientUrlNoSlashAlt();
    }

    @Override
    public void onResult(Integer result) {
        boolean isSent = false;
        if (result == 0) {
            StringMapModel model = request.getModel();
            if (model.isSuccess()) {
                Map<String, String> map = model.getValues();
                if (!map.isEmpty()) {
                    String jid = ((ChatMessage2) conversation).getPeerJid();
                    // The bare JID, without its resource, is the key saved with the phone number.
                    String number = JidUtils.toBareJid(jid);
                    JidUtils.getNode(jid);
                    String phone = map.get("number");
                    if (phone != null) {
                        DatabaseManager.INSTANCE.saveXmppContact(number, phone);
                        ChatMessage2 nNew = ((ChatMessage2) conversation).withPeerJid(phone);
                        // Both paths end in one processMessage call with the same arguments, 1 and
                        // true; only the message passed differs.
                        MessagesManager.INSTANCE.processMessage(nNew, 1, true);
                        isSent = true;
                    }
                }
            }
        }
        // Reached on a non-zero result, an unsuccessful model, an empty map or a missing number
        // entry; in each case the message is processed unchanged.
        if (!isSent) {
            MessagesManager.INSTANCE.processMessage(conversation, 1, true);
        }
    }
}

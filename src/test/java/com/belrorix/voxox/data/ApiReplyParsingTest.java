/*
 * Each test gets its own HTTP server on loopback that answers every request with status 200 and
 * the current text of the reply field. A test sets that text, runs RestfulHttpSyncRequest with the
 * parser the app uses for that reply, checks the code that execute returns, and reads the model
 * from getResult. reply() wraps the fields in the Vxclient23 envelope together with a status
 * element. Many of the checks show an XML element landing in a getter whose name does not match
 * the element, and those pairings are what the assertions pin down.
 */
package com.belrorix.voxox.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belrorix.voxox.TestApp;
import com.belrorix.voxox.api.response.AccountSettingsModel;
import com.belrorix.voxox.api.response.BaseResponse;
import com.belrorix.voxox.api.response.GroupDetailsModel;
import com.belrorix.voxox.api.response.ProfileModel;
import com.belrorix.voxox.api.response.TemplateListModel;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.GroupInfo;
import com.belrorix.voxox.internal.datatypes.GroupMember;
import com.belrorix.voxox.internal.datatypes.SimpleCall;
import com.belrorix.voxox.internal.datatypes.SyncContact;
import com.belrorix.voxox.internal.datatypes.MemberContact;
import com.belrorix.voxox.internal.datatypes.Message2;
import com.belrorix.voxox.services.DeleteMessagesIntentService.MessageToDelete;
import com.belrorix.voxox.utils.http.RestfulHttpSyncRequest;
import com.belrorix.voxox.xml.handler.AccountParser;
import com.belrorix.voxox.xml.handler.CheckForInNetworkContactsResponseParser;
import com.belrorix.voxox.xml.handler.CompanyPhoneResponseParser;
import com.belrorix.voxox.xml.handler.CompanyUserResponseParser;
import com.belrorix.voxox.xml.handler.DataSummaryResponseParser;
import com.belrorix.voxox.xml.handler.GetCallHistoryResponseParser;
import com.belrorix.voxox.xml.handler.MessageStatusBatchParser;
import com.belrorix.voxox.xml.handler.MessagesHistoryParser;
import com.belrorix.voxox.xml.handler.PlanInfoParser;
import com.belrorix.voxox.xml.handler.ResponseParser;
import com.belrorix.voxox.xml.handler.ResultResponseParser;
import com.belrorix.voxox.xml.handler.SyncContactsResponseParser;
import com.belrorix.voxox.xml.handler.group.GroupInfoHandler;
import com.belrorix.voxox.xml.handler.group.GroupMemberHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each reply shape of the API, served over loopback and parsed by the request class the app uses,
 * ends up in the model its caller reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ApiReplyParsingTest {

    /**
     * A new server is started before each test and stopped after it.
     */
    private HttpServer server;
    /**
     * The field is volatile because the test thread writes it and the server's handler thread
     * reads it.
     */
    private volatile String reply;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path and every parameter get the same body, and the Content-Length is the UTF-8
        // byte count, not the number of characters.
        server.createContext("/", exchange -> {
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response body completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
    }

    private <T extends BaseResponse, U extends ResponseParser<T>> T parse(String method, String fields, U parser) {
        // A parse with status success must give code 0.
        return request(reply(method, fields, "success"), parser, 0);
    }

    /**
     * The failuresAreReportedAsSuch test shows the other codes that execute returns: 1 for status
     * failed and 2 for a body that is not XML.
     */
    private <T extends BaseResponse, U extends ResponseParser<T>> T request(String body, U parser, int expected) {
        reply = body;
        // The list is copied into an ArrayList because the singletonList alone cannot be changed;
        // the server ignores the method value.
        List<NameValuePair> params = new ArrayList<>(Collections.singletonList(new BasicNameValuePair("method", "x")));
        RestfulHttpSyncRequest<T, U> request = new RestfulHttpSyncRequest<T, U>(
                "http://127.0.0.1:" + server.getAddress().getPort() + "/vxclient/rest?", params, parser);
        assertEquals(expected, request.execute());
        return request.getResult();
    }

    /**
     * For example, reply("getPlanInfo", "<name>Unlimited</name>", "success") gives the XML
     * declaration followed by
     * <Vxclient23><getPlanInfo><name>Unlimited</name><status>success</status></getPlanInfo></Vxclient23>.
     */
    private static String reply(String method, String fields, String status) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Vxclient23><" + method + ">" + fields
                + "<status>" + status + "</status></" + method + "></Vxclient23>";
    }

    @Test
    public void accountRepliesFillTheirModels() {
        AccountSettingsModel account = parse("authenticate",
                "<did>3105550000</did><smsNumber>3105550001</smsNumber><voxox_id>77</voxox_id>"
                        + "<companyUserId>501</companyUserId><sipPassword>sp</sipPassword><sipUsername>su</sipUsername>"
                        + "<sipIP>10.0.0.5</sipIP><turnIP>10.0.0.6</turnIP><turnPassword>tp</turnPassword>"
                        + "<turnUsername>tu</turnUsername><key>uk</key><loginEnabled>1</loginEnabled>"
                        + "<isValidationRequired>0</isValidationRequired><partnerId>3</partnerId>"
                        + "<firstName>Ann</firstName><lastName>Lee</lastName><email>a@b.example</email>",
                new AccountParser());
        assertTrue(account.isSuccess());
        // The account pairings checked here are: companyUserId to getUsername, sipPassword to
        // getPassword, sipIP to getServer, did to getUserId, voxox_id to getDisplayName, key to
        // getStatusMessage and smsNumber to getRegistrationId.
        assertEquals("501", account.getUsername());
        assertEquals("sp", account.getPassword());
        assertEquals("10.0.0.5", account.getServer());
        assertEquals("3105550000", account.getUserId());
        assertEquals("77", account.getDisplayName());
        assertEquals("uk", account.getStatusMessage());
        assertEquals("3105550001", account.getRegistrationId());
        // Further pairings: sipUsername to getLogin, turnIP to getSipUserId, turnUsername to
        // getSipUsername, partnerId to getCounterOne and email to getContactOne.
        assertEquals("su", account.getLogin());
        assertEquals("10.0.0.6", account.getSipUserId());
        assertEquals("tu", account.getSipUsername());
        assertEquals("3", account.getCounterOne());
        assertEquals("a@b.example", account.getContactOne());
        // loginEnabled 1 makes isAutoStartEnabled true, and isValidationRequired 0 makes
        // isBackgroundSyncEnabled false.
        assertTrue(account.isAutoStartEnabled());
        assertTrue(!account.isBackgroundSyncEnabled());

        ProfileModel profile = parse("getCompanyUserExtended",
                "<companyId>4</companyId><i_customer>9</i_customer><companyUserId>501</companyUserId>"
                        + "<firstName>Ann</firstName><lastName>Lee</lastName><email>a@b.example</email>",
                new CompanyUserResponseParser());
        // Only the name and email fields of this reply are checked.
        assertEquals("Ann", profile.getFirstName());
        assertEquals("Lee", profile.getLastName());
        assertEquals("a@b.example", profile.getEmail());

        GroupDetailsModel summary = parse("updateCompanyUserProfile",
                "<sipIP>10.0.0.5</sipIP><turnIP>10.0.0.6</turnIP><userkey>uk</userkey><cid>2125550100</cid>"
                        + "<balance>12.3456</balance><findmeOn>1</findmeOn>"
                        + "<findmeNumbers><deviceSettings><enabled>1</enabled><timeout>20</timeout></deviceSettings>"
                        + "<reachMeNumbers><key_0><offnetNumber>2125550199</offnetNumber><label>office</label>"
                        + "<enabled>1</enabled><priority>1</priority><timeout>15</timeout></key_0>"
                        + "<key_1><offnetNumber>3105550100</offnetNumber><label>home</label><enabled>0</enabled>"
                        + "<priority>2</priority><timeout>25</timeout></key_1></reachMeNumbers>"
                        + "<routeType>2</routeType></findmeNumbers>"
                        + "<callerIds><callerId0><number>2125550100</number><name>Main</name></callerId0></callerIds>",
                new DataSummaryResponseParser());
        // In the summary reply, sipIP goes to getTimezone, userkey to getStatusMessage and cid to
        // getCarrier.
        assertEquals("10.0.0.5", summary.getTimezone());
        assertEquals("uk", summary.getStatusMessage());
        assertEquals("2125550100", summary.getCarrier());
        // The balance is kept as the text it arrived as, with all four decimals.
        assertEquals("12.3456", summary.getVersion());
        assertEquals("1", summary.getCallerIdState());
        assertTrue(summary.isPreviewEnabled());
        assertEquals(2, summary.getMessagePageLimit());
        List<FindMeNumber> numbers = summary.getFindMeNumbers();
        // The reachMeNumbers entries key_0 and key_1 become two FindMeNumbers in that order, each
        // with its own label and timeout.
        assertEquals(2, numbers.size());
        assertEquals("office", numbers.get(0).getLabel());
        assertEquals(15, numbers.get(0).getTimeout());
        assertEquals("3105550100", numbers.get(1).getOffnetNumber());
        // key_1 has enabled 0, so isEnabled is false.
        assertTrue(!numbers.get(1).isEnabled());
        assertEquals(1, summary.getCallModes().size());
        // getName holds the callerId's number, 2125550100, not its name "Main".
        assertEquals("2125550100", summary.getCallModes().get(0).getName());
    }

    @Test
    public void listRepliesFillTheirModels() {
        // The call history arrives through getAds.
        List<SimpleCall> calls = parse("getCallHistory",
                "<key_0><uid>u1</uid><to>2125550123</to><from>3105550000</from><startEpoch>1700000000</startEpoch>"
                        + "<duration>61</duration><missed>0</missed><seen>1</seen><outbound>1</outbound><blocked>0</blocked></key_0>"
                        + "<key_1><uid>u2</uid><to>3105550000</to><from>2125550123</from><startEpoch>1700000100</startEpoch>"
                        + "<duration>0</duration><missed>1</missed><seen>0</seen><outbound>0</outbound><blocked>0</blocked></key_1>",
                new GetCallHistoryResponseParser()).getAds();
        assertEquals(2, calls.size());
        assertEquals("u1", calls.get(0).getUid());
        // The title comes from the to element.
        assertEquals("2125550123", calls.get(0).getTitle());
        // startEpoch is stored unchanged, in seconds.
        assertEquals(1700000000L, calls.get(0).getCreatedAt());
        // The duration of 61 is stored in updatedAt.
        assertEquals(61L, calls.get(0).getUpdatedAt());
        // outbound 1 means the call is not incoming, and key_1, with outbound 0 and missed 1, is
        // incoming and missed.
        assertTrue(!calls.get(0).isIncoming());
        assertTrue(calls.get(1).isMissed());
        assertTrue(calls.get(1).isIncoming());

        List<MemberContact> contacts = parse("checkForInNetworkContacts",
                "<key_0><did>2125550123</did><mobile>3105550111</mobile><username>ann</username><userId>8</userId></key_0>",
                new CheckForInNetworkContactsResponseParser()).getContacts();
        assertEquals(1, contacts.size());
        // userId arrives as the int 8, and mobile goes to getMobileRegistration.
        assertEquals(8, contacts.get(0).getUserId());
        assertEquals("3105550111", contacts.get(0).getMobileRegistration());

        // Copying into an ArrayList lets the entries be read by index.
        List<MessageToDelete> updated = new ArrayList<>(parse("updateMessageStatusBatch",
                "<key_0><messageId>m1</messageId><messageType>4</messageType><updated>1</updated></key_0>",
                new MessageStatusBatchParser()).getMessages());
        assertEquals(1, updated.size());
        assertEquals("m1", updated.get(0).getId());
        // updated 1 makes isUpdated true.
        assertTrue(updated.get(0).isUpdated());

        List<GroupInfo> groups = new ArrayList<>(parse("getGroups",
                "<key_0><groupId>g-1</groupId><name>Friends</name><inviteType>2</inviteType>"
                        + "<confirmationCode>c</confirmationCode><announceMembers>1</announceMembers></key_0>",
                new GroupInfoHandler()).getNumbers());
        assertEquals(1, groups.size());
        assertEquals("g-1", groups.get(0).getGroupId());
        assertEquals("Friends", groups.get(0).getName());
        // inviteType arrives as the int 2.
        assertEquals(2, groups.get(0).getInviteType());

        List<GroupMember> members = new ArrayList<>(parse("getGroupMembers",
                "<key_0><groupId>g-1</groupId><memberId>5</memberId><userId>8</userId><referrerId>7</referrerId>"
                        + "<typeId>1</typeId><nickname>ann</nickname><admin>1</admin><invited>0</invited>"
                        + "<confirmed>1</confirmed><optout>0</optout></key_0>",
                new GroupMemberHandler()).getContacts());
        assertEquals(1, members.size());
        assertEquals(8, members.get(0).getUserId());
        assertEquals("ann", members.get(0).getNickname());
        // admin 1 makes isAdminMember true.
        assertTrue(members.get(0).isAdminMember());
    }

    /** Fault: an entry that lacks a child spoils neither the whole reply nor the next entry. */
    @Test
    public void entriesLackingAChildGetTheirDefaults() {
        // An empty duration element must not spoil the entry.
        List<SimpleCall> calls = parse("getCallHistory",
                "<key_0><uid>u1</uid><to>2125550123</to><from>3105550000</from><startEpoch>1700000000</startEpoch>"
                        + "<duration></duration><missed>1</missed><seen>0</seen><outbound>0</outbound><blocked>0</blocked></key_0>",
                new GetCallHistoryResponseParser()).getAds();
        assertEquals(1, calls.size());
        // The empty duration becomes 0.
        assertEquals(0L, calls.get(0).getUpdatedAt());

        // This member has only four children, and it still parses with its userId.
        List<GroupMember> members = new ArrayList<>(parse("getGroupMembers",
                "<key_0><groupId>g-1</groupId><memberId>5</memberId><userId>8</userId><nickname>ann</nickname></key_0>",
                new GroupMemberHandler()).getContacts());
        assertEquals(1, members.size());
        assertEquals(8, members.get(0).getUserId());

        // key_1 carries only a contactNumber, so this part checks that key_0's values do not carry
        // over to it.
        List<SyncContact> synced = ((TemplateListModel) parse("syncContacts",
                "<key_0><contactCompanyUserId>8</contactCompanyUserId><contactNumber>2125550123</contactNumber>"
                        + "<favorited>1</favorited><blacklisted>1</blacklisted></key_0>"
                        + "<key_1><contactNumber>3105550100</contactNumber></key_1>",
                new SyncContactsResponseParser())).getTemplates();
        assertEquals(2, synced.size());
        // The missing contactCompanyUserId gives 0, and the missing favorited and blacklisted give
        // false.
        assertEquals(0, synced.get(1).getCompanyUserId());
        assertTrue(!synced.get(1).isFavorited());
        assertTrue(!synced.get(1).isBlacklisted());
    }

    /** Fault: a group message of a type this version does not know threw out of the history parse. */
    @Test
    public void aGroupMessageOfAnUnknownTypeStaysAChat() {
        // messageType 5 with a JSON body whose inner messageType is "poll".
        List<Message2> history = parse("getMessageHistory",
                "<key_0><messageType>5</messageType><messageId>m1</messageId><inbound>1</inbound>"
                        + "<to>3105550000</to><from>2125550123</from><created>1700000000</created>"
                        + "<body>{\"voxoxgroupmessage\":{\"messageType\":\"poll\",\"groupId\":\"g-1\"}}</body>"
                        + "<status>1</status></key_0>",
                new MessagesHistoryParser()).getItems();
        assertEquals(1, history.size());
        // The entry still parses and counts as a chat.
        assertTrue(history.get(0).isChat());
    }

    @Test
    public void smallRepliesFillTheirModels() {
        // getValues is keyed by the element name.
        assertEquals("2125550123", parse("getCompanyPhoneByUser", "<number>2125550123</number>",
                new CompanyPhoneResponseParser()).getValues().get("number"));
        assertEquals("Unlimited", parse("getPlanInfo", "<name>Unlimited</name>",
                new PlanInfoParser()).getValue());
    }

    @Test
    public void failuresAreReportedAsSuch() {
        // Status failed gives code 1, and the message element becomes getMessage.
        BaseResponse refused = request(reply("sendCode", "<message>bad number</message>", "failed"),
                new ResultResponseParser(), 1);
        assertEquals("bad number", refused.getMessage());
        // A body that is not XML gives code 2, and its result is not checked.
        request("<html>not xml", new ResultResponseParser(), 2);
    }
}

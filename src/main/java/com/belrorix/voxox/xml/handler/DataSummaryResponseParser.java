/*
 * Builds a GroupDetailsModel from an account summary reply that mixes flat fields with nested
 * groups. startElement raises flags as containers open: findmeNumbers, then deviceSettings,
 * reachMeNumbers and routeType inside it, plus callerIds and callerId anywhere. handleTag sends
 * each tag name to the sub-parser of the first raised flag, in the order device settings, reach-me
 * numbers, route type, caller ids. Only when none of these flags is raised does it match the flat
 * tags. The device, reach-me and route-type sub-parsers lower their flag on a name they do not
 * know, and the caller-id one lowers its flag on callerIds itself.
 */
package com.belrorix.voxox.xml.handler;

import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.api.response.GroupDetailsModel;
import com.belrorix.voxox.internal.datatypes.FindMeNumber;
import com.belrorix.voxox.internal.datatypes.NameValuePair2;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Parser implementation for the data summary response.
 */
public final class DataSummaryResponseParser extends ResponseParser<GroupDetailsModel> {
    private static final String TAG = "DataSummaryResponseParser";

    /**
     * Holds one NameValuePair2 per callerId element, built from callerNumber and callerName.
     */
    private final List<NameValuePair2> callerIds = new ArrayList<>();
    /**
     * Holds one FindMeNumber per key_ element inside reachMeNumbers, and is handed to the model
     * each time a reach-me tag is accepted.
     */
    private final List<FindMeNumber> reachMeNumbers = new ArrayList<>();

    private String callerName;
    private String callerNumber;

    /**
     * enabled belongs to reach-me entries and deviceEnabled to deviceSettings. Both come from an
     * "enabled" tag and are told apart only by which flag is raised.
     */
    private boolean enabled;
    private boolean deviceEnabled;
    private String label;
    private int priority;
    /**
     * Shared by parseDeviceSetting and parseReachMeNumber. A timeout read under deviceSettings
     * stays in this field and goes into the next FindMeNumber built, unless that entry has its own
     * timeout tag.
     */
    private int timeout;
    private int routeType;
    private String offnetNumber;

    private boolean inFindMeNumbers;
    private boolean inDeviceSettings;
    private boolean inReachMeNumbers;
    private boolean inKey;
    private boolean inRouteType;
    private boolean inCallerIds;
    private boolean inCallerId;

    @Override
    protected void createModel() {
        model = new GroupDetailsModel();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes)
            throws SAXException {
        // The names are tried in order and the first match wins. A routeType opening outside
        // findmeNumbers raises no flag, so its value falls to the flat-tag chain, which has no
        // routeType branch.
        if ("findmeNumbers".equalsIgnoreCase(localName)) {
            inFindMeNumbers = true;
        } else if ("deviceSettings".equalsIgnoreCase(localName)) {
            if (inFindMeNumbers) {
                inDeviceSettings = true;
            }
        } else if ("reachMeNumbers".equalsIgnoreCase(localName)) {
            if (inFindMeNumbers) {
                inReachMeNumbers = true;
            }
        } else if ("routeType".equalsIgnoreCase(localName)) {
            if (inFindMeNumbers) {
                inRouteType = true;
            }
        } else if (isCallerIdsNode(localName)) {
            inCallerIds = true;
        } else if (isCallerIdNode(localName)) {
            inCallerId = true;
        } else if (isKeyNode(localName)) {
            inKey = true;
        }
    }

    @Override
    public boolean handleTag(String localName) {
        boolean handled = super.handleTag(localName);

        // Only one sub-parser sees a tag, even when several flags are raised at once.
        if (!handled) {
            if (inDeviceSettings) {
                handled = parseDeviceSetting(localName);
                if (handled) {
                    // Set after every accepted device tag, so the model holds the latest enabled
                    // value read.
                    model.setDeviceEnabled(deviceEnabled);
                }
            } else if (inReachMeNumbers) {
                handled = parseReachMeNumber(localName);
                if (handled) {
                    // Passed again after every accepted tag, so the last call comes after the
                    // final key_ entry has been added.
                    model.setFindMeNumbers(reachMeNumbers);
                }
            } else if (inRouteType) {
                handled = parseRouteType2(localName);
                if (handled) {
                    model.setRouteType(routeType);
                }
            } else if (inCallerIds) {
                handled = parseCallerIdNode(localName);
                if (handled) {
                    model.setCallerIds(callerIds);
                }
            } else if ("sipIP".equalsIgnoreCase(localName)) {
                model.setTimezone(getText().toString());
                handled = true;
            } else if ("sipServer".equalsIgnoreCase(localName)) {
                model.setSipServer(getText().toString());
                handled = true;
            } else if ("turnIP".equalsIgnoreCase(localName)) {
                model.setTurnIp(getText().toString());
                handled = true;
            } else if ("turnServer".equalsIgnoreCase(localName)) {
                model.setTurnServer(getText().toString());
                handled = true;
            } else if ("turnPassword".equalsIgnoreCase(localName)) {
                model.setTurnPassword(getText().toString());
                handled = true;
            } else if ("turnUsername".equalsIgnoreCase(localName)) {
                model.setTurnUsername(getText().toString());
                handled = true;
            } else if ("username".equalsIgnoreCase(localName)) {
                model.setName(getText().toString());
                handled = true;
            } else if ("userkey".equalsIgnoreCase(localName)) {
                model.setUserKey(getText().toString());
                handled = true;
            } else if ("userId".equalsIgnoreCase(localName)) {
                model.setUserId(getText().toString());
                handled = true;
            } else if ("did".equalsIgnoreCase(localName)) {
                model.setPhone(getText().toString());
                handled = true;
            } else if ("displayDid".equalsIgnoreCase(localName)) {
                model.setDisplayDid(getText().toString());
                handled = true;
            } else if ("cid".equalsIgnoreCase(localName)) {
                model.setCid(getText().toString());
                handled = true;
            } else if ("balance".equalsIgnoreCase(localName)) {
                // balance and the counts below are stored as raw strings; no number parsing takes
                // place, so empty values cannot throw.
                model.setBalance(getText().toString());
                handled = true;
            } else if ("productId".equalsIgnoreCase(localName)) {
                model.setProductId(getText().toString());
                handled = true;
            } else if ("callingPlan".equalsIgnoreCase(localName)) {
                model.setCallingPlan(getText().toString());
                handled = true;
            } else if ("textingPlanId".equalsIgnoreCase(localName)) {
                model.setTextingPlanId(getText().toString());
                handled = true;
            } else if ("textingPlan".equalsIgnoreCase(localName)) {
                model.setTextingPlan(getText().toString());
                handled = true;
            } else if ("vmCount".equalsIgnoreCase(localName)) {
                model.setVmCount(getText().toString());
                handled = true;
            } else if ("faxCount".equalsIgnoreCase(localName)) {
                model.setFaxCount(getText().toString());
                handled = true;
            } else if ("recCount".equalsIgnoreCase(localName)) {
                model.setRecCount(getText().toString());
                handled = true;
            } else if ("smsVerified".equalsIgnoreCase(localName)) {
                model.setSmsVerified(getText().toString());
                handled = true;
            } else if ("paymentVerified".equalsIgnoreCase(localName)) {
                model.setPaymentVerified(getText().toString());
                handled = true;
            } else if ("findmeOn".equalsIgnoreCase(localName)) {
                model.setFindmeOn(getText().toString());
                handled = true;
            } else if ("hasBanner".equalsIgnoreCase(localName)) {
                model.setHasBanner(getText().toString());
                handled = true;
            } else {
                handled = false;
            }
        }

        // Runs for every tag, including those taken by the base parser or a sub-parser.
        clearText();

        return handled;
    }

    /**
     * Handles tags inside reachMeNumbers. Child values fill the fields, and a key_ tag turns them
     * into a FindMeNumber. Any other name, such as the closing reachMeNumbers itself, lowers
     * inReachMeNumbers and returns false. Fields are not reset between entries, so an entry
     * without a label reuses the previous one's label.
     */
    private boolean parseReachMeNumber(String localName) {
        boolean handled = true;

        if (isKeyNode(localName)) {
            final FindMeNumber findMe = buildRoutingNumber();
            if (findMe != null) {
                reachMeNumbers.add(findMe);
            }

            inKey = false;
        } else if (localName.equalsIgnoreCase("offnetNumber")) {
            offnetNumber = getText().toString();
        } else if (localName.equalsIgnoreCase("label")) {
            label = getText().toString();
        } else if (localName.equalsIgnoreCase("enabled")) {
            enabled = parseBoolean(getText().toString());
        } else if (localName.equalsIgnoreCase("priority")) {
            priority = parseInt(getText().toString());
        } else if (localName.equalsIgnoreCase("timeout")) {
            timeout = parseInt(getText().toString());
        } else {
            handled = false;
            inReachMeNumbers = false;
        }

        return handled;
    }

    private FindMeNumber buildRoutingNumber() {
        return new FindMeNumber.Builder()
                .setOffnetNumber(offnetNumber)
                .setLabel(label)
                .setEnabled(enabled)
                .setPriority(priority)
                .setTimeout(timeout)
                // Build the Model
                .build();
    }

    /**
     * Reads timeout and enabled under deviceSettings. The first other name, e.g. the closing
     * deviceSettings tag, ends the section.
     */
    private boolean parseDeviceSetting(String localName) {
        boolean handled = true;

        if (localName.equalsIgnoreCase("timeout")) {
            timeout = parseInt(getText().toString());
        } else if (localName.equalsIgnoreCase("enabled")) {
            deviceEnabled = parseBoolean(getText().toString());
        } else {
            handled = false;
            inDeviceSettings = false;
        }

        return handled;
    }

    /**
     * Takes the routeType tag's text as an int, and the next other name lowers inRouteType. Empty
     * text logs a warning and keeps the earlier routeType, which is 0 if none was read. Text like
     * "x" makes Integer.valueOf throw NumberFormatException.
     */
    private boolean parseRouteType2(String localName) {
        boolean handled = true;

        if (localName.equalsIgnoreCase("routeType")) {
            String value = getText().toString();
            if (!TextUtils.isEmpty(value)) {
                routeType = Integer.valueOf(value);
            } else {
                Log.w(TAG, "DataSummaryResponseParser.setValues()" +
                        ".parseRouteType() : route-type node is empty!" + value);
            }
        } else {
            handled = false;
            inRouteType = false;
        }

        return handled;
    }

    /**
     * Within callerIds, number and name fill the pending pair, a callerId tag turns them into one
     * NameValuePair2, and callerIds ends the section. Other names return false but leave
     * inCallerIds raised.
     */
    private boolean parseCallerIdNode(String localName) {
        boolean handled = true;

        if (isCallerIdNode(localName)) {
            final NameValuePair2 callerId = buildCallerId();
            if (callerId != null) {
                callerIds.add(callerId);
            }

            inCallerId = false;
        } else if (localName.equalsIgnoreCase("number")) {
            callerNumber = getText().toString();
        } else if (localName.equalsIgnoreCase("name")) {
            callerName = getText().toString();
        } else if (isCallerIdsNode(localName)) {
            inCallerIds = false;
        } else {
            handled = false;
        }

        return handled;
    }

    /**
     * This is a case-sensitive substring test: "key_0" and "item_key_3" match, while "KEY_0" does
     * not.
     */
    private boolean isKeyNode(String localName) {
        return localName.contains("key_");
    }

    /**
     * "callerId" and "callerId_2" match. "callerIds" is excluded by isCallerIdsNode, and
     * "CallerId" fails the case-sensitive contains.
     */
    private boolean isCallerIdNode(String localName) {
        return localName.contains("callerId") && !isCallerIdsNode(localName);
    }


    private boolean isCallerIdsNode(String localName) {
        return "callerIds".equalsIgnoreCase(localName);
    }

    private NameValuePair2 buildCallerId() {
        return new NameValuePair2.Builder()
                .setName(callerNumber)
                .setValue(callerName)
                // Build the Model
                .build();
    }
}

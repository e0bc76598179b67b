/*
 * Maps the child tags of a company user reply onto a ProfileModel, with one setter per tag name
 * matched without regard to case. Numeric tags such as companyId, i_customer, statusId, roleId and
 * the group ids are turned into int with Integer.parseInt. Text tags such as company_did, login
 * and the forwarded* values are stored as given. Tags not listed return false.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.ProfileModel;

/**
 * Parser implementation for the company user response.
 */
public final class CompanyUserResponseParser extends ResponseParser<ProfileModel> {
	
    /**
     * Each parse starts from a fresh ProfileModel, and fields whose tags never arrive keep
     * whatever ProfileModel holds by default.
     */
    @Override
    protected void createModel() {
    	model = new ProfileModel();
    }
    
    @Override
    public boolean handleTag(String localName) {
        // The base parser gets first pick, and only the names it rejects reach the chain below.
        boolean handled = super.handleTag(localName);

        if (!handled) {
            if ("companyId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                // Integer.parseInt throws NumberFormatException on empty or non-numeric text, e.g.
                // "" or "12a". The same holds for every int branch below, and nothing here catches
                // it.
                final int intValue = Integer.parseInt(value);
                model.setCompanyId(intValue);
            } else if ("i_customer".equalsIgnoreCase(
                    localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                // Tag names and setters differ for several fields: i_customer goes to
                // setCustomerId, user_i_account to setUserAccountId and mobileNumber to setPhone.
                model.setCustomerId(intValue);
            } else if ("companyId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                model.setCompanyId(intValue);
            } else if ("company_did"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                // Kept as text, so a leading plus sign or zeros stay as sent.
                model.setCompanyDid(value);
            } else if ("companyName"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                // companyName, firstName, lastName, email and login are copied as plain strings,
                // with no trimming or checks.
                model.setCompanyName(value);
            } else if ("companyUserId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                // Parsed to int, so a reply carrying an empty companyUserId element throws here.
                model.setCompanyUserId(intValue);
            } else if ("user_i_account"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                model.setUserAccountId(intValue);
            } else if ("user_did"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                model.setUserDid(value);
            } else if ("statusId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                // statusId is kept only as the number sent; it is not mapped to any name here.
                model.setStatusId(intValue);
            } else if ("abbreviatedDialingId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                model.setAbbreviatedDialingId(intValue);
            } else if ("dialedNumber"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                // dialedNumber and forwardTo are stored as strings, unlike the numeric id tags
                // around them.
                model.setDialedNumber(value);
            } else if ("forwardTo"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                model.setForwardTo(value);
            } else if ("i_acl_user"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                model.setAclUserId(intValue);
            } else if ("i_acl_user_parent"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                model.setAclUserParentId(intValue);
            } else if ("partnerId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                model.setPartnerId(intValue);
            } else if ("login"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                model.setLogin(value);
            } else if ("mobileNumber"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                // mobileNumber is the tag that fills the phone field of the model.
                model.setPhone(value);
            } else if ("firstName"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                model.setFirstName(value);
            } else if ("lastName"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                model.setLastName(value);
            } else if ("email"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                model.setEmail(value);
            } else if ("roleId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                // roleId arrives as a number, while roleName below is kept as text. Each is set on
                // its own, so one can be present without the other.
                model.setRoleId(intValue);
            } else if ("extensionGroupId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                // extensionGroupId, sipGroupId and followMeGroupId are each parsed to int and set
                // on their own. For example, text "15" under sipGroupId sets 15 only through
                // setSipGroupId.
                model.setExtensionGroupId(intValue);
            } else if ("sipGroupId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                model.setSipGroupId(intValue);
            } else if ("followMeGroupId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                final int intValue = Integer.parseInt(value);
                model.setFollowMeGroupId(intValue);
            } else if ("roleName"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                model.setRoleName(value);
            } else if ("password"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                // The password text goes into the model as is; nothing here changes it.
                model.setPassword(value);
            } else if ("pin"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                // Kept as text, so a PIN such as "0042" keeps its leading zeros.
                model.setPin(value);
            } else if ("forwardedDialingId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                // forwardedDialingId and forwardedCompanyUserId are kept as strings, unlike
                // abbreviatedDialingId and companyUserId above, so an empty value does not throw
                // here.
                model.setForwardedDialingId(value);
            } else if ("forwardedCompanyUserId"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                model.setForwardedCompanyUserId(value);
            } else if ("forwardedFirst"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                // forwardedFirst and forwardedLast are each set from their own tag as text.
                model.setForwardedFirst(value);
            } else if ("forwardedLast"
                    .equalsIgnoreCase(localName)) {
                handled = true;

                final String value = getText().toString();
                model.setForwardedLast(value);
            } else {
                // Unmatched names are reported back as not handled, and the text is still cleared
                // below.
                handled = false;
            }
        }

        // This call sits outside the !handled block, so clearText runs after every tag, including
        // those the base parser handled.
        clearText();

        return handled;
    }
}

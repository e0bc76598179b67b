/*
 * Maps an account-settings XML response onto an AccountSettingsModel, one setter per recognized
 * element name. The inherited handleTag runs first, and only tags it does not claim reach the
 * chain of case-insensitive name checks. Each match copies the inherited text buffer into the
 * model, either as a string or through the inherited parseBoolean or parseInt helpers.
 */
package com.belrorix.voxox.xml.handler;

import com.belrorix.voxox.api.response.AccountSettingsModel;

public final class AccountParser extends ResponseParser<AccountSettingsModel> {
	@Override
	protected void createModel() {
		model = new AccountSettingsModel();
	}

	@Override
	public boolean handleTag(final String tag) {
		boolean state = super.handleTag(tag);
		if (!state) {
			// Several tag names differ from the setters they feed: signupCountry sets the country
			// code, hasValidated sets verified, i_account sets the account id, cid sets the caller
			// id and sipIP sets the hostname. Any new tag needs both a branch here and its `state
			// = true` so the caller sees it as handled.
			if ("did".equalsIgnoreCase(tag)) {
				model.setDid(getText().toString());
				state = true;
			} else if ("signupCountry".equalsIgnoreCase(tag)) {
				model.setCountryCode(getText().toString());
				state = true;
			} else if ("smsNumber".equalsIgnoreCase(tag)) {
				model.setSmsNumber(getText().toString());
				state = true;
			} else if ("smsCode".equalsIgnoreCase(tag)) {
				model.setSmsCode(getText().toString());
				state = true;
			} else if ("hasValidated".equalsIgnoreCase(tag)) {
				// Boolean and integer fields go through the inherited parse helpers, so how empty
				// or malformed text is treated is decided there, not in this class.
				model.setVerified(parseBoolean(getText().toString()));
				state = true;
			} else if ("smsVerificationCancelled".equalsIgnoreCase(tag)) {
				model.setSmsVerificationCancelled(parseBoolean(getText().toString()));
				state = true;
			} else if ("hasPaymentValidated".equalsIgnoreCase(tag)) {
				model.setHasPaymentValidated(parseBoolean(getText().toString()));
				state = true;
			} else if ("smsAttempts".equalsIgnoreCase(tag)) {
				model.setSmsAttempts(parseInt(getText().toString()));
				state = true;
			} else if ("signupIp".equalsIgnoreCase(tag)) {
				model.setSignupIp(getText().toString());
				state = true;
			} else if ("clientVersion".equalsIgnoreCase(tag)) {
				model.setClientVersion(getText().toString());
				state = true;
			} else if ("email".equalsIgnoreCase(tag)) {
				model.setEmail(getText().toString());
				state = true;
			} else if ("active".equalsIgnoreCase(tag)) {
				model.setActive(parseBoolean(getText().toString()));
				state = true;
			} else if ("banned".equalsIgnoreCase(tag)) {
				model.setBanned(parseBoolean(getText().toString()));
				state = true;
			} else if ("confirmationSent".equalsIgnoreCase(tag)) {
				model.setConfirmationSent(parseBoolean(getText().toString()));
				state = true;
			} else if ("voxox_id".equalsIgnoreCase(tag)) {
				model.setVoxoxId(getText().toString());
				state = true;
			} else if ("companyUserId".equalsIgnoreCase(tag)) {
				model.setCompanyUserId(getText().toString());
				state = true;
			} else if ("i_account".equalsIgnoreCase(tag)) {
				model.setAccountId(getText().toString());
				state = true;
			} else if ("countryList".equalsIgnoreCase(tag)) {
				model.setCountryList(getText().toString());
				state = true;
			} else if ("billingDate".equalsIgnoreCase(tag)) {
				model.setBillingDate(getText().toString());
				state = true;
			} else if ("textingSubscription".equalsIgnoreCase(tag)) {
				model.setTextingSubscription(getText().toString());
				state = true;
			} else if ("balance".equalsIgnoreCase(tag)) {
				model.setBalance(getText().toString());
				state = true;
			} else if ("productId".equalsIgnoreCase(tag)) {
				model.setProductId(getText().toString());
				state = true;
			} else if ("productName".equalsIgnoreCase(tag)) {
				model.setProductName(getText().toString());
				state = true;
			} else if ("sipPassword".equalsIgnoreCase(tag)) {
				model.setSipPassword(getText().toString());
				state = true;
			} else if ("sipUsername".equalsIgnoreCase(tag)) {
				model.setSipUsername(getText().toString());
				state = true;
			} else if ("cid".equalsIgnoreCase(tag)) {
				model.setCallerId(getText().toString());
				state = true;
			} else if ("sipIP".equalsIgnoreCase(tag)) {
				model.setHostname(getText().toString());
				state = true;
			} else if ("turnIP".equalsIgnoreCase(tag)) {
				model.setTurnIp(getText().toString());
				state = true;
			} else if ("turnPassword".equalsIgnoreCase(tag)) {
				model.setTurnPassword(getText().toString());
				state = true;
			} else if ("turnUsername".equalsIgnoreCase(tag)) {
				model.setTurnUsername(getText().toString());
				state = true;
			} else if ("key".equalsIgnoreCase(tag)) {
				model.setKey(getText().toString());
				state = true;
			} else if ("loginEnabled".equalsIgnoreCase(tag)) {
				model.setLoginEnabled(parseBoolean(getText().toString()));
				state = true;
			} else if ("isValidationRequired".equalsIgnoreCase(tag)) {
				model.setValidationRequired(parseBoolean(getText().toString()));
				state = true;
			} else if ("partnerId".equalsIgnoreCase(tag)) {
				model.setPartnerId(getText().toString());
				state = true;
			} else if ("companyId".equalsIgnoreCase(tag)) {
				model.setCompanyId(getText().toString());
				state = true;
			} else if ("firstName".equalsIgnoreCase(tag)) {
				model.setFirstName(getText().toString());
				state = true;
			} else if ("lastName".equalsIgnoreCase(tag)) {
				model.setLastName(getText().toString());
				state = true;
			} else if ("mpAlias".equalsIgnoreCase(tag)) {
				model.setMpAlias(getText().toString());
				state = true;
			}
			// Runs for every tag the superclass leaves, matched or not, so text from an
			// unrecognized element is not left in the buffer for the next tag.
			clearText();
		}
		// True if either the superclass or one of the branches above matched; false only for an
		// unrecognized tag.
		return state;
	}
}

/*
 * Reads a push-call response. httpListenerId, sipAddress, ringDuration and timestamp are kept as
 * raw strings in fields rather than in the model. The call id comes from the model's detail,
 * filled by the inherited handling. Callers read these values through the getters after parsing.
 */
package com.belrorix.voxox.xml.handler;

import android.text.TextUtils;
import android.util.Log;

import com.belrorix.voxox.api.response.BaseResponse;

public class SipPushCallResponseParser extends ResponseParser<BaseResponse> {
	private String httpListenerId;
	private String sipAddress;
	private String timestamp;
	// Used when the response has no ringDuration
	private String ringDuration = "20000";

	@Override
	protected void createModel() {
		model = new BaseResponse();
	}

	@Override
	public boolean handleTag(String tag) {
		boolean state = super.handleTag(tag);
		if (!state) {
			state = handleField(tag);
			clearText();
		}
		return state;
	}

	private boolean handleField(final String tag) {
		boolean state = true;
		if ("httpListenerId".equalsIgnoreCase(tag)) {
			httpListenerId = text.toString();
		} else if ("sipAddress".equalsIgnoreCase(tag)) {
			sipAddress = text.toString();
		} else if ("ringDuration".equalsIgnoreCase(tag)) {
			ringDuration = text.toString();
		} else if("timestamp".equalsIgnoreCase(tag)) {
			timestamp = text.toString();
		} else {
			state = false;
		}
		return state;
	}

	/**
	 * Returns whatever the inherited tag handling stored as the model's detail.
	 */
	public String getCallId() {
		return model.getDetail();
	}

	public String getHttpListenerId() {
		return httpListenerId;
	}

	public String getSipAddress() {
		return sipAddress;
	}

	public String getRingDuration() {
		return ringDuration;
	}

	/**
	 * An empty or missing timestamp falls back to the current time in whole epoch seconds, for
	 * example 1700000000123 ms gives "1700000000"; otherwise the server text is returned
	 * unchanged.
	 */
	public String getCallTime2() {
		String result;
		if (TextUtils.isEmpty(timestamp)) {
			Log.e("SipPushCallResponsePrsr", "getCallTime() : error timestamp is empty! return system current time.");
			result = String.valueOf(System.currentTimeMillis() / 1000L);
		} else {
			result = timestamp;
		}
		return result;
	}
}

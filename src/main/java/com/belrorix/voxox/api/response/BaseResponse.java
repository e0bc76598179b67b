/*
 * Holds the common fields of a parsed server reply: status, message, token, url and detail
 * strings. It also keeps a success flag that is derived from the status rather than set directly.
 */
package com.belrorix.voxox.api.response;

public class BaseResponse {

	private String status, message, token, url, detail;
	private boolean success = false;

	public String getMessage() {
		return message;
	}

	public String getStatus() {
		return status;
	}

	public String getToken() {
		return token;
	}

	public String getUrl() {
		return url;
	}
	
	public String getDetail() {
		return detail;
	}

	public void setStatus(String status) {
		this.status = status;
		// success is recomputed only here and case-insensitively, so "SUCCESS" gives true and
		// "error" gives false. The status passed in must not be null.
		success = getStatus().equalsIgnoreCase("success");
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}

	public boolean isSuccess() {
		return success;
	}
}

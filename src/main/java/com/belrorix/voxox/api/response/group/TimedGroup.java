/*
 * Group reply whose url field holds a timestamp string, which is parsed on the first getTime call
 * and then cached.
 */
package com.belrorix.voxox.api.response.group;

import android.text.TextUtils;

import com.belrorix.voxox.utils.AppUtils;

public class TimedGroup extends GroupItem {

	long cachedTime;

	public long getTime() {
		// Zero means "not parsed yet", so an empty url keeps returning 0 and is checked again on
		// every call.
		if (cachedTime == 0) {
			String timeStr = getUrl();
			if (TextUtils.isEmpty(timeStr) == false) {
				cachedTime = AppUtils.parseTimestamp(timeStr);
			}
		}

		return cachedTime;
	}

}

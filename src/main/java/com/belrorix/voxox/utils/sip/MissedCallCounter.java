/*
 * Counts rows of one call type flagged as new in a content provider. It also checks whether a
 * pushed call is still within its ring window. The throttle methods parse an id as seconds and a
 * ring duration as milliseconds, then pass both to recordThrottleEvent, which does nothing.
 */
package com.belrorix.voxox.utils.sip;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.csipsimple.api.f;
import com.belrorix.voxox.services.GcmIntentService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MissedCallCounter {
  private static final Logger LOG = LoggerFactory.getLogger(MissedCallCounter.class);
  private static final String[] PROJECTION = new String[] { "_id", "call_voxox_uid_text" };

    /**
     * A private constructor stops instances being created, leaving only the static methods.
     */
    private MissedCallCounter() {
        super();
    }

    public static int countMissedCalls(Context context) {
        String where = "type =? AND new =? ";
        String[] args = new String[] { Integer.toString(3), "1" };

        int count = 0;
        final ContentResolver r = context.getContentResolver();

        Cursor cursor = r.query(f.a, PROJECTION, where, args, null);

        try {
            // A null cursor makes getCount throw; the catch then returns the count so far, which
            // is 0.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int uuidColumn = cursor.getColumnIndex("call_voxox_uid_text");
                do {
                    // Only rows with a non-null call_voxox_uid_text are counted; if that column is
                    // missing, nothing is counted.
                    if ((uuidColumn > -1) && (cursor.getString(uuidColumn) != null)) {
                        count++;
                    }
                } while (cursor.moveToNext());
            }
        }
        catch (Exception e) {
            return count;
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    public static boolean isWithinThrottle(String from, String id, String ringDuration) {
      long ms = 1000;
      // id is taken as seconds and scaled to milliseconds; a non-numeric id or ring duration
      // throws NumberFormatException.
      long idInMilliSeconds = ms * Long.valueOf(id);
      long ringDurationInMilliSeconds = Long.valueOf(ringDuration);
      long now = System.currentTimeMillis();
      // Example: id "100" gives 100000 ms, and with ringDuration "30000" and now at 120000 the gap
      // is 20000, so this returns true.
      boolean within = (now - idInMilliSeconds) < ringDurationInMilliSeconds;
      
      recordThrottleEvent(from, idInMilliSeconds, now, ringDurationInMilliSeconds);
      
      return within;
  }

  public static void recordGcmThrottle(GcmIntentService.PushData data) {
      long ms = 1000;
      // Parses the same way as isWithinThrottle, but only records the event under the "GCM" label
      // and returns nothing.
      long idInMilliSeconds = ms * Long.valueOf(data.getId());
      long ringDurationInMilliSeconds = Long.valueOf(data.getRingDuration());
      long now = System.currentTimeMillis();
      
      recordThrottleEvent("GCM", idInMilliSeconds, now, ringDurationInMilliSeconds);
  }

  public static void recordThrottleEvent(String action, long idInMilli, long now, long ringDuration) {
      // No-op.
  }
}

/*
 * Static helpers. The four formatters that take epoch milliseconds return "..." for 0. A
 * Pacific-time parser is paired with a Pacific-time formatter that uses the same pattern, while
 * the relative-date and same-day helpers use the device's default zone. The rest show custom
 * toasts and HTML dialogs (one posted to the main looper through ShowDialogRunnable), build
 * URL-encoded query strings, split or complete XMPP JIDs, and assemble a support email intent.
 */
package com.belrorix.voxox.utils;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrorix.voxox.internal.SessionManager;
import com.belrorix.voxox.internal.VoxoxApp;
import com.voicepass.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.NameValuePair;

public final class AppUtils {

    /**
     * 0 is treated as no timestamp; any other value goes through formatRelativeDateValue in the
     * device's time zone.
     */
    public static String formatRelativeDate(final long timestamp) {
        return timestamp == 0 ? "..." : formatRelativeDateValue(new Date(timestamp));
    }

    public static String formatTime(final long timestamp) {
        return timestamp == 0 ? "..." : formatDate(new Date(timestamp), "h:mm a");
    }

    public static String formatDateTimeLong(final long timestamp) {
        // Output is the month abbreviation and day, then "at", then the 12-hour time with AM or PM
        // placed right after the minutes.
        return timestamp == 0 ? "..." : new SimpleDateFormat("MMM d 'at' h:mma", Locale.US).format(timestamp);
    }

    public static String formatMonthDay(final long timestamp) {
        return timestamp == 0 ? "..." : new SimpleDateFormat("MMMM d", Locale.US).format(timestamp);
    }

    /**
     * Returns null on a parse failure, after printing the stack trace. The text is read as Pacific
     * time, not in the device zone.
     */
    private static Date parseDate(String date, String format) {
        final TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
        final SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
        dateFormat.setTimeZone(timeZone);

        Date result = null;

        try {
            result = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Compares year and day of year in the device's default time zone, so "same day" is judged
     * relative to that zone.
     */
    public static boolean isSameDay(long firstDate, long secondDate) {
        Calendar firstCalendar = new GregorianCalendar();
        Calendar secondCalendar = new GregorianCalendar();
        
        firstCalendar.setTime(new Date(firstDate));
        secondCalendar.setTime(new Date(secondDate));

        return firstCalendar.get(Calendar.YEAR) == secondCalendar.get(Calendar.YEAR)
                && firstCalendar.get(Calendar.DAY_OF_YEAR) == secondCalendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * @return 0 on failure
     */
    public static long parseTimestamp(final String timestamp) {
        // A null string and an unparseable one both give 0, which the formatters above show as
        // "...".
        long result = 0;
        if(timestamp != null) {
            Date date = parseDate(timestamp, "yyyy-MM-dd HH:mm:ss");

            if(date != null) {
                // The Calendar round trip gives the same instant as the parsed Date's own getTime.
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);
                result = calendar.getTimeInMillis();
            }
        }

        return result;
    }

    /**
     * Uses the same pattern and zone as parseTimestamp, so its output is text that parseTimestamp
     * accepts.
     */
    public static String formatTimestampPacific(final long timestamp) {
        final TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
        final Date date = new Date(timestamp);
        final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

        dateFormat.setTimeZone(timeZone);
        return dateFormat.format(date);
    }

    /**
     * Chooses a label by comparing the target's age with the time elapsed since local midnight.
     */
    private static String formatRelativeDateValue(final Date date) {
        if(date == null) {
            return "N/A";
        }

        Calendar targetCalendar = getCalendar(date);
        Calendar currentCalendar = Calendar.getInstance();
        Calendar todayCalendar = Calendar.getInstance();

        todayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        todayCalendar.set(Calendar.MINUTE, 0);
        todayCalendar.set(Calendar.SECOND, 0);
        todayCalendar.set(Calendar.MILLISECOND, 0);

        long currentTime = currentCalendar.getTimeInMillis();
        // todayTime is the milliseconds since local midnight, and dateTime is how long ago the
        // target was; a target in the future has a negative dateTime and falls to the last branch.
        long todayTime = currentTime - todayCalendar.getTimeInMillis();
        long dateTime = currentTime - targetCalendar.getTimeInMillis();

        // 518400000 is six days and 86400000 one day, in milliseconds. Example at 10:00, so
        // todayTime is 36,000,000: a target at 20:00 the previous day is 50,400,000 old, above
        // todayTime but below todayTime plus one day, which gives "Yesterday". A target earlier
        // than the start of yesterday but no more than six days before today's midnight gives the
        // weekday name, and anything older gives M/dd/yy.
        if (dateTime > todayTime + 518400000L) {
            return formatDate(date, "M/dd/yy");
        } else if (dateTime > todayTime + 86400000L) {
            return formatDate(date, "EEEE");
        } else if (dateTime > todayTime) {
            return "Yesterday";
        } else {
            return formatDate(date, "h:mm a");
        }
    }

    /**
     * date must be non-null. The pattern uses the US locale, so month and weekday names come out
     * in English.
     */
    public static String formatDate(final Date date, final String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date.getTime());
    }

    public static Calendar getCalendar(final Date date) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar;
    }

    public static long getCurrentTimeMillis() {
        long time = System.currentTimeMillis();
        final TimeZone timeZone = TimeZone.getTimeZone("America/Los_Angeles");
        timeZone.getOffset(time);
        return time;
    }

    /**
     * Takes seconds: minutes get at least two digits and seconds exactly two, so 125 gives "02:05"
     * and 6000 gives "100:00".
     */
    public static String formatDuration(long duration){
        String result = null;

        final DecimalFormat pattern1 = new DecimalFormat("#00");
        final DecimalFormat pattern2 = new DecimalFormat("00");
        final String minutes = pattern1.format(duration / 60);
        final String seconds = pattern2.format(duration % 60);

        result = minutes + ":" + seconds;

        return result;
    }

    public static void showHtmlDialog(Context context, String title, String message) {
        // Any exception while building or showing the dialog is printed and swallowed, so a
        // missing view or an unusable context does not reach the caller.
        try {
            final Dialog dialog = new Dialog(context);
            // The no-title feature must be requested before setContentView; the layout supplies
            // its own heading view.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog);

            TextView textViewTitle = (TextView) dialog.findViewById(R.id.heading_text_dialog);
            textViewTitle.setText(title);

            TextView textViewMessage = (TextView) dialog.findViewById(R.id.message_text_dialog);
            textViewMessage.setText(Html.fromHtml(message));
            // LinkMovementMethod makes links in the HTML message clickable.
            textViewMessage.setMovementMethod(LinkMovementMethod.getInstance());

            Button okButton = (Button) dialog.findViewById(R.id.button_dialog);
            okButton.setOnClickListener(new DialogDismissListener(dialog));

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean checkNetworkAvailable(Context context) {
        // When there is no network, shows a long toast with the no-network message and returns
        // false, so callers can stop on false.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Resources res = context.getResources();
            AppUtils.showToast(context, res.getString(R.string.error_no_network_available), true);
            return false;
        }

        return true;
    }

    public static void showToast(Context context, String message, boolean longDuration) {
        showCustomToast(context, message, longDuration);
    }

    public static void showToastWithTitle(Context context, String title, String message, boolean longDuration) {
        showCustomTitleToast(context, title, message, longDuration);
    }

    private static void showCustomTitleToast(final Context context, final String title, final String message,
                                             boolean longDuration) {
        // A null context or message shows nothing; a null title leaves the title view empty.
        if (context != null && message != null) {
            final View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.toast_custom_title, null);

            final TextView tvMessage = (TextView) layout.findViewById(R.id.text_toast_custom_title);
            tvMessage.setText(message);

            final TextView tvTitle = (TextView) layout.findViewById(R.id.title_toast_custom_title);
            tvTitle.setText(title);

            Toast toast = new Toast(context);
            toast.setView(layout);
            toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    private static void showCustomToast(final Context context, final String message, boolean longDuration) {
        if (context != null && message != null) {
            final View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.toast_custom, null);

            final TextView tvMessage = (TextView) layout.findViewById(R.id.text_toast_custom);
            tvMessage.setText(message);

            Toast toast = new Toast(context);
            toast.setView(layout);
            toast.setDuration(longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Can be called from a background thread: ShowDialogRunnable builds the dialog later on the
     * main thread, so this returns before the dialog appears.
     */
    public static void showHtmlDialogOnUiThread(final Context context, final String message) {
        // get the Main (UI) thread
        Looper mainLooper = Looper.getMainLooper();
        // create a Handler
        Handler handler = new Handler(mainLooper);
        // execute a runnable on the Handler associated with the main thread
        handler.post(new ShowDialogRunnable(context, message));
    }

    public static String buildQueryString(List<NameValuePair> params) throws UnsupportedEncodingException {
        boolean first = true;
        StringBuilder urlBuilder = new StringBuilder();
        // Example: the pairs a=1, b=null and c="x y" give "a=1&c=x+y", and an empty list gives an
        // empty string. first tracks whether any pair has been written, so "&" goes only between
        // written pairs.
        for (NameValuePair param : params) {
            String name = param.getName();
            String value = param.getValue();

            // skip incomplete pairs
            if (name == null || value == null) {
                continue;
            }

            if (!first) {
                urlBuilder.append("&");
            } else {
                first = false;
            }

            urlBuilder.append(URLEncoder.encode(name, "UTF-8"));
            urlBuilder.append("=");
            urlBuilder.append(URLEncoder.encode(value, "UTF-8"));
        }
        return urlBuilder.toString();
    }

    /**
     * xmppJid must not be null. An id without "@" gets the default messaging domain, and one with
     * "@" is returned as is.
     */
    public static String appendDefaultDomain(String xmppJid) {
        if (!xmppJid.contains("@")) {
            return xmppJid + "@messaging.example";
        }
        return xmppJid;
    }

    public static void noOp(Context context) {
    }

    /**
     * Takes the text after the first "sip:" up to the first "@": "sip:1234@host" gives "1234", a
     * value ending in "sip:" gives an empty string, and null or no "sip:" gives null.
     */
    public static String extractSipUser(final String xmppJid) {
        if (xmppJid != null) {
            int sipIndex = xmppJid.indexOf("sip:");

            if (sipIndex >= 0) {
                String[] jidSplit = xmppJid.substring(sipIndex + "sip:".length()).split("@");

                if (jidSplit != null && jidSplit.length > 0) {
                    return jidSplit[0];
                }
            }
        }

        return null;
    }

    public static Intent buildSupportEmailIntent(final Context context) {
        final String supportUserEmailAddress = "support@messaging.example";
        // The subject fills the support subject string with the account name and the application
        // name. The body lists OS model, OS version and app version, and ends with two blank
        // lines.
        final String emailSubject = context.getString(R.string.info_support_email_subject,
                SessionManager.INSTANCE.getAccountName(context),
                context.getString(R.string.application_name));

        final String emailBody =
                context.getString(R.string.info_support_email_body_os_model) + DeviceInfo.getOsModel() + "\n" +
                context.getString(R.string.info_support_email_body_os_version) + DeviceInfo.getOsVersion() + "\n" +
                context.getString(R.string.info_support_email_body_voxox_version) + DeviceInfo.getAppVersion(context) + "\n\n\n";

        Intent sendEmailIntent = new Intent(Intent.ACTION_SEND);
        sendEmailIntent.setType("text/rfc822");
        sendEmailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{supportUserEmailAddress});
        sendEmailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);
        sendEmailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
        return sendEmailIntent;
    }

    public static boolean isKeyguardLocked() {
        // Uses the application instance instead of a passed context, so it needs no caller
        // context; returns true while the keyguard restricts input.
        KeyguardManager keyguardManager = (KeyguardManager) VoxoxApp.getInstance()
                .getSystemService(Context.KEYGUARD_SERVICE);
        return keyguardManager.inKeyguardRestrictedInputMode();
    }
}

/*
 * Formats durations as clock strings and converts between playback positions and percentages. The
 * percentage helpers first cut values to whole seconds.
 */
package com.belrorix.voxox.utils;

/**
 * A tool for time accessing
 */
public final class TimeUtils {

    /**
     * Formats milliseconds as [h:]m:ss.
     */
    public static String formatMillis(long millisec) {
        final int HOUR_FACTOR = 1000 * 60 * 60;
        final int MIN_FACTOR = 1000 * 60;
        final int SEC_FACTOR = 1000;

        // Example: 3,725,000 ms gives 1 hour with 125,000 ms left, then 2 minutes with 5,000 ms
        // left, then 5 seconds, so the result is "1:2:05".
        int hours = (int) (millisec / HOUR_FACTOR);
        millisec = millisec % HOUR_FACTOR;
        int minutes = (int) millisec / MIN_FACTOR;
        millisec = millisec % MIN_FACTOR;
        int seconds = (int) millisec / SEC_FACTOR;

        StringBuilder strTime = new StringBuilder();
        if (hours > 0) {
            strTime.append(hours).append(":");
        }
        // Only seconds are zero-padded; minutes are not, even after an hour part.
        strTime.append(minutes).append(":").append(seconds < 10 ? "0" + seconds : "" + seconds);

        return strTime.toString();
    }

    /**
     * Formats seconds as [h:]m:ss.
     */
    public static String formatSeconds(long sec) {
        // Example: 3,600 s gives "1:0:00", and 65 s gives "1:05" with no hour part.
        int hours = (int) (sec / 3600);
        sec = sec % 3600;
        int minutes = (int) sec / 60;
        sec = sec % 60;
        int seconds = (int) sec;

        StringBuilder strTime = new StringBuilder();
        if (hours > 0) {
            strTime.append(hours).append(":");
        }
        strTime.append(minutes).append(":").append(seconds < 10 ? "0" + seconds : "" + seconds);

        return strTime.toString();
    }


    /**
     * @return 0-100
     */
    public static int getPercentage(long currentPosition, long duration) {
        int percent = 0;
        Double percentD = 0.0;
        // Both values are cut to whole seconds, so 1,999 ms of 4,000 ms becomes 1/4, which gives
        // 25. A duration under 1,000 ms makes the divisor 0, and the double result becomes NaN or
        // Infinity; intValue maps these to 0 or Integer.MAX_VALUE.
        int currentPositionInt = (int) (currentPosition / 1000);
        int durationInt = (int) (duration / 1000);

        percentD = ((double) currentPositionInt / durationInt) * 100;
        percent = percentD.intValue();

        return percent;
    }

    /**
     * Transform percentage to time position
     */
    public static int scaleByPercent(int percent, int duration) {
        int newDuration = 0;

        // Example: 50% of 125,500 ms becomes 125 s, then 62.5 truncated to 62, then 62,000 ms.
        int durationInt = duration / 1000;
        newDuration = (int) (durationInt * ((double) percent / 100));
        newDuration *= 1000;

        return newDuration;
    }

}

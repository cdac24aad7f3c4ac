package apli.tv.yabadoo.classes;

import android.app.Activity;
import android.text.format.DateUtils;

/**
 * How long ago a time was, in the device language, e.g. "5 minutes ago".
 */
public class TimeFormatter {

    public static String format(Activity activity, long timeMs) {
        return DateUtils.getRelativeTimeSpanString(timeMs, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static String formatTime(Activity activity, long timeMs) {
        return format(activity, timeMs);
    }
}

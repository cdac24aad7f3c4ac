package helpers;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.SplashScreenActivity;

/**
 * Keeps the unread-notification badge of the launcher icon equal to the count stored under
 * NotificationCountKey; the screens call it right after they change that count. restartApp also
 * starts the app again.
 */
public class ActivityHelper {

    /** Sets the launcher badge, through the badge broadcast the launchers that show counts read. */
    public static void setBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launcher != null && launcher.getComponent() != null)
            intent.putExtra("badge_count_class_name", launcher.getComponent().getClassName());
        context.sendBroadcast(intent);
    }

    public static void clearBadge(Context context) {
        setBadgeCount(context, 0);
    }

    /** Shows the stored count on the badge ("" counts as 0). */
    public static void updateNotificationBadge(Activity activity) {
        String count = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE).getString(AppConfig.NotificationCountKey, "");
        try {
            setBadgeCount(activity, count.equals("") ? 0 : Integer.parseInt(count));
        } catch (NumberFormatException e) {
            clearBadge(activity);
        }
    }

    public static void setup(Activity activity) {
        updateNotificationBadge(activity);
    }

    public static void refreshNotifications(Activity activity) {
        updateNotificationBadge(activity);
    }

    public static void refreshNotificationCount(Activity activity) {
        updateNotificationBadge(activity);
    }

    /** Updates the badge, then starts the app again from the splash screen in a new, cleared task. */
    public static void restartApp(Activity activity) {
        updateNotificationBadge(activity);
        Intent intent = new Intent(activity, SplashScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** Removes the app's notifications from the status bar, and updates the badge. */
    public static void dismissNotification(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancelAll();
        updateNotificationBadge(activity);
    }
}

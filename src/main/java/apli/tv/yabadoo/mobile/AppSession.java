package apli.tv.yabadoo.mobile;

import android.app.ActivityManager;

/**
 * Whether the app is in front of the user, read from the importance the system gives its process.
 */
public class AppSession {

    static final AppSession INSTANCE = new AppSession();

    public static AppSession getInstance() {
        return INSTANCE;
    }

    /** True while one of the app's screens is shown. */
    public boolean isActive() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    /** True when a notification arrives while no screen of the app is shown. */
    public boolean isNotificationBackground() {
        return !isActive();
    }
}

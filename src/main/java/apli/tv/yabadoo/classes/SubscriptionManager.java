package apli.tv.yabadoo.classes;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import apli.tv.yabadoo.database.OwnedContentDao;

/**
 * The user's state as the device knows it: signed in, owning content, sound muted; and the
 * active network.
 */
public class SubscriptionManager {

    Context context;

    public SubscriptionManager(Context context) {
        this.context = context;
    }

    /** Whether a signed-in user is stored (an auth token). */
    public Boolean checkLogin(Activity activity) {
        return !activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE).getString("auth", "").equals("");
    }

    /** Whether the user owns any bundle, service or package, as the last sync stored it. */
    public Boolean checkSubscription(Activity activity) {
        OwnedContentDao ownedContentDao = new OwnedContentDao(activity);
        ownedContentDao.open();
        boolean owned = ownedContentDao.getAll().size() > 0;
        ownedContentDao.close();
        return owned;
    }

    public Boolean checkPurchase(Activity activity) {
        return checkSubscription(activity);
    }

    /** Whether the media volume is turned all the way down. */
    public Boolean isMuted(Activity activity) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        return getNetworkInfo(context);
    }
}

package apli.tv.yabadoo.playback;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import apli.tv.yabadoo.mobile.Chromcast.ExpandedControlsActivity;

/**
 * Cast: no receiver can be had here, so this checks what the framework starts from: the options
 * provider the manifest names, and the options it builds (default receiver, notification and
 * expanded controls). The players' session listeners are exercised by nothing here; every player
 * test runs without a device (Play services absent, so no Cast button).
 */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

    @Test
    public void theManifestsProviderBuildsTheCastOptions() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
        String provider = info.metaData.getString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME");
        CastOptions options = ((OptionsProvider) Class.forName(provider).getDeclaredConstructor().newInstance()).getCastOptions(app);
        assertEquals("CC1AD845", options.getReceiverApplicationId());
        assertEquals(ExpandedControlsActivity.class.getName(), options.getCastMediaOptions().getExpandedControllerActivityClassName());
        assertEquals(ExpandedControlsActivity.class.getName(), options.getCastMediaOptions().getNotificationOptions().getTargetActivityClassName());
        assertEquals(2, options.getCastMediaOptions().getNotificationOptions().getActions().size());
        assertEquals("[0, 1]", Arrays.toString(options.getCastMediaOptions().getNotificationOptions().getCompatActionIndices()));
    }
}

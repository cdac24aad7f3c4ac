/*
 * Launches by hand the screens no app path opens: the privacy policy, the support activity and
 * fragment, and the service policies. It checks that each one loads its page or moves on. The
 * loaded helper reads the last URL that Robolectric's WebView shadow recorded, which checks page
 * loads without a network. The second test registers a camera app and drives the support page's
 * file chooser from start to end. It runs from the chooser intent through to the Uri handed back
 * to the page's callback.
 */
package apli.tv.yabadoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.PrivacyPolicyActivity;
import apli.tv.yabadoo.mobile.RegistrationActivity;
import apli.tv.yabadoo.mobile.ServicePoliciesActivity;
import apli.tv.yabadoo.mobile.SupportActivity;
import apli.tv.yabadoo.mobile.support.SupportFragment;

/** Screens that nothing in the app starts any more: each opens when started. */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

    /**
     * Finds R.id.webview under root and returns the URL last loaded into it.
     */
    static String loaded(android.app.Activity screen, android.view.View root) {
        return shadowOf((WebView) root.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void privacyPolicySupportAndServicePoliciesOpen() {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        SharedPreferences prefs = main.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

        PrivacyPolicyActivity privacy = host.launch(PrivacyPolicyActivity.class);
        // After each check the screen is finished and the test waits for MainActivity, so every
        // launch starts from the same top screen.
        assertEquals(AppConfig.PrivacyPolicyUrl, loaded(privacy, privacy.getWindow().getDecorView()));
        privacy.finish();
        host.runUntil(MainActivity.class, Journeys.WAIT);

        SupportActivity support = host.launch(SupportActivity.class);
        // Support pages load the link stored under SupportLinkKey. The "-" default makes a missing
        // key show up as a mismatch.
        assertEquals(prefs.getString(AppConfig.SupportLinkKey, "-"), loaded(support, support.getWindow().getDecorView()));
        support.finish();
        host.runUntil(MainActivity.class, Journeys.WAIT);

        // the support page, as MainActivity shows a page
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new SupportFragment()).commit();
        host.run(300, Journeys.WAIT);
        assertEquals(prefs.getString(AppConfig.SupportLinkKey, "-"),
                loaded(main, main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView()));

        ServicePoliciesActivity policies = host.launch(ServicePoliciesActivity.class);
        // Agreeing stores "1" under PermissionPolicyKey and moves on to RegistrationActivity.
        Journeys.tap(host, policies.findViewById(R.id.agree));
        assertEquals("1", prefs.getString(AppConfig.PermissionPolicyKey, ""));
        host.runUntil(RegistrationActivity.class, Journeys.WAIT);
    }

    @Test
    public void supportPagesCameraPhotoReachesThePage() throws Exception {
        Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // a camera app is installed
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // A resolver is registered for ACTION_IMAGE_CAPTURE so the app can find a camera app; the
        // chooser then carries the camera intent read below.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new SupportFragment()).commit();
        host.run(300, Journeys.WAIT);
        WebView web = main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView().findViewById(R.id.webview);

        // the page's file field asks for a picture; the camera takes one and answers with an empty intent
        List<Uri[]> given = new ArrayList<>();
        // The page's file request is made by calling the WebChromeClient directly. given::add
        // serves as the value callback and collects each Uri array the page would receive.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, given::add, null);
        host.run(300, Journeys.WAIT);
        Parcelable[] offered = host.outside().get(host.outside().size() - 1).getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Uri output = ((Intent) offered[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A few bytes are written where EXTRA_OUTPUT points, as a camera app would do, so the file
        // exists when the result arrives.
        try (FileOutputStream photo = new FileOutputStream(new File(output.getPath()))) {
            photo.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // An empty result intent is what a camera returns after writing to EXTRA_OUTPUT. The app
        // must then hand the page the output file's Uri once, as a one-element array.
        host.answer(Activity.RESULT_OK, new Intent());
        assertEquals(1, given.size());
        assertNotNull(given.get(0));
        assertEquals(1, given.get(0).length);
        assertEquals(output.getPath(), given.get(0)[0].getPath());
    }
}

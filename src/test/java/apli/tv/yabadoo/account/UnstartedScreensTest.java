package apli.tv.yabadoo.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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

/** Screens that nothing in the app starts any more: each opens when started (issue 15). */
@RunWith(RobolectricTestRunner.class)
public class UnstartedScreensTest {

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
        assertEquals(AppConfig.PrivacyPolicyUrl, loaded(privacy, privacy.getWindow().getDecorView()));
        privacy.finish();
        host.runUntil(MainActivity.class, Journeys.WAIT);

        SupportActivity support = host.launch(SupportActivity.class);
        assertEquals(prefs.getString(AppConfig.SupportLinkKey, "-"), loaded(support, support.getWindow().getDecorView()));
        support.finish();
        host.runUntil(MainActivity.class, Journeys.WAIT);

        // the support page, as MainActivity shows a page
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new SupportFragment()).commit();
        host.run(300, Journeys.WAIT);
        assertEquals(prefs.getString(AppConfig.SupportLinkKey, "-"),
                loaded(main, main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView()));

        ServicePoliciesActivity policies = host.launch(ServicePoliciesActivity.class);
        Journeys.tap(host, policies.findViewById(R.id.agree));
        assertEquals("1", prefs.getString(AppConfig.PermissionPolicyKey, ""));
        host.runUntil(RegistrationActivity.class, Journeys.WAIT);
    }
}

/*
 * Drives LinkDeviceActivity through AppHost on top of a first-run main screen and checks two
 * paths: entering another account's link code, and sharing this account's own code. Each test
 * builds a fresh Backend with Journeys.backend() before creating AppHost. Journeys.firstRun runs
 * before the link screen is launched, so a registered user and main screen sit beneath it. The
 * test reads the ADA user's devices and link_code straight from the Backend, both to fill in the
 * input and to check the effect.
 */
package apli.tv.yabadoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.LinkDeviceActivity;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.SplashScreenActivity;
import standin.backend.Backend;

/** LinkDeviceActivity (nothing in the app starts it; the test opens it over the main screen). */
@RunWith(RobolectricTestRunner.class)
public class LinkDeviceTest {

    @Test
    public void linksThisDeviceToAnotherAccountWithItsCode() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host, "237650000077");
        LinkDeviceActivity link = host.launch(LinkDeviceActivity.class);
        EditText code = link.findViewById(R.id.code);
        // A wrong code comes first. The confirm tap must show the error dialog and empty the
        // field, and that dialog is dismissed before the real code is entered.
        code.setText("0000");
        Journeys.tap(host, link.findViewById(R.id.confirm));
        assertEquals(link.getString(R.string.Error_title),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        assertEquals("", code.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // The device count is taken before linking, so the final check can demand exactly one new
        // device: 2 before means 3 after.
        int adaDevices = backend.user(Journeys.ADA).getJSONArray("devices").length();
        // The real code is read from the Backend's record for ADA rather than written in, so the
        // test follows whatever the Backend holds.
        code.setText(backend.user(Journeys.ADA).getString("link_code"));
        Journeys.tap(host, link.findViewById(R.id.confirm));
        // A correct code restarts through the splash screen. The stored user can change after
        // MainActivity appears, so the preference gets a runUntil of its own.
        assertTrue(host.shown().contains("Activity SplashScreenActivity"));
        host.runUntil(MainActivity.class, Journeys.WAIT);
        assertTrue(host.runUntil(() -> "ada".equals(main.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE)
                .getString("user", "")), Journeys.WAIT));
        assertEquals(adaDevices + 1, backend.user(Journeys.ADA).getJSONArray("devices").length());
    }

    @Test
    public void sharesThisAccountsLinkCode() {
        Journeys.backend();
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        LinkDeviceActivity link = host.launch(LinkDeviceActivity.class);
        // The label joins the R.string.code text, a space and the account's code, which is 4321
        // here.
        assertEquals(link.getString(R.string.code) + " 4321", ((TextView) link.findViewById(R.id.codenumber)).getText().toString());
        Journeys.tap(host, link.findViewById(R.id.share));
        // The share tap leaves the app, so the chooser is the last intent AppHost recorded in
        // outside(). The code itself travels as EXTRA_TEXT of the wrapped intent.
        Intent chooser = host.outside().get(host.outside().size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("4321", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }
}

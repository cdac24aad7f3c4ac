/*
 * Puts ProfileFragment straight into MainActivity's container and checks the account name, id and
 * zero balance it displays. It then follows the recharge button to NumPadActivity and submits a
 * prepaid card number that billing refuses. The checks read both the screens and the Backend
 * record, so a refused card must leave the balance at 0 on both sides.
 */
package apli.tv.yabadoo.account;

import static apli.tv.yabadoo.Journeys.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.NumPadActivity;
import apli.tv.yabadoo.mobile.profile.ProfileFragment;
import standin.backend.Backend;

/**
 * ProfileFragment, a page of MainActivity that no drawer row shows any more (the test shows it as
 * selectPage shows a page), and NumPadActivity, its recharge screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfilePageTest {

    @Test
    public void showsBalanceAndAccountAndAPrepaidCardIsRefusedUnpaid() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // commit is asynchronous, so host.run lets the transaction finish and the page load its
        // account data before the views are read.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new ProfileFragment()).commit();
        host.run(500, Journeys.WAIT);
        View page = main.getSupportFragmentManager().findFragmentById(R.id.container_body).getView();
        assertEquals("ada", text(page, R.id.account_number1));
        // The id field has a leading space before the account number, and the expected text keeps
        // it.
        assertEquals(" " + Journeys.ADA, text(page, R.id.uudi1));
        assertEquals(main.getString(R.string.userbalance) + " 0", text(page, R.id.userbalance));

        Journeys.tap(host, page.findViewById(R.id.rechargebutton));
        NumPadActivity numPad = host.runUntil(NumPadActivity.class, Journeys.WAIT);
        ((EditText) numPad.findViewById(R.id.rechargenumber)).setText("111122223333");
        Journeys.tap(host, numPad.findViewById(R.id.confirmedd));
        // The last Backend call must be the prepaid-card endpoint. This proves the confirm tap
        // sent the number rather than stopping inside the app.
        assertTrue(backend.calls.get(backend.calls.size() - 1).startsWith(AppConfig.PrepaidCardEndpointPath));
        // billing refuses it (400): the refusal's dialog, the screen stays with the field emptied, the balance too
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Failed", text(dialog, R.id.dialog_title));
        assertEquals("This card brings no balance", text(dialog, R.id.dialog_message));
        // After a refusal, NumPadActivity stays on top with its field emptied so another number
        // can be typed.
        assertEquals(numPad, host.current());
        assertEquals("", ((EditText) numPad.findViewById(R.id.rechargenumber)).getText().toString());
        assertEquals(0, backend.user(Journeys.ADA).getInt("balance"));
    }
}

/*
 * Checks the pop-up path of the main screen: a notification marked as a gift pop-up and created
 * now must appear as a dialog once MainActivity resumes. Confirming it must open the bundle screen
 * with the notification's ids, count a click and mark it read on the server. After the bundle
 * screen finishes and the main screen resumes again, the same heading must not show. popup()
 * matches dialogs by the text of their heading view.
 */
package apli.tv.yabadoo.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import standin.backend.Backend;

/** The pop-up notifications of the main screen: on resume, and as a push arrives. */
@RunWith(RobolectricTestRunner.class)
public class MainPopupsTest {

    /** The pop-up showing now with this heading, or null. */
    static Dialog popup(String heading) {
        // Robolectric lists the dialogs shown so far in the test, not only the open ones, so
        // isShowing() is what excludes earlier, dismissed pop-ups.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs built from another layout have no such view and are skipped.
            TextView title = dialog.findViewById(R.id.icon_type_description);
            if (dialog.isShowing() && title != null && title.getText().toString().equals(heading)) return dialog;
        }
        return null;
    }

    @Test
    public void todaysPopupShowsOnResumeAndOpensItsContentOnce() throws Exception {
        Backend backend = Journeys.backend();
        // The created time is now in UTC, written in the same pattern as the fixed date
        // notification() puts by default; is_popup and is_gift override its "0" defaults.
        String today = LocalDateTime.now(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        backend.user(Journeys.ADA).getJSONArray("notifications").put(NotificationActivityTest.notification("50", "Bouquet week", "Bundle", "11", "")
                .put("is_popup", "1").put("is_gift", "1").put("created", today));
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        // Opening the list and pressing back makes MainActivity resume, which is when this test
        // expects the pop-up.
        NotificationActivityTest.open(host, main).onBackPressed();
        host.runUntil(MainActivity.class, Journeys.WAIT);
        host.run(300, Journeys.WAIT);
        Dialog dialog = popup("Bouquet week");
        assertTrue(dialog != null);
        Journeys.tap(host, dialog.findViewById(R.id.confirmed));
        ShopBundlesDetailsActivity bundle = host.runUntil(ShopBundlesDetailsActivity.class, Journeys.WAIT);
        assertEquals("11", bundle.getIntent().getStringExtra("bundleid"));
        assertEquals("50", bundle.getIntent().getStringExtra("notify_id"));
        // The click reaches the server asynchronously, so is_read is checked only after clicks is
        // above zero.
        host.runUntil(() -> NotificationActivityTest.onServer(backend, "50").optInt("clicks") > 0, Journeys.WAIT);
        assertEquals("1", NotificationActivityTest.onServer(backend, "50").getString("is_read"));
        // back on the main screen, the pop-up that was opened does not come again
        bundle.finish();
        host.runUntil(MainActivity.class, Journeys.WAIT);
        host.run(300, Journeys.WAIT);
        assertEquals(null, popup("Bouquet week"));
    }
}

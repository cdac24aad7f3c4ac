/*
 * Opens My content through MainActivity's drawer row 1 and checks the single owned channel and the
 * refusal of its auto-renew switch. The test buys a service while the Backend's paid flag is on,
 * then turns the flag off so the later renew request is refused. The shown helper searches the
 * view tree depth-first for the first visible view with an id. It is needed because the rows of an
 * expandable list inflate the same layout, so ids repeat and only visible copies count.
 */
package apli.tv.yabadoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.mycontent.MyContentFragment;
import standin.backend.Backend;

/** My content from the drawer's row 1: owned content and its auto-renew switch. */
@RunWith(RobolectricTestRunner.class)
public class MyContentTest {

    /** The first view in the tree with this id that is shown. */
    static View shown(View view, int id) {
        // A view matches only if isShown, meaning it and all its ancestors are visible, so hidden
        // copies of the id are skipped. The check runs before the search descends, so a matching
        // parent wins over its children.
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // The search walks the children in order and returns the first shown match at once. It
            // returns null when nothing in the subtree matches, including a leaf that doesn't.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void ownedChannelIsListedAndItsRenewalStaysOffUnpaid() throws Exception {
        Backend backend = Journeys.backend();
        backend.paid = true; // Ada bought Yaba Sport for a week earlier
        // The order goes through Account.order while paid is true, so it is accepted. The
        // parameters name the service, the balance and the duration in hours.
        Account.order(backend, "service_id=102&balance=100&duration=168");
        // paid goes back to false so that the app's renew request is refused.
        backend.paid = false;
        JSONObject order = backend.user(Journeys.ADA).getJSONArray("orders").getJSONObject(0);
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        main.onDrawerItemSelected(null, 1);
        // This gives the drawer's fragment transaction and the content request time to finish
        // before the page is read.
        host.run(300, Journeys.WAIT);
        View page = ((MyContentFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).getView();
        ExpandableListView list = page.findViewById(R.id.expandableListView1);
        // The test waits until a switch is visible, which needs the list's data loaded. Only then
        // do the group count and header mean anything.
        assertTrue(host.runUntil(() -> shown(list, R.id.switch1) != null, Journeys.WAIT));
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(main.getString(R.string.channel), ((TextView) shown(list, R.id.lblListHeader)).getText().toString());

        SwitchCompat renew = (SwitchCompat) shown(list, R.id.switch1);
        assertTrue(!renew.isChecked());
        Account.toggle(host, renew);
        // The renew request must carry the order id read from the Backend before the app ran.
        // is_renew stays "0" because the request was refused.
        assertTrue(backend.calls.get(backend.calls.size() - 1).contains("order_id=" + order.getString("orderid")));
        assertEquals("0", backend.user(Journeys.ADA).getJSONArray("orders").getJSONObject(0).getString("is_renew"));
        // refused unpaid (400): the renew-error dialog, and the switch goes back off
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(main.getString(R.string.autorenew_title_error), Journeys.text(dialog, R.id.dialog_title));
        assertEquals(main.getString(R.string.autorenew_subtitle_error), Journeys.text(dialog, R.id.dialog_message));
        assertTrue(!((SwitchCompat) shown(list, R.id.switch1)).isChecked());
    }
}

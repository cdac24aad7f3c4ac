/*
 * One test drives the feedback page from drawer row 5. Submitting it empty shows an "uh oh" dialog
 * asking for fields. After that dialog is dismissed, a rating is chosen and text is typed. The
 * test then checks the request recorded by the backend and the success dialog, whose confirmation
 * leaves the home page showing. The other test runs `FeedbackTask` directly, with no screen, to
 * check that the contact form's name, email and message are posted.
 */
package apli.tv.yabadoo.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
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
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.feedback.FeedbackFragment;
import apli.tv.yabadoo.mobile.home.HomeFragment;
import apli.tv.yabadoo.servercalls.FeedbackTask;
import standin.backend.Backend;

/** FeedbackFragment from the drawer's Feedback row. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void sendingNothingAsksForARatingOrTextThenTheRatingAndTextAreSent() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        MainActivity main = Journeys.firstRun(host);
        main.onDrawerItemSelected(null, 5);
        host.run(300, Journeys.WAIT);
        View page = ((FeedbackFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).getView();
        // With no rating and no text, submitting shows an error dialog instead of sending.
        Journeys.tap(host, page.findViewById(R.id.submit));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.uh_oh), text(dialog, R.id.icon_type_description));
        assertEquals(main.getString(R.string.fill_feilds), text(dialog, R.id.name));
        Journeys.tap(host, dialog.findViewById(R.id.confirmed));

        // Choosing the `awsome` option is what sends `rating=3`.
        Account.toggle(host, page.findViewById(R.id.awsome));
        ((EditText) page.findViewById(R.id.feedback_title)).setText("Great films");
        Journeys.tap(host, page.findViewById(R.id.submit));
        // `backend.calls` records each request; the last one is this submission's path and form.
        String sent = backend.calls.get(backend.calls.size() - 1);
        assertTrue(sent, sent.startsWith(AppConfig.FeedbackEndpointPath) && sent.contains("rating=3") && sent.contains("feedback=Great films"));
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.feedback_title), text(dialog, R.id.icon_type_description));
        Journeys.tap(host, dialog.findViewById(R.id.confirmed));
        // Confirming the success dialog replaces the feedback page with the home page.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof HomeFragment);
    }

    @Test
    public void theContactFormPostsItsFields() throws Exception {
        Backend backend = Journeys.backend();
        MainActivity main = Journeys.firstRun(new AppHost());
        // `call()` runs the task on the test's thread with a callback that ignores the result, so
        // the check reads only what reached the backend.
        new FeedbackTask(main, (tag, code, response) -> { }, "Ada", "ada@example.com", "Great films").call();
        String sent = backend.calls.get(backend.calls.size() - 1);
        assertTrue(sent, sent.startsWith(AppConfig.FeedbackEndpointPath) && sent.contains("name=Ada") && sent.contains("email=ada@example.com") && sent.contains("message=Great films"));
    }
}

/*
 * Checks the search screen against the backend's catalogue. open reaches it through MainActivity's
 * toolbar, search types a query and taps the button, and sections reads the visible result rows as
 * a title followed by its cell names, joined by "|". Screens that a tap would start are kept back
 * by host.hold, so tapCell reads their intent from host.held(). The backend's call log is the
 * other witness: searches counts the requests sent to the search endpoint and last returns the
 * newest, so a test can prove whether a query was sent.
 */
package apli.tv.yabadoo.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.DisplayServicesCategories;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.SearchNewActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import standin.backend.Backend;

/** The search screen, reached from MainActivity's toolbar, against the stand-in's catalogue. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1800dp")
public class SearchTest {

    @Test
    public void textSearchGroupsTheResultsAndEachKindOpensItsScreen() throws Exception {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        // the details screens have their own tests: here, which one is started and with what
        host.hold = intent -> List.of(ShopVODDetailsActivity.class.getName(), DisplayVODServiceDetails.class.getName(),
                ShopServicesDetailsActivity.class.getName(), DisplayServicesCategories.class.getName(),
                ShopBundlesDetailsActivity.class.getName()).contains(intent.getComponent().getClassName());
        // The welcome image shows only until the first search; once results arrive it is hidden
        // and the name header shows instead.
        SearchNewActivity search = open(host, Journeys.firstRun(host));
        assertTrue(search.findViewById(R.id.ivy_welcome_image).isShown());
        search(host, search, "the");
        // In both queries of this test the sections follow the order movie, series, clip, channel,
        // bundles, and a kind with no match, bundles here, gets no section at all.
        assertEquals(List.of(search.getString(R.string.movie) + "|The Long Road|Night Train",
                search.getString(R.string.series) + "|River Town", search.getString(R.string.clip) + "|Open Mic",
                search.getString(R.string.channel) + "|Yaba News|Yaba Kids"), sections(search));
        assertFalse(search.findViewById(R.id.ivy_welcome_image).isShown());
        assertTrue(search.findViewById(R.id.name).isShown());
        assertEquals("Ivy", ((TextView) search.findViewById(R.id.name)).getText().toString());
        // The search is logged in the user's behaviour array: the newest entry's action and
        // description, joined by a space, must read "5 the", where the description is the query.
        JSONArray events = backend.user(Journeys.ADA).getJSONArray("behaviour");
        assertEquals("5 the", events.getJSONObject(events.length() - 1).getString("action") + " "
                + events.getJSONObject(events.length() - 1).getString("description"));

        // Section 0, cell 1 is Night Train: its intent carries service 202, video 2021 and a
        // fromSearchMovies extra whose value is its own key.
        Intent film = tapCell(host, search, 0, 1, ShopVODDetailsActivity.class);
        assertEquals("202 2021 fromSearchMovies", film.getStringExtra("serviceid") + " " + film.getStringExtra("videoid")
                + " " + film.getStringExtra("fromSearchMovies"));
        // Series and channel cells open different screens: River Town in section 1 opens the VOD
        // service's details with 301, and Yaba News in section 3 opens the shop details with 101.
        assertEquals("301", tapCell(host, search, 1, 0, DisplayVODServiceDetails.class).getStringExtra("serviceid"));
        assertEquals("101", tapCell(host, search, 3, 0, ShopServicesDetailsActivity.class).getStringExtra("serviceid"));

        // A second search on the same screen replaces every section instead of adding to them.
        search(host, search, "and");
        assertEquals(List.of(search.getString(R.string.clip) + "|Comedy Club",
                search.getString(R.string.channel) + "|Yaba Sport|Yaba FM",
                search.getString(R.string.bundles) + "|Bouquet Basic|Cinema Pack"), sections(search));
        // Comedy Club opens the child-service screen with 600, and the bundle's second cell,
        // Cinema Pack, passes a bundleid of 12 instead of a serviceid.
        assertEquals("600", tapCell(host, search, 0, 0, DisplayServicesCategories.class).getStringExtra("serviceid"));
        assertEquals("12", tapCell(host, search, 2, 1, ShopBundlesDetailsActivity.class).getStringExtra("bundleid"));
    }

    /**
     * Tags toggle kinds over the current results and resend the query, while a query of one or two
     * characters sends nothing by any route.
     */
    @Test
    public void tagsNarrowTheResultsAndShortQueriesSendNothing() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        SearchNewActivity search = open(host, Journeys.firstRun(host));
        search(host, search, "the");
        LinearLayout tags = search.findViewById(R.id.gallery);
        assertEquals("Movies Series Live Clips Bundles", labels(tags));
        String movies = search.getString(R.string.movie) + "|The Long Road|Night Train";
        String channels = search.getString(R.string.channel) + "|Yaba News|Yaba Kids";
        Journeys.tap(host, tags.getChildAt(2));
        assertEquals(List.of(channels), sections(search));
        // Adding Movies puts its section back ahead of channels, so the section order does not
        // follow the order in which the tags were tapped.
        Journeys.tap(host, tags.getChildAt(0));
        assertEquals(List.of(movies, channels), sections(search));
        // A second tap clears a selected tag, and the request it triggers names that tag with
        // is_clicked "0".
        Journeys.tap(host, tags.getChildAt(2));
        assertEquals(List.of(movies), sections(search));
        assertTrue(last(backend).contains("\"label\":\"Live\",\"is_clicked\":\"0\""));
        // an empty query with a tag: the whole of the tagged groups
        EditText field = search.findViewById(R.id.search_editText);
        field.setText("");
        assertTrue(search.findViewById(R.id.search_button).isEnabled());
        // With an empty query, selecting Live again lists all four channels, not only the two that
        // matched "the".
        Journeys.tap(host, tags.getChildAt(2));
        assertEquals(List.of(movies, search.getString(R.string.channel) + "|Yaba News|Yaba Sport|Yaba Kids|Yaba FM"), sections(search));
        // under three characters: the button is off, and neither the keyboard's search nor a tag sends anything
        int sent = searches(backend);
        field.setText("th");
        assertFalse(search.findViewById(R.id.search_button).isEnabled());
        // IME_ACTION_SEARCH stands for the keyboard's search key; neither it nor the Series tag
        // tapped next may change the count taken before the short query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(300, Journeys.WAIT);
        Journeys.tap(host, tags.getChildAt(1));
        assertEquals(sent, searches(backend));
        // three characters: the keyboard's search searches
        field.setText("thr");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(500, Journeys.WAIT);
        assertEquals(List.of(search.getString(R.string.movie) + "|Night Train"), sections(search));
    }

    /**
     * A query with no match hides the list and the tags and shows proposals instead. Only the shop
     * details screen is held, so the VOD details screen really starts and can be finished to see
     * what the search screen does on return.
     */
    @Test
    public void noResultsShowProposalsThatOpenTheirScreen() {
        Backend backend = Journeys.backend();
        AppHost host = new AppHost();
        host.hold = intent -> intent.getComponent().getClassName().equals(ShopServicesDetailsActivity.class.getName());
        SearchNewActivity search = open(host, Journeys.firstRun(host));
        search(host, search, "zzz");
        assertFalse(search.findViewById(R.id.expandableListView).isShown());
        assertFalse(search.findViewById(R.id.gallery).isShown());
        TextView title = search.findViewById(R.id.may_also_like_text);
        assertTrue(title.isShown());
        assertEquals(search.getString(R.string.proposals_for_you), title.getText().toString());
        LinearLayout proposals = search.findViewById(R.id.may_also_like);
        List<String> names = new ArrayList<>();
        // The service names are read in child order, so the expected list also fixes the order:
        // four channels, then two movies, one series and two clips.
        for (int i = 0; i < proposals.getChildCount(); i++) {
            names.add(((TextView) proposals.getChildAt(i).findViewById(R.id.service_name)).getText().toString());
        }
        assertEquals(List.of("Yaba News", "Yaba Sport", "Yaba Kids", "Yaba FM", "The Long Road", "Night Train",
                "River Town", "Funny Clips", "Comedy Club"), names);
        // a channel: the shop details
        Journeys.tap(host, proposals.getChildAt(1));
        Intent held = host.held().get(host.held().size() - 1);
        assertEquals("102 from_favorite", held.getStringExtra("serviceid") + " " + held.getStringExtra("from_favorite"));
        // a VOD service: its details; coming back from it searches again
        int sent = searches(backend);
        Journeys.tap(host, proposals.getChildAt(6));
        DisplayVODServiceDetails details = host.runUntil(DisplayVODServiceDetails.class, Journeys.WAIT);
        assertEquals("301", details.getIntent().getStringExtra("serviceid"));
        details.finish();
        // The wait stops only once the search screen is current again and exactly one more search
        // has been sent; the next line checks that this search repeats the query zzz.
        host.runUntil(() -> host.current() == search && searches(backend) == sent + 1, Journeys.WAIT);
        assertTrue(last(backend).contains("search_query=zzz"));
        // a search with results brings the header and the tags back
        search(host, search, "the");
        assertTrue(search.findViewById(R.id.expandableListView).isShown());
        assertTrue(search.findViewById(R.id.name).isShown());
        assertEquals(5, ((LinearLayout) search.findViewById(R.id.gallery)).getChildCount());
        assertTrue(search.findViewById(R.id.gallery).isShown());
    }

    /** The toolbar's search item of MainActivity. */
    static SearchNewActivity open(AppHost host, MainActivity main) {
        // MainActivity runs for 500 ms before its toolbar's search item is triggered by id; the
        // method then waits until SearchNewActivity is current and returns that instance.
        host.run(500, Journeys.WAIT);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        return host.runUntil(SearchNewActivity.class, Journeys.WAIT);
    }

    /** Types the text and taps the search button. */
    static void search(AppHost host, SearchNewActivity search, String text) {
        EditText field = search.findViewById(R.id.search_editText);
        Journeys.onScreen(field);
        field.setText(text);
        Journeys.tap(host, search.findViewById(R.id.search_button));
        // Callers read the sections right after this 500 ms run, without waiting any further.
        host.run(500, Journeys.WAIT);
    }

    /** The shown sections: each title with its cells' names. */
    static List<String> sections(Activity search) {
        // Only children that the outer RecyclerView has laid out are read, so a section outside
        // the laid-out area would be missing from the result.
        RecyclerView outer = search.findViewById(R.id.expandableListView);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < outer.getChildCount(); i++) {
            TextView title = outer.getChildAt(i).findViewById(R.id.servicename);
            // A laid-out row whose title is not shown is skipped, so a section hidden by a tag is
            // not counted.
            if (!title.isShown()) {
                continue;
            }
            RecyclerView row = outer.getChildAt(i).findViewById(R.id.listview1);
            StringBuilder s = new StringBuilder(title.getText());
            for (int j = 0; j < row.getChildCount(); j++) {
                s.append("|").append(((TextView) row.getChildAt(j).findViewById(R.id.servicename)).getText());
            }
            out.add(s.toString());
        }
        return out;
    }

    /** Taps a cell of a section; returns the intent of the screen started (held by the host). */
    static Intent tapCell(AppHost host, Activity search, int section, int cell, Class<? extends Activity> type) {
        RecyclerView row = ((RecyclerView) search.findViewById(R.id.expandableListView)).getChildAt(section).findViewById(R.id.listview1);
        Journeys.tap(host, row.getChildAt(cell));
        // The tapped cell's screen must have been held; the newest held intent is taken and its
        // class is checked, so a tap that starts another screen fails here.
        Intent intent = host.held().get(host.held().size() - 1);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static String labels(LinearLayout tags) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tags.getChildCount(); i++) {
            s.append(i == 0 ? "" : " ").append(((TextView) tags.getChildAt(i)).getText());
        }
        return s.toString();
    }

    /** How many searches the stand-in has answered. */
    static int searches(Backend backend) {
        // Counts, over a copy of the call log, the calls whose text begins with the search
        // endpoint path.
        return (int) new ArrayList<>(backend.calls).stream().filter(c -> c.startsWith(AppConfig.IvySearchEndpointPath)).count();
    }

    /** The last search request as the stand-in logged it. */
    static String last(Backend backend) {
        List<String> calls = new ArrayList<>(backend.calls);
        // Calls that are not searches are dropped before the newest is taken; if no search was
        // logged, get throws IndexOutOfBoundsException.
        calls.removeIf(c -> !c.startsWith(AppConfig.IvySearchEndpointPath));
        return calls.get(calls.size() - 1);
    }
}

/*
 * Checks track choices on the film player (VideoPlayerEXOActivity) for owned video 2011 of service
 * 201. One test picks a quality in the player's CC menu and reopens it to see the choice held. Two
 * others set the subtitle or bitrate in a settings screen, check the stored preference, then play
 * the film and check which radio button the player's menu shows as checked. openChoices, collect,
 * checked and labelled read those menus as lists of radio buttons.
 */
package apli.tv.yabadoo.playback;

import static apli.tv.yabadoo.Journeys.WAIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.google.android.exoplayer2.ExoPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import apli.tv.yabadoo.AppHost;
import apli.tv.yabadoo.Journeys;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.BitrateSelectionActivity;
import apli.tv.yabadoo.mobile.SubtitleSelectionActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOActivity;
import standin.backend.Backend;

/**
 * The track choices: the captions and quality menu of a player (TrackSelectionDialog), and the
 * subtitle language and video quality chosen in the settings, which a player applies to its track
 * selector. The stand-in's films have two qualities (240p, 720p) and English and French subtitles.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackChoiceTest {

    /** Ada plays the film she owns; returns the player once it is ready. */
    static VideoPlayerEXOActivity playFilm(AppHost host) {
        // Callers must have seeded the video order and run the first-run journey; playFilm only
        // launches and waits.
        VideoPlayerEXOActivity screen = host.launch(VideoPlayerEXOActivity.class, VodPlayerTest.film("201", "2011", "the_long_road"));
        assertTrue(host.runUntil(() -> Playback.state(screen) == ExoPlayer.STATE_READY, WAIT));
        return screen;
    }

    /** The player's track menu (the CC button), then one of its entries: the choices of that kind. */
    static List<RadioButton> openChoices(AppHost host, Activity screen, int entry) {
        // The player view is touched only when the CC button is hidden, to bring the controls up;
        // when they already show, the tap goes straight to the button.
        if (!screen.findViewById(R.id.cc_settings).isShown()) {
            Playback.touch(host, screen.findViewById(R.id.player_view));
        }
        Journeys.tap(host, screen.findViewById(R.id.cc_settings));
        // The entry's tap opens a second dialog, which Playback.dialog then returns as the newest
        // still showing.
        Journeys.tap(host, Playback.dialog().findViewById(entry));
        Dialog choices = Playback.dialog();
        List<RadioButton> buttons = new ArrayList<>();
        collect(choices.findViewById(R.id.root), buttons);
        return buttons;
    }

    /**
     * Walks the view tree depth-first in child order, so the list follows the layout's order; a
     * RadioButton is added without looking inside it.
     */
    static void collect(View view, List<RadioButton> into) {
        if (view instanceof RadioButton) {
            into.add((RadioButton) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * The first checked button in list order, or null when none is checked.
     */
    static RadioButton checked(List<RadioButton> buttons) {
        for (RadioButton button : buttons) {
            if (button.isChecked()) {
                return button;
            }
        }
        return null;
    }

    /**
     * A missing label fails the test with an AssertionError that names it.
     */
    static RadioButton labelled(List<RadioButton> buttons, String label) {
        for (RadioButton button : buttons) {
            if (button.getText().toString().equals(label)) {
                return button;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    @Test
    public void qualityChosenInThePlayerIsApplied() {
        Backend backend = Journeys.backend();
        Playback.ownsVideo(backend, "201", "2011");
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        VideoPlayerEXOActivity screen = playFilm(host);
        List<RadioButton> qualities = openChoices(host, screen, R.id.adaptive_bitrate_enabled);
        // With nothing chosen yet, the quality menu shows the adaptive "auto" entry checked.
        assertEquals(screen.getString(R.string.auto), checked(qualities).getText().toString());
        Journeys.tap(host, labelled(qualities, "426x240, 0.40 Mbps"));
        // The menu is opened afresh, so the checked entry reflects the player's current selection
        // after the tap.
        assertEquals("426x240, 0.40 Mbps", checked(openChoices(host, screen, R.id.adaptive_bitrate_enabled)).getText().toString());
    }

    @Test
    public void subtitleChosenInTheSettingsIsSelectedByThePlayer() {
        Backend backend = Journeys.backend();
        Playback.ownsVideo(backend, "201", "2011");
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        SubtitleSelectionActivity settings = host.launch(SubtitleSelectionActivity.class);
        Journeys.tap(host, settings.findViewById(R.id.french_subtitle_button));
        // The settings screen stores the choice as "french" under AppConfig.SubtitleKey in the
        // app's shared preferences.
        assertEquals("french", prefs(settings).getString(AppConfig.SubtitleKey, ""));
        VideoPlayerEXOActivity screen = playFilm(host);
        List<RadioButton> subtitles = openChoices(host, screen, R.id.buttoncc);
        assertEquals(screen.getString(R.string.french), checked(subtitles).getText().toString());
    }

    @Test
    public void qualityChosenInTheSettingsIsSelectedByThePlayer() {
        Backend backend = Journeys.backend();
        Playback.ownsVideo(backend, "201", "2011");
        AppHost host = new AppHost();
        Journeys.firstRun(host);
        BitrateSelectionActivity settings = host.launch(BitrateSelectionActivity.class);
        Journeys.tap(host, settings.findViewById(R.id.high_bitrate_button));
        // Choosing a bitrate closes the settings screen at once.
        assertTrue(settings.isFinishing());
        assertEquals("high", prefs(settings).getString(AppConfig.BitrateKey, ""));
        VideoPlayerEXOActivity screen = playFilm(host);
        List<RadioButton> qualities = openChoices(host, screen, R.id.adaptive_bitrate_enabled);
        // The stored "high" makes the player select the 720p track, labelled "1280x720, 1.50
        // Mbps".
        assertEquals("1280x720, 1.50 Mbps", checked(qualities).getText().toString());
    }

    /**
     * The same private preferences file the settings screens write, named by
     * AppConfig.PreferencesName.
     */
    static android.content.SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }
}

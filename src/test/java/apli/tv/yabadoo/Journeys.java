package apli.tv.yabadoo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Duration;

import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.LanguageActivity;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.RegistrationActivity;
import apli.tv.yabadoo.mobile.Tutorial;
import standin.backend.Backend;
import standin.backend.ChatServer;

/**
 * The start as a user goes it, for the tests: from the launcher to MainActivity
 * against the stand-in backend. Each test calls {@link #backend()} first, then one journey with a
 * new {@link AppHost}. Under Robolectric the device has no Google Play services, so registration
 * shows that dialog and goes on without the SMS retriever, as the app does on such a device.
 */
public final class Journeys {
    /** Ada's number, a user of the stand-in's seed data. */
    public static final String ADA = "237650000001";
    /** The verification code the stand-in accepts (its "SMS"). */
    public static final String CODE = "1234";
    /** The longest a step of a journey may take, in ms. */
    public static final long WAIT = 90000;

    private Journeys() {
    }

    /** Starts the stand-in backend on a free port and points the app's API URLs at it. */
    public static Backend backend() {
        // each test is a new process: the drawer flag MainActivity keeps in a static starts closed
        MainActivity.drawerOpen = false;
        try {
            return Backend.startForApp(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the chat server (Prosody with stubs/xmpp, standin.backend.ChatServer) unless it already runs. */
    public static void chatServer() {
        try {
            ChatServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The device's network, as the system announces it: a sticky connectivity broadcast, which a
     * receiver registered for it gets at once (screens that wait for it start streams and chat).
     */
    public static void network() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** Launches the manifest's launcher (Tutorial) with the launcher intent, as the home screen does. */
    public static Activity launcher(AppHost host) {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        host.launch(Tutorial.class, intent);
        host.run(500, WAIT);
        return host.current();
    }

    /** First run up to registration: launcher, the tutorial's OK, English. */
    public static RegistrationActivity registration(AppHost host) {
        launcher(host);
        return throughTutorial(host);
    }

    /** From the first-run tutorial on screen: its OK, then English; returns the registration. */
    public static RegistrationActivity throughTutorial(AppHost host) {
        return throughTutorial(host, R.id.english_language_button);
    }

    /** From the first-run tutorial on screen: its OK, then this language's button; returns the registration. */
    public static RegistrationActivity throughTutorial(AppHost host, int languageButton) {
        Activity tutorial = host.current();
        tap(host, button(tutorial.getWindow().getDecorView()));
        LanguageActivity language = host.runUntil(LanguageActivity.class, WAIT);
        tap(host, language.findViewById(languageButton));
        return host.runUntil(RegistrationActivity.class, WAIT);
    }

    /** Picks Cameroon and MTN, types the number and taps Register; leaves the code entry showing. */
    public static void register(AppHost host, RegistrationActivity registration, String number) {
        pick(host, registration.findViewById(R.id.choose_country), 1);
        pick(host, registration.findViewById(R.id.choose_operator), 1);
        EditText phone = registration.findViewById(R.id.phonenumber);
        onScreen(phone);
        phone.setText(number);
        tap(host, registration.findViewById(R.id.register));
        host.runUntil(() -> registration.findViewById(R.id.confirm).getVisibility() == View.VISIBLE, WAIT);
    }

    /** Types the SMS code and taps Confirm. */
    public static void confirm(AppHost host, RegistrationActivity registration, String code) {
        EditText input = registration.findViewById(R.id.activationcode);
        onScreen(input);
        input.setText(code);
        tap(host, registration.findViewById(R.id.confirm));
    }

    /** A first run as Ada: tutorial, language, registration with the right code, MainActivity. */
    public static MainActivity firstRun(AppHost host) {
        return firstRun(host, ADA);
    }

    /** A first run with this number (a seeded user's, or a new one that the stand-in then adds). */
    public static MainActivity firstRun(AppHost host, String number) {
        RegistrationActivity registration = registration(host);
        register(host, registration, number);
        confirm(host, registration, CODE);
        return host.runUntil(MainActivity.class, WAIT);
    }

    /**
     * The state a first run leaves, with the app closed: runs {@link #firstRun} on a host of its
     * own and closes it. The stored preferences and database are what the next launch finds.
     */
    public static void registered() {
        AppHost first = new AppHost();
        firstRun(first);
        first.run(500, WAIT);
        first.close();
    }

    /** A returning user (Ada, registered): the launcher, SplashScreenActivity, the bootstrap, MainActivity. */
    public static MainActivity returningUser(AppHost host) {
        registered();
        launcher(host);
        return host.runUntil(MainActivity.class, WAIT);
    }

    /** Selects a spinner's item as a user does, then lets the app act on it. */
    public static void pick(AppHost host, Spinner spinner, int position) {
        onScreen(spinner);
        spinner.setSelection(position);
        host.run(300, WAIT);
    }

    /** Clicks a view as a user does, then lets the app act on it. */
    public static void tap(AppHost host, View view) {
        onScreen(view);
        // a user's pace: screens ignore a second tap within a second (e.g. Register, then Confirm)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        if (!view.performClick()) {
            throw new AssertionError("nothing listens to " + view);
        }
        host.run(300, WAIT);
    }

    /** Fails unless the view is on screen (it and its parents visible), as a user needs it to be. */
    public static void onScreen(View view) {
        if (view == null || !view.isShown()) {
            throw new AssertionError("not on screen: " + view);
        }
    }

    /** The first Button in a view tree (e.g. a dialog's or a library screen's), or null. */
    public static Button button(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row at this position of a list or grid (e.g. a plan in a plans dialog), then lets the app act on it. */
    public static void tapRow(AppHost host, AdapterView<?> list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        host.run(300, WAIT);
    }

    /** The text a TextView of this view tree shows. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The app's stored preferences. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }
}

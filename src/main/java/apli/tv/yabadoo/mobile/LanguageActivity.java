/*
 * Lists four languages as buttons and ticks the one saved earlier. A tap saves the choice,
 * switches the app resources to that locale and opens registration. The screen then closes. The
 * three static arrays are read in parallel, so entry i of each belongs to the same language.
 */
package apli.tv.yabadoo.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;

import java.util.Locale;

/**
 * First-run language choice, opened by Tutorial after the tutorial. The choice is stored under
 * AppConfig.LanguagesKey and applied to the resources, then registration opens with the
 * referralCode extra passed on.
 */
public class LanguageActivity extends AppCompatActivity {

    /**
     * The three arrays must keep the same order and length: index 2, for example, ties "pt" to the
     * Portuguese button and its check image.
     */
    static final String[] languages = {"en", "fr", "pt", "ar"};
    static final int[] buttonIds = {R.id.english_language_button, R.id.french_language_button, R.id.portuguese_language_button, R.id.arabic_language_button};
    static final int[] checkIds = {R.id.english_language_image, R.id.french_language_image, R.id.portuguese_language_image, R.id.arabic_language_image};

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // An empty default matches no language code, so on a first run no check mark is shown.
        String savedLanguage = prefs.getString(AppConfig.LanguagesKey, "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(getResources().getString(R.string.select_your_language));

        for (int i = 0; i < languages.length; i++) {
            final String language = languages[i];
            // Only the check for the saved language is visible, and all others are removed from
            // the layout.
            findViewById(checkIds[i]).setVisibility(language.equals(savedLanguage) ? View.VISIBLE : View.GONE);
            findViewById(buttonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(AppConfig.LanguagesKey, language);
                    // apply writes the preference in the background without blocking the click.
                    editor.apply();

                    Resources resources = getResources();
                    Configuration conf = resources.getConfiguration();
                    conf.setLocale(new Locale(language));
                    // The locale is set on the current resource configuration before the next
                    // screen starts, so strings looked up after this point use the chosen
                    // language.
                    resources.updateConfiguration(conf, resources.getDisplayMetrics());

                    Intent intent = new Intent(LanguageActivity.this, RegistrationActivity.class);
                    Bundle extras = getIntent().getExtras();
                    // All extras are forwarded, but only when a referralCode is among them;
                    // otherwise registration starts with no extras.
                    if (extras != null && extras.containsKey("referralCode")) {
                        intent.putExtras(extras);
                    }
                    startActivity(intent);
                    // Finishing removes the language screen, so Back from registration does not
                    // return here.
                    finish();
                }
            });
        }
    }
}

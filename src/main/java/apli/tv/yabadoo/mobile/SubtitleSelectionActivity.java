/*
 * Lets the user pick a subtitle language and stores it under AppConfig.SubtitleKey. onCreate marks
 * the saved choice with its check image, and each button saves its own value, moves the check to
 * its row and finishes at once. A saved value that matches no option, including nothing saved yet,
 * is rewritten as default as soon as the screen opens. The Arabic row is hidden on every open, and
 * the Portuguese row shows only when the stored country is mz.
 */
package apli.tv.yabadoo.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;

public class SubtitleSelectionActivity extends AppCompatActivity{

    LinearLayout noneLayout, arabicLayout,
            englishLayout, frenchLayout, portugueseLayout, defaultLayout;
    Button noneButton, arabicButton, englishButton,
            frenchButton, portugueseButton, defaultButton;

    ImageView noneCheck, arabicCheck, englishCheck, frenchCheck, portugueseCheck, defaultCheck;

    /**
     * Both fields open the same preferences file: prefs is used for the subtitle and language, and
     * pref for country and operator.
     */
    SharedPreferences prefs, pref;
    /**
     * selectedSubtitle holds the value last written here, while savedSubtitle is the value found
     * at open and picks the initial check.
     */
    String country, operatorName, selectedSubtitle = "", savedSubtitle, language = "";
    TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subtitle_selection_activity);

        final String viewName = getResources().getString(R.string.select_caption);
        prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        pref = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        country = pref.getString(AppConfig.CountryNameKey, "");
        operatorName = pref.getString(AppConfig.OperatorNameKey, "");
        // Empty when nothing is stored yet, which falls through to the final else below and saves
        // default.
        savedSubtitle = prefs.getString(AppConfig.SubtitleKey,"");
        language = prefs.getString(AppConfig.LanguagesKey,"");

        noneLayout = (LinearLayout) findViewById(R.id.no_subtitle_linearlayout);
        defaultLayout = (LinearLayout) findViewById(R.id.default_subtitle_linearlayout);
        arabicLayout = (LinearLayout) findViewById(R.id.arabic_subtitle_linearlayout);
        englishLayout = (LinearLayout) findViewById(R.id.english_subtitle_linearlayout);
        frenchLayout = (LinearLayout) findViewById(R.id.french_subtitle_linearlayout);
        portugueseLayout = (LinearLayout) findViewById(R.id.portuguese_subtitle_linearlayout);

        // Hidden on every open regardless of country, unlike the Portuguese row below, which
        // depends on it.
        arabicLayout.setVisibility(View.GONE);

        noneButton = (Button) findViewById(R.id.no_subtitle);
        arabicButton = (Button) findViewById(R.id.arabic_subtitle_button);
        englishButton = (Button) findViewById(R.id.english_subtitle_button);
        frenchButton = (Button) findViewById(R.id.french_subtitle_button);
        portugueseButton = (Button) findViewById(R.id.portuguese_subtitle_button);
        defaultButton = (Button) findViewById(R.id.default_subtitle_button);

        noneCheck = (ImageView) findViewById(R.id.no_subtitle_image);
        arabicCheck = (ImageView) findViewById(R.id.arabic_subtitle_image);
        englishCheck = (ImageView) findViewById(R.id.english_subtitle_image);
        frenchCheck = (ImageView) findViewById(R.id.french_subtitle_image);
        frenchCheck = (ImageView) findViewById(R.id.french_subtitle_image);
        portugueseCheck = (ImageView) findViewById(R.id.portuguese_subtitle_image);
        defaultCheck = (ImageView) findViewById(R.id.default_subtitle_image);

        // Compared with the exact lowercase code; e.g. a stored "MZ" would hide the Portuguese
        // row.
        if(country.equals("mz")){
            portugueseLayout.setVisibility(View.VISIBLE);
        }
        else{
            portugueseLayout.setVisibility(View.GONE);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Looked up inside the toolbar, so the toolbar layout must contain toolbar_title for the
        // caption to show.
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);

        setSupportActionBar(toolbar);
        // The built-in title is hidden so that only titleView shows the select-caption text.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(viewName);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, 2131231061));
        // Navigation goes through onBackPressed; if that throws, the activity is finished directly
        // and the error logged.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    onBackPressed();
                }catch (Exception e){
                    finish();
                    Log.v("Toolbar EX",""+e.getMessage());
                }
            }
        });

        // Each handler below follows the same order: write its value with apply, show only its own
        // check, then finish, so one tap both saves and closes the screen.
        noneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSubtitle = "none";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.SubtitleKey, selectedSubtitle);
                editor.apply();
                noneCheck.setVisibility(View.VISIBLE);
                arabicCheck.setVisibility(View.GONE);
                englishCheck.setVisibility(View.GONE);
                frenchCheck.setVisibility(View.GONE);
                defaultCheck.setVisibility(View.GONE);
                portugueseCheck.setVisibility(View.GONE);

                finish();

            }
        });
        arabicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSubtitle = "arabic";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.SubtitleKey, selectedSubtitle);
                editor.apply();
                noneCheck.setVisibility(View.GONE);
                arabicCheck.setVisibility(View.VISIBLE);
                englishCheck.setVisibility(View.GONE);
                frenchCheck.setVisibility(View.GONE);
                defaultCheck.setVisibility(View.GONE);
                portugueseCheck.setVisibility(View.GONE);

                finish();
            }
        });
        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSubtitle = "english";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.SubtitleKey, selectedSubtitle);
                editor.apply();
                noneCheck.setVisibility(View.GONE);
                arabicCheck.setVisibility(View.GONE);
                englishCheck.setVisibility(View.VISIBLE);
                frenchCheck.setVisibility(View.GONE);
                defaultCheck.setVisibility(View.GONE);
                portugueseCheck.setVisibility(View.GONE);

                finish();
            }
        });
        frenchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSubtitle = "french";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.SubtitleKey, selectedSubtitle);
                editor.apply();
                noneCheck.setVisibility(View.GONE);
                arabicCheck.setVisibility(View.GONE);
                englishCheck.setVisibility(View.GONE);
                frenchCheck.setVisibility(View.VISIBLE);
                defaultCheck.setVisibility(View.GONE);
                portugueseCheck.setVisibility(View.GONE);

                finish();
            }
        });
        portugueseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedSubtitle = "portuguese";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.SubtitleKey, selectedSubtitle);
                editor.apply();
                noneCheck.setVisibility(View.GONE);
                arabicCheck.setVisibility(View.GONE);
                englishCheck.setVisibility(View.GONE);
                frenchCheck.setVisibility(View.GONE);
                portugueseCheck.setVisibility(View.VISIBLE);
                defaultCheck.setVisibility(View.GONE);

                finish();
            }
        });
        defaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the same default value that onCreate saves when the stored choice is
                // missing or unknown.
                selectedSubtitle = "default";
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(AppConfig.SubtitleKey, selectedSubtitle);
                editor.apply();
                noneCheck.setVisibility(View.GONE);
                arabicCheck.setVisibility(View.GONE);
                englishCheck.setVisibility(View.GONE);
                frenchCheck.setVisibility(View.GONE);
                portugueseCheck.setVisibility(View.GONE);
                defaultCheck.setVisibility(View.VISIBLE);

                finish();
            }
        });

        // Exactly one check is shown for the saved value. The strings must match what the handlers
        // write exactly, e.g. "french" matches and "French" falls through to default.
        if(savedSubtitle.equals("none")){
            noneCheck.setVisibility(View.VISIBLE);
            arabicCheck.setVisibility(View.GONE);
            englishCheck.setVisibility(View.GONE);
            frenchCheck.setVisibility(View.GONE);
            portugueseCheck.setVisibility(View.GONE);
            defaultCheck.setVisibility(View.GONE);
        }
        else if(savedSubtitle.equals("arabic")){
            noneCheck.setVisibility(View.GONE);
            arabicCheck.setVisibility(View.VISIBLE);
            englishCheck.setVisibility(View.GONE);
            frenchCheck.setVisibility(View.GONE);
            portugueseCheck.setVisibility(View.GONE);
            defaultCheck.setVisibility(View.GONE);
        }
        else if(savedSubtitle.equals("english")){
            noneCheck.setVisibility(View.GONE);
            arabicCheck.setVisibility(View.GONE);
            englishCheck.setVisibility(View.VISIBLE);
            frenchCheck.setVisibility(View.GONE);
            portugueseCheck.setVisibility(View.GONE);
            defaultCheck.setVisibility(View.GONE);
        }
        else if(savedSubtitle.equals("french")){
            noneCheck.setVisibility(View.GONE);
            arabicCheck.setVisibility(View.GONE);
            englishCheck.setVisibility(View.GONE);
            frenchCheck.setVisibility(View.VISIBLE);
            portugueseCheck.setVisibility(View.GONE);
            defaultCheck.setVisibility(View.GONE);
        }
        else if(savedSubtitle.equals("portuguese")){
            noneCheck.setVisibility(View.GONE);
            arabicCheck.setVisibility(View.GONE);
            englishCheck.setVisibility(View.GONE);
            frenchCheck.setVisibility(View.GONE);
            portugueseCheck.setVisibility(View.VISIBLE);
            defaultCheck.setVisibility(View.GONE);
        }
        else{
            //default
            selectedSubtitle = "default";
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(AppConfig.SubtitleKey, selectedSubtitle);
            editor.apply();
            noneCheck.setVisibility(View.GONE);
            arabicCheck.setVisibility(View.GONE);
            englishCheck.setVisibility(View.GONE);
            frenchCheck.setVisibility(View.GONE);
            portugueseCheck.setVisibility(View.GONE);
            defaultCheck.setVisibility(View.VISIBLE);
        }

    }
}

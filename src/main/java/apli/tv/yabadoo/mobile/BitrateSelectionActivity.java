/*
 * onCreate reads the stored choice, shows the check image next to it and hides the others, and
 * gives each of the three buttons a listener that writes its value and finishes. The three arrays
 * are parallel: index i ties a stored value to its button and its check view.
 */
package apli.tv.yabadoo.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;

/**
 * Lets the user choose the video quality. It stores auto, low or high under AppConfig.BitrateKey,
 * which the players read, and closes on the first choice. Nothing stored counts as auto.
 */
public class BitrateSelectionActivity extends AppCompatActivity {

    static final String[] bitrates = {"auto", "low", "high"};
    static final int[] buttonIds = {R.id.auto_bitrate_button, R.id.low_bitrate_button, R.id.high_bitrate_button};
    static final int[] checkIds = {R.id.auto_bitrate_image, R.id.low_bitrate_image, R.id.high_bitrate_image};

    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bitrate_selection_activity);
        prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        // Empty when no choice has been stored yet.
        String savedBitrate = prefs.getString(AppConfig.BitrateKey, "");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The bar's own title is hidden; the toolbar's title view shows the text instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(getResources().getString(R.string.quality));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        for (int i = 0; i < bitrates.length; i++) {
            final String bitrate = bitrates[i];
            // At most one check shows: a stored "low" marks index 1, nothing stored marks auto at
            // index 0, and any other stored value marks none.
            boolean saved = bitrate.equals(savedBitrate) || (i == 0 && savedBitrate.equals(""));
            findViewById(checkIds[i]).setVisibility(saved ? View.VISIBLE : View.GONE);
            findViewById(buttonIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(AppConfig.BitrateKey, bitrate);
                    // apply writes to disk in the background, but the in-memory value changes at
                    // once, so a screen opened next reads the new choice.
                    editor.apply();
                    finish();
                }
            });
        }
    }
}

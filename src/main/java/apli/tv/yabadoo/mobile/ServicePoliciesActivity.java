/*
 * Shows the service policy text with agree and disagree buttons and records the choice as a string
 * under PermissionPolicyKey in shared preferences. Agreeing stores "1" and moves on to
 * RegistrationActivity. Disagreeing, or leaving with back unless agreed is "1", stores an empty
 * string. Both buttons share one debounce timestamp, and the layout is forced to right-to-left.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;

public class ServicePoliciesActivity extends AppCompatActivity {

    TextView toolbarTitle;
    LinearLayout parentLayout;
    LinearLayout buttonLayout;
    Button agreeButton;
    Button disagreeButton;
    Bundle bundle;
    /**
     * Only the exact string "1" counts as agreement in onBackPressed; the shown code never changes
     * it from empty, so back navigation here clears the key.
     */
    String agreed = "";
    SharedPreferences preferences;
    String title = "";
    /**
     * Time of the last accepted tap on either button, taken from SystemClock.elapsedRealtime;
     * starting at 0 lets the first tap through once the device has been running for over a second.
     */
    private long mLastClickTime = 0;

    @Override
    public void onBackPressed() {
        // Writes the empty string before leaving, so a back exit is recorded the same way as
        // tapping disagree.
        if(!agreed.equals("1")){
            SharedPreferences.Editor Ed = preferences.edit();
            Ed.putString(AppConfig.PermissionPolicyKey, "");
            Ed.apply();
        }
        super.onBackPressed();
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_services_policies);
        preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        TextView policyText =  findViewById(R.id.policy_text);
        parentLayout =  findViewById(R.id.parent_linearlayout);
        buttonLayout =  findViewById(R.id.button_linearlayout);
        agreeButton = findViewById(R.id.agree);
        disagreeButton = findViewById(R.id.disagree);
        String privacyPolicy = getResources().getString(R.string.policyText);
        policyText.setText(privacyPolicy);
        mToolbar.setNavigationIcon(ContextCompat.getDrawable( ServicePoliciesActivity.this, 2131231061 ) );
        // This value is overwritten further down by policy_title, which is the text finally placed
        // in the toolbar.
        title = "  " + getResources().getString(R.string.policy_activity_title);
        // Hidden here but made visible again further down, so the buttons end up shown.
        buttonLayout.setVisibility(View.GONE );

        preferences.getString(AppConfig.LanguagesKey, "");

        // View.setLayoutDirection exists from API 17; older devices go through ViewCompat to apply
        // the same right-to-left direction.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1){
            parentLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }else{
            ViewCompat.setLayoutDirection(parentLayout, ViewCompat.LAYOUT_DIRECTION_RTL);
        }

        buttonLayout.setVisibility(View.VISIBLE );

        title = "  " + getResources().getString(R.string.policy_title);
        toolbarTitle = mToolbar.findViewById( R.id.toolbar_title );
        setSupportActionBar( mToolbar );
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText(title);
        getSupportActionBar().setIcon(R.mipmap.mtn);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                try {
                    // Going through onBackPressed means the toolbar arrow also clears the policy
                    // key; finish is the fallback if it throws.
                    onBackPressed();
                } catch( Exception ex ) {
                    finish();
                    Log.v("Toolbar EX", ex.getMessage() + "");
                }
            }
        } );

        agreeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                // The window is shared with the disagree button: if agree is accepted at 5000 ms,
                // a disagree tap at 5600 ms gives 600 < 1000 and is ignored.
                mLastClickTime = SystemClock.elapsedRealtime();

                SharedPreferences.Editor Ed = preferences.edit();
                Ed.putString( AppConfig.PermissionPolicyKey, "1" );
                Ed.apply();
                Intent intent = new Intent( ServicePoliciesActivity.this, RegistrationActivity.class );
                startActivity( intent );
                // Finishing after starting registration removes this screen from the back stack,
                // so back from registration does not return here.
                finish();
            }
        } );

        disagreeButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preventing multiple clicks, using threshold of 1 second
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000){
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                SharedPreferences.Editor Ed = preferences.edit();
                // The empty string marks refusal, the same value onBackPressed writes; the
                // activity then closes without opening another screen.
                Ed.putString( AppConfig.PermissionPolicyKey, "" );
                Ed.apply();
                finish();
            }
        } );
    }

    /**
     * onStart and onStop only call the superclass and add no behaviour of their own.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

/*
 * Shows a privacy policy page in a WebView. It picks between a partner URL and the general URL
 * using the country and operator values saved in shared preferences. onCreate builds the toolbar
 * and starts a looping frame animation over the page as a loading indicator. It then enables
 * JavaScript and file access and loads the page only if AppDialogs reports a network; otherwise it
 * shows the Wi‑Fi dialog and hides the indicator. The WebViewClient keeps followed links inside
 * the same WebView and hides the shared loadingImage indicator whenever a page finishes.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;

/**
 * JavaScript is switched on in onCreate, so the lint warning about it is suppressed for the whole
 * class.
 */
@SuppressLint("SetJavaScriptEnabled")
public class PrivacyPolicyActivity extends AppCompatActivity {

    WebView webView;
    /**
     * Overlay indicator shown while the page loads; it is hidden by onPageFinished, by the offline
     * branch and again in onDestroy.
     */
    ImageView loadingImage;
    /**
     * These start empty, and preferences.getString also falls back to an empty string when a key
     * is missing, so both are non-null when compared with equals below.
     */
    String countryName = "";
    String operatorName = "";
    SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All setup sits inside one try, so an exception in any step is logged and the remaining
        // steps are skipped, leaving the activity partly built instead of crashing.
        try{
            setContentView(R.layout.support_activity);
            preferences = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            // countryName holds the value stored under CountryNameKey and operatorName the value
            // under OperatorNameKey. Together they choose which policy URL is loaded.
            countryName = preferences.getString(AppConfig.CountryNameKey, "");
            operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
            Toolbar mToolbar = findViewById(R.id.toolbar);
            TextView mTitle = mToolbar.findViewById(R.id.toolbar_title);
            mTitle.setText(getResources().getString(R.string.support));
            setSupportActionBar(mToolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            mToolbar.setNavigationIcon(ContextCompat.getDrawable(PrivacyPolicyActivity.this, 2131231061));
            mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick( View v )
                {
                    try
                    {
                        // The toolbar arrow behaves like the system back button; if that throws,
                        // the activity is finished directly so the user can still leave.
                        onBackPressed();
                    }
                    catch( Exception ex )
                    {
                        finish();
                        Log.v("Toolbar EX", ex.getMessage() + "");
                    }
                }
            });
            webView = findViewById(R.id.webview);
            loadingImage = findViewById(R.id.executing);
            // Raised above the WebView so the indicator is drawn over the page while it loads.
            loadingImage.bringToFront();

            try {

                // Each frame is cast to BitmapDrawable; a failed lookup or cast lands in the inner
                // catch, which skips only the animation and still lets the page load.
                BitmapDrawable frame1 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b1);
                BitmapDrawable frame2 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b2);
                BitmapDrawable frame3 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b3);
                BitmapDrawable frame4 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b4);
                BitmapDrawable frame5 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b5);
                BitmapDrawable frame6 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b6);
                BitmapDrawable frame7 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b7);
                BitmapDrawable frame8 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b8);
                BitmapDrawable frame9 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b9);
                BitmapDrawable frame10 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b10);
                BitmapDrawable frame11 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b11);
                BitmapDrawable frame12 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b12);
                BitmapDrawable frame13 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b13);
                BitmapDrawable frame14 = (BitmapDrawable) ContextCompat.getDrawable(this, R.drawable.b14);

                // Each of the 14 frames lasts 200 ms, so one cycle takes 14 × 200 = 2800 ms;
                // setOneShot(false) repeats it until the image is hidden.
                final AnimationDrawable imageAnim = new AnimationDrawable();
                imageAnim.addFrame(frame1, 200);
                imageAnim.addFrame(frame2, 200);
                imageAnim.addFrame(frame3, 200);
                imageAnim.addFrame(frame4, 200);
                imageAnim.addFrame(frame5, 200);
                imageAnim.addFrame(frame6, 200);
                imageAnim.addFrame(frame7, 200);
                imageAnim.addFrame(frame8, 200);
                imageAnim.addFrame(frame9, 200);
                imageAnim.addFrame(frame10, 200);
                imageAnim.addFrame(frame11, 200);
                imageAnim.addFrame(frame12, 200);
                imageAnim.addFrame(frame13, 200);
                imageAnim.addFrame(frame14, 200);
                imageAnim.setOneShot(false);
                loadingImage.setBackground(imageAnim);
                imageAnim.start();
                loadingImage.setVisibility( View.VISIBLE );

            } catch (Exception e) {
                Log.e("Error: Anim", e.getMessage() + "");
            }

            // JavaScript, script-opened windows and file access are set before the first loadUrl
            // so the initial page already runs with them.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportMultipleWindows(true);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setAllowFileAccess(true);

            if(AppDialogs.isNetworkAvailable(PrivacyPolicyActivity.this)) {
                // The partner URL is chosen only when the stored country equals MozambiqueIsoCode
                // and the stored operator equals PartnerOperatorName; any other pair loads
                // PrivacyPolicyUrl.
                if(countryName.equals(AppConfig.MozambiqueIsoCode) && operatorName.equals(AppConfig.PartnerOperatorName))
                    webView.loadUrl(AppConfig.PartnerPrivacyPolicyUrl );
                else webView.loadUrl(AppConfig.PrivacyPolicyUrl );
            } else {
                // Offline, nothing is loaded, so no onPageFinished will arrive to hide the
                // indicator; it is hidden here instead.
                AppDialogs.showWifiConnectionDialog(PrivacyPolicyActivity.this);
                loadingImage.setVisibility(View.GONE);
            }

            webView.setWebViewClient(new WebViewClient(){

                // Loading the URL in the same view and returning true keeps every followed link
                // inside this WebView rather than passing it to another app.
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    view.loadUrl(url);
                    return true;
                }

                // API 24 and later form of the same rule, reading the URL from the request object.
                @RequiresApi(24)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
                {
                    view.loadUrl(request.getUrl().toString());
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url)
                {
                    super.onPageFinished(view, url);
                    try
                    {
                        // Runs after every finished page, including pages reached through links; a
                        // failure here is only logged.
                        loadingImage.setVisibility( View.GONE );
                    }
                    catch( Exception ex )
                    {
                        Log.v("Exception Privacy", "" + ex.getMessage());
                    }
                }

            });

        }catch (Exception ex){
            Log.v("Exception ex", "" + ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try
        {
            // Hides the indicator during teardown; if onCreate failed before loadingImage was
            // found, the resulting exception is caught and logged.
            loadingImage.setVisibility( View.GONE );
        }
        catch( Exception ex )
        {
            Log.v("Exception Privacy", "" + ex.getMessage());
        }
    }
}

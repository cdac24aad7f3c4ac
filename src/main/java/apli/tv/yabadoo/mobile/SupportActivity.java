/*
 * Shows a support page, whose address is read from shared preferences, in a WebView, with a
 * looping frame animation over it until a page finishes loading. Links whose URL starts with the
 * scheme tested in the WebViewClient are handed to another app instead of being loaded. File
 * inputs on the page open a chooser that offers image picking plus camera capture. The WebView's
 * callback is parked in a field until onActivityResult answers it with the picked or captured URI:
 * API 21+ uses filePathCallback and cameraPhotoPath, older WebViews use uploadMessage and
 * cameraImageUri. photoFile holds the latest capture target, which is deleted on destroy.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SetJavaScriptEnabled")
public class SupportActivity extends AppCompatActivity {
    WebView webView;
    /**
     * Both request codes are 1, so onActivityResult tells the two chooser flows apart by SDK
     * level, not by code.
     */
    private final static int FILE_REQUEST_CODE = 1;
    private final static int CHOOSER_REQUEST_CODE = 1;
    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Pending single-file callback from the older openFileChooser path; it is cleared once
     * answered.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending multi-file callback from onShowFileChooser; it is null when no chooser is open.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * A "file:" URI string for the camera output, used as the result when the camera returns no
     * data.
     */
    private String cameraPhotoPath;
    private Uri cameraImageUri = null;
    String countryName, operatorName;
    ImageView executingImage;
    SharedPreferences prefs;
    /**
     * The most recent temp capture file; createImageFile and onDestroy delete it.
     */
    File photoFile;
    String supportUrl = "";

    /**
     * Builds a name from the pattern yyyyMMdd_HHmmss, and createTempFile adds a random part plus
     * ".jpg". If getExternalFilesDir returns null, createTempFile falls back to the default temp
     * directory.
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(null);
        // A zero-length earlier file was never written by a camera, so it is removed before the
        // field is overwritten and loses track of it.
        if (photoFile != null && photoFile.length() == 0) {
            photoFile.delete();
        }
        photoFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        return photoFile;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Lollipop and newer: multi-file callback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only a result for the chooser started by onShowFileChooser while its callback is
            // still pending is handled here; anything else goes to the default handling.
            if (requestCode != FILE_REQUEST_CODE || this.filePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }

                // Staying null on cancel or an empty result tells the WebView that no file was
                // chosen.
                Uri[] results = null;
                if (resultCode == Activity.RESULT_OK) {

                    // A camera capture that wrote to EXTRA_OUTPUT usually returns no data, so the
                    // path prepared in onShowFileChooser stands for the photo.
                    if (data == null) {
                    if (cameraPhotoPath!=null) {
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                    } else {

                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else if (cameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                }
            }

                // The callback is answered and cleared on every path, so the next file input can
                // open a new chooser.
                filePathCallback.onReceiveValue(results);
                filePathCallback = null;

            return;
        }
        // KitKat and older: single-file callback
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            // A null data intent here means the camera wrote to cameraImageUri, which was prepared
            // in openFileChooser.
            if (requestCode == 1 && this.uploadMessage != null) {
                if (requestCode == CHOOSER_REQUEST_CODE) {
                    if (null == this.uploadMessage) {
                        return;
                    }
                    Uri result = null;
                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            if (data == null) {
                                result = cameraImageUri;

                            } else {
                                result = data.getData();
                            }
                        } catch (Exception e) {
                            // The toast shows the exception, and the callback below is still
                            // answered with a null result.
                            Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                        }
                    }
                    // A null result reports that no file was chosen.
                    this.uploadMessage.onReceiveValue(result);
                    this.uploadMessage = null;
                }
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure during setup is only logged, which can leave the screen partly built.
        try {
            setContentView(R.layout.support_activity);
            prefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
            countryName = prefs.getString(AppConfig.CountryNameKey, "");
            operatorName = prefs.getString(AppConfig.OperatorNameKey, "");

            // Get Support link
            supportUrl = prefs.getString(AppConfig.SupportLinkKey, "");

            // Setting Custom Toolbar menu_back button
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            TextView title = (TextView) toolbar.findViewById(R.id.toolbar_title);
            title.setText(getResources().getString(R.string.support));
            setSupportActionBar(toolbar);
            // The action bar title is hidden because the custom TextView inside the toolbar shows
            // the title.
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.arrowleft));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        // If back handling throws, the activity is finished directly so the back
                        // arrow still leaves the screen.
                        onBackPressed();
                    }
                    catch (Exception activity){
                        finish();
                        Log.v("Toolbar EX", ""+ activity.getMessage());
                    }
                }
            });
            //End Setting Custom Toolbar menu_back button
            webView = (WebView) findViewById(R.id.webview);
            executingImage = (ImageView) findViewById(R.id.executing);
            // Raised above the WebView so the loading animation covers the page until
            // onPageFinished hides it.
            executingImage.bringToFront();

            try {
                // animation frames
                BitmapDrawable b1 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b1);
                 BitmapDrawable b2 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b2);
                 BitmapDrawable b3 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b3);
                 BitmapDrawable b4 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b4);
                 BitmapDrawable b5 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b5);
                 BitmapDrawable b6 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b6);
                 BitmapDrawable b7 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b7);
                 BitmapDrawable b8 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b8);
                 BitmapDrawable b9 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b9);
                 BitmapDrawable b10 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b10);
                 BitmapDrawable b11 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b11);
                 BitmapDrawable b12 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b12);
                 BitmapDrawable b13 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b13);
                 BitmapDrawable b14 = (BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.b14);

                // animation frames
                AnimationDrawable animation1 = new AnimationDrawable();
                // Fourteen frames at 200 ms each give a 2800 ms cycle, which repeats because
                // one-shot is off.
                animation1.addFrame(b1, 200); // 200 == Duration in milliseconds
                animation1.addFrame(b2, 200);
                animation1.addFrame(b3, 200);
                animation1.addFrame(b4, 200);
                animation1.addFrame(b5, 200);
                animation1.addFrame(b6, 200);
                animation1.addFrame(b7, 200);
                animation1.addFrame(b8, 200);
                animation1.addFrame(b9, 200);
                animation1.addFrame(b10, 200);
                animation1.addFrame(b11, 200);
                animation1.addFrame(b12, 200);
                animation1.addFrame(b13, 200);
                animation1.addFrame(b14, 200);
                animation1.setOneShot(false);
                executingImage.setBackground(animation1);
                animation1.start();
                executingImage.setVisibility(View.VISIBLE);
            } catch (Exception exp) {
                Log.e("Error: Anim", "" + exp.getMessage());
            }

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setSupportMultipleWindows(false);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setAllowFileAccess(true);

          // With no network nothing is loaded, so onPageFinished will not fire and the animation
          // is hidden here.
          if(AppDialogs.isNetworkAvailable(this)) {
              webView.loadUrl(supportUrl);
          }else{
              AppDialogs.showWifiConnectionDialog(this);
              executingImage.setVisibility(View.GONE);
          }
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    try {
                        // This can fire once for each page or redirect; hiding an already hidden
                        // view does nothing.
                        executingImage.setVisibility(View.GONE);
                    } catch (Exception ex) {
                        Log.v("Exception Support", "" + ex.getMessage());
                    }
                }

                // WebViews below API 24 use this String overload; the request-based overload below
                // is used on newer ones.
                @SuppressWarnings("deprecation")
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    // Returning true keeps the WebView from loading the URL even when no app can
                    // open it and startActivity throws.
                    if (url.startsWith("whatsapp:")) {
                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                        }catch (Exception ex){
                            Log.v("Whatsapp Intent EX", ""+ ex.getMessage());
                        }
                        return true;
                    }
                    // False lets the WebView load every other URL itself.
                    return false;
                }

                @RequiresApi(api = Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view,
                                                        WebResourceRequest request) {
                    final String url = request.getUrl().toString();

                    if (url.startsWith("whatsapp:")) {

                        try {
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(i);
                            }
                        catch (Exception ex){
                            Log.v("Whatsapp Intent EX", ""+ ex.getMessage());
                        }
                        return true;
                    }
                    return false;
                }
            });

            webView.setWebChromeClient(new WebChromeClient() {

                // These overloads are not overrides. They all funnel into the two-argument
                // version, and the accept type and capture hints are ignored.
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                    openFileChooser(uploadMsg, "");
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
                    uploadMessage = uploadMsg;

                    // The capture target is a file named IMG_ plus the current epoch milliseconds
                    // under an app-named folder in the external files directory.
                    File imageStorageDir = new File(getExternalFilesDir(null), AppConfig.AppName);
                    if (!imageStorageDir.exists()) {
                        imageStorageDir.mkdirs();
                    }

                    // Create camera captured image file path and name
                    File file = new File(
                            imageStorageDir + File.separator + "IMG_"
                                    + String.valueOf(System.currentTimeMillis())
                                    + ".jpg");

                    cameraImageUri = Uri.fromFile(file);

                    // camera Intent
                    final Intent captureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the photo to cameraImageUri and returns no data, which the
                    // KitKat branch of onActivityResult relies on.
                    captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

                    // Create file chooser intent with the camera intent as an initial option
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    // The picker always asks for images, whatever accept type the page requested.
                    i.setType("image/*");
                    Intent intent = Intent.createChooser(i, getResources().getString(R.string.select_pic));
                    // The camera intent is added as an extra option next to the content picker in
                    // the same chooser.
                    intent.putExtra(Intent.EXTRA_INITIAL_INTENTS
                            , new Parcelable[]{captureIntent});
                    startActivityForResult(intent, CHOOSER_REQUEST_CODE);
                }

                public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                    openFileChooser(uploadMsg, acceptType);
                }

                //Android 5.0+

                @Override

                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {


                    // An earlier request still pending is answered with null (cancelled) before
                    // the new callback replaces it.
                    if (SupportActivity.this.filePathCallback!= null) {

                        SupportActivity.this.filePathCallback.onReceiveValue(null);

                    }

                    SupportActivity.this.filePathCallback = filePathCallback;

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    if (takePictureIntent.resolveActivity(getPackageManager()) != null) {

                        // This local shadows the field, but createImageFile also stores the same
                        // file in the field, which onDestroy deletes.
                        File photoFile = null;

                        try {
                            photoFile = createImageFile();
                            takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                        } catch (IOException ex) {

                            Log.e(TAG, "Unable to create Image File", ex);

                        }

                        if (photoFile != null) {
                            // The "file:" prefix lets Uri.parse in onActivityResult turn the path
                            // back into a file URI.
                            cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(photoFile));
                        } else {
                            // Without an output file the camera option is dropped, leaving the
                            // chooser with content selection only.
                            takePictureIntent = null;
                        }
                    }

                    Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    contentSelectionIntent.setType("image/*");

                    Intent[] intentArray;
                    if (takePictureIntent != null) {
                        intentArray = new Intent[]{takePictureIntent};
                    } else {
                        // An empty array still gives EXTRA_INITIAL_INTENTS a value, so the chooser
                        // shows just the picker.
                        intentArray = new Intent[0];
                    }

                    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                    chooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                    chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                    chooserIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.select_pic));
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                    startActivityForResult(chooserIntent, FILE_REQUEST_CODE);

                    // True tells the WebView the chooser is handled and the callback will be
                    // answered in onActivityResult.
                    return true;
                }

            });

        } catch (Exception ex) {
            Log.v("Exception ex", "" + ex.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            executingImage.setVisibility(View.GONE);
          // The last capture file is deleted whether or not the page has already used it.
          if(photoFile !=null) {
              photoFile.delete();
          }
            } catch (Exception ex) {
                Log.v("Exception Support", ""+ ex.getMessage());
            }
        }
    }

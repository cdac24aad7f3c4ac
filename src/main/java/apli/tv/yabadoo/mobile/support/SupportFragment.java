/*
 * Shows a support web page, whose URL comes from shared preferences, inside a WebView, with a
 * looping frame animation on top until the page finishes loading. Links using the "whatsapp:"
 * scheme are handed to an external app instead of loading in the view. When the page asks for a
 * file, the chrome client stores the WebView's callback in a field and launches a chooser that
 * offers gallery images plus a camera capture into a file it prepares. onActivityResult then
 * delivers the picked or captured URI to that stored callback and clears it. Lollipop and later
 * use filePathCallback, cameraPhotoPath and photoFile; older versions use uploadMessage and
 * cameraImageUri.
 */
package apli.tv.yabadoo.mobile.support;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * JavaScript is switched on in onCreateView, so the lint warning for it is suppressed class-wide.
 */
@SuppressLint("SetJavaScriptEnabled")
public class SupportFragment extends Fragment
{
    /**
     * Latest temp capture file; createImageFile replaces it, onActivityResult checks its length to
     * tell whether the camera wrote to it, and onDestroy deletes it.
     */
    File photoFile;

    /**
     * "file:" URI string of the prepared capture file, returned as the result when the chooser
     * comes back without a data URI.
     */
    private String cameraPhotoPath;
    private static final int CAPTURE_REQUEST_CODE = 1;
    /**
     * Both chooser launches use this code, and onActivityResult routes results by it.
     */
    private static final int PICK_REQUEST_CODE = 1;
    private static final String TAG = MainActivity.class.getSimpleName();
    WebView webView;
    ImageView loadingIndicator;
    SharedPreferences preferences;

    private Uri cameraImageUri = null;
    /**
     * Pending callbacks from the WebView; each should get exactly one onReceiveValue call and then
     * be set to null.
     */
    private ValueCallback<android.net.Uri> uploadMessage;
    private ValueCallback<Uri[]> filePathCallback;

    String countryName;
    String operatorName;

    /**
     * Builds a name from "JPEG_" plus the current time as yyyyMMdd_HHmmss; createTempFile appends
     * a random part and ".jpg" in the app's external files directory. Needs an attached fragment,
     * because getContext() supplies the directory, and throws IOException when the file can't be
     * created.
     */
    private File createImageFile() throws IOException
    {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // A zero-length previous file means the camera never wrote to it, so it is removed before
        // the field is overwritten; a non-empty previous file stays on disk.
        if (photoFile != null && photoFile.length() == 0)
        {
            photoFile.delete();
        }
        photoFile = File.createTempFile(imageFileName, ".jpg", getContext().getExternalFilesDir(null));
        return photoFile;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            // Other request codes, or a result with no waiting callback, fall back to default
            // handling.
            if (requestCode != PICK_REQUEST_CODE || filePathCallback == null)
            {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            // Left null on cancel, so the WebView is told nothing was chosen and the file input
            // can be used again.
            Uri[] uris = null;
            if (resultCode == Activity.RESULT_OK)
            {
                if (data == null)
                {
                    // If there is not data, then we may have taken a photo
                    if (cameraPhotoPath != null)
                    {
                        uris = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                }
                else
                {
                    // A gallery or document pick returns its URI here as a string.
                    String dataString = data.getDataString();
                    if (dataString != null)
                    {
                        uris = new Uri[]{Uri.parse(dataString)};
                    }
                    else if (cameraPhotoPath != null && photoFile != null && photoFile.length() > 0)
                    {
                        // The camera returned an intent without a URI; a non-empty photoFile
                        // confirms the capture was written to the prepared path.
                        uris = new Uri[]{Uri.parse(cameraPhotoPath)};
                    }
                }
            }

            // Clearing the field after answering keeps onShowFileChooser from answering the same
            // callback a second time.
            filePathCallback.onReceiveValue(uris);
            filePathCallback = null;
        }
        else if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT)
        {
            // Pre-Lollipop path; here the camera result is recognised by a null data intent, since
            // the capture was written to cameraImageUri through EXTRA_OUTPUT.
            if( requestCode == PICK_REQUEST_CODE )
            {
                if(uploadMessage != null)
                {
                    if (requestCode != PICK_REQUEST_CODE)
                    {
                        return;
                    }
                    if (uploadMessage == null)
                    {
                        return;
                    }

                    Uri result = null;

                    if (resultCode == Activity.RESULT_OK)
                    {
                        try
                        {
                            result = data == null ? cameraImageUri : data.getData();

                        }catch (Exception ex)
                        {
                            Log.v("Exception", ""+ex.getMessage());
                        }
                    }

                    // Null is passed on cancel or on an exception, which still releases the
                    // WebView's pending upload.
                    uploadMessage.onReceiveValue(result);
                    uploadMessage = null;
                }
                else
                    super.onActivityResult(requestCode, resultCode, data);
            }
            else
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.support_fragment, container, false);

        // Missing keys give empty strings, so supportUrl is "" when no support link has been
        // saved.
        preferences = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        countryName = preferences.getString(AppConfig.CountryNameKey, "");
        operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
        supportUrl = preferences.getString(AppConfig.SupportLinkKey, "");

        ((MainActivity)getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((MainActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.support));
        ((MainActivity)getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);

        webView = (WebView) rootView.findViewById(R.id.webview);
        loadingIndicator = (ImageView) rootView.findViewById(R.id.executing);
        // Brings the indicator above the WebView so it is drawn on top while the page loads.
        loadingIndicator.bringToFront();


        try
        {
            // Fourteen frames are loaded; if any resource is not a BitmapDrawable, the cast
            // throws, the catch below logs it, and the view is still built without the animation.
            BitmapDrawable f1 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b1);
            BitmapDrawable f2 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b2);
            BitmapDrawable f3 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b3);
            BitmapDrawable f4 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b4);
            BitmapDrawable f5 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b5);
            BitmapDrawable f6 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b6);
            BitmapDrawable f7 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b7);
            BitmapDrawable f8 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b8);

            BitmapDrawable f9 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b9);
            BitmapDrawable f10 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b10);

            BitmapDrawable f11 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b11);
            BitmapDrawable f12 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b12);
            BitmapDrawable f13 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b13);
            BitmapDrawable f14 = (BitmapDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.b14);

            // Each of the 14 frames shows for 200 ms, so one cycle lasts 2.8 s, and
            // setOneShot(false) repeats it.
            AnimationDrawable frameAnimation = new AnimationDrawable();
            frameAnimation.addFrame(f1, 200);
            frameAnimation.addFrame(f2, 200);
            frameAnimation.addFrame(f3, 200);
            frameAnimation.addFrame(f4, 200);
            frameAnimation.addFrame(f5, 200);
            frameAnimation.addFrame(f6, 200);
            frameAnimation.addFrame(f7, 200);
            frameAnimation.addFrame(f8, 200);
            frameAnimation.addFrame(f9, 200);
            frameAnimation.addFrame(f10, 200);
            frameAnimation.addFrame(f11, 200);
            frameAnimation.addFrame(f12, 200);
            frameAnimation.addFrame(f13, 200);
            frameAnimation.addFrame(f14, 200);

            frameAnimation.setOneShot(false);

            loadingIndicator.setBackground(frameAnimation);
            frameAnimation.start();
        }catch (Exception ex)
        {
            Log.e("Error: Anim", ex.getMessage());
        }

        // Stays visible until onPageFinished, or until the offline branch below hides it.
        loadingIndicator.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);

        // With no network, nothing loads and no onPageFinished callback arrives, so the indicator
        // is hidden here instead.
        if(AppDialogs.isNetworkAvailable(getActivity()))
            webView.loadUrl(supportUrl);
        else
        {
            AppDialogs.showWifiConnectionDialog(getActivity());
            loadingIndicator.setVisibility(View.GONE);
        }

        webView.setWebViewClient(new WebViewClient() {

            // Used from API 24; the String overload below handles older versions with the same
            // logic. Returning true stops the WebView from loading the link itself, and false lets
            // ordinary links load in place.
            @Override
            @RequiresApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest url)
            {
                String urlUri = url.getUrl().toString();
                if(urlUri.startsWith("whatsapp:"))
                {
                    // If no app can handle the link, the exception is only logged, and the link is
                    // still consumed.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlUri));
                        getActivity().startActivity(intent);
                    }catch (Exception ex)
                    {
                        Log.v("Whatsapp Intent EX", ""+ex.getMessage());
                    }
                    return true;
                }

                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlUri)
            {
                if(urlUri.startsWith("whatsapp:"))
                {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlUri));
                        getActivity().startActivity(intent);
                    }catch (Exception ex)
                    {
                        Log.v("Whatsapp Intent EX", ""+ex.getMessage());
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                // Runs for each finished page, including later navigations.
                loadingIndicator.setVisibility(View.GONE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbacks,
                                             WebChromeClient.FileChooserParams fileChooserParams)
            {
                // Any earlier request still waiting is answered with null so it isn't left
                // pending.
                if(filePathCallback != null)
                    filePathCallback.onReceiveValue(null);
                filePathCallback = filePathCallbacks;

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera option is offered only if some activity can handle the capture
                // intent.
                if(takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null)
                {
                    // This local shadows the field, but createImageFile also assigns the field,
                    // which onActivityResult later reads.
                    File photoFile = null;
                    try
                    {
                        photoFile = createImageFile();
                        takePictureIntent.putExtra("PhotoPath", cameraPhotoPath);
                    }
                    catch(IOException ex)
                    {
                        // Error occurred while creating the File
                        Log.e(TAG, "Unable to create Image File", ex);
                    }

                    // Continue only if the File was successfully created
                    if(photoFile != null)
                    {
                        // For example, an absolute path "/x/JPEG_a_1.jpg" becomes
                        // "file:/x/JPEG_a_1.jpg", which the Lollipop result path parses back into
                        // a Uri.
                        cameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    }
                    else
                    {
                        // Dropping the intent removes the camera from the chooser when no file
                        // could be prepared.
                        takePictureIntent = null;
                    }
                }

                // The chooser's main intent is a gallery or document pick restricted to images.
                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;
                if(takePictureIntent != null)
                {
                    intentArray = new Intent[]{takePictureIntent};
                }
                else
                {
                    intentArray = new Intent[0];
                }

                // Lists the image picker as the main choice and the camera, when available, as an
                // extra initial option.
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, getResources().getString(R.string.select_pic));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

                startActivityForResult(chooserIntent, PICK_REQUEST_CODE);

                // True tells the WebView that the value will arrive later through the stored
                // callback.
                return true;
            }

            // Single-file chooser: offers the camera alongside picking an image
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType)
            {
                // The target file is not created here; its path is IMG_ plus the current
                // milliseconds plus ".jpg", inside an AppConfig.AppName folder under the external
                // files directory, and the camera writes to it.
                uploadMessage = uploadMsg;
                File imageStorageDir = new File(getContext().getExternalFilesDir(null), AppConfig.AppName);

                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }

                File file = new File(imageStorageDir + File.separator + "IMG_"
                        + String.valueOf(System.currentTimeMillis())
                        + ".jpg");

                cameraImageUri = Uri.fromFile(file);

                final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");

                // Unlike the Lollipop chooser, this one is built with createChooser, and the
                // capture intent is always added without checking whether a camera app exists.
                Intent chooserIntent = Intent.createChooser(i, getResources().getString(R.string.select_pic));

                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{captureIntent});

                startActivityForResult(chooserIntent, PICK_REQUEST_CODE);
            }

            // Both shorter overloads funnel into the two-argument version; the capture hint is
            // ignored, and the one-argument form passes an empty accept type.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                openFileChooser(uploadMsg, acceptType);
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback)
            {
                openFileChooser(valueCallback, "");
            }
        });

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The catch covers a null indicator when onCreateView never ran; the capture file is
        // deleted whether or not it was ever written.
        try
        {
            loadingIndicator.setVisibility(View.GONE);
            if(photoFile != null)
            {
                photoFile.delete();
            }
        }catch (Exception ex)
        {
            Log.v("Exception Support", ""+ex.getMessage());
        }
    }

    /**
     * Assigned in onCreateView from preferences before loadUrl uses it.
     */
    String supportUrl = "";
}

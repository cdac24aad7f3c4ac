/*
 * Lets the user edit their profile name, about text and picture. The name and about text are read
 * from shared preferences into the form and sent with SaveNickNameTask. They are written back to
 * preferences only when onResponse sees HTTP 200. A picture comes from the camera or the gallery
 * and goes through a square uCrop crop. It is then decoded again, recompressed into profile.jpg
 * under the app's external files folder, and sent by ProfileImageUploadTask. A tap on the camera
 * icon first checks the network and, from API 23, runtime permissions; permission answers come
 * back through onRequestPermissionsResult. The fields imagePath and sourceUri carry state from
 * launching an intent to handling its result.
 */
package apli.tv.yabadoo.mobile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.CameraFiles.CameraFileResolver;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.servercalls.ProfileImageUploadTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.SaveNickNameTask;

import com.cocosw.bottomsheet.BottomSheet;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Implements ResponseListener because both server tasks get this activity as their listener, and
 * onResponse tells their results apart by request name.
 */
public class UserProfileActivity extends AppCompatActivity implements ResponseListener {
    SharedPreferences preferences;
    EditText nameEditText, aboutEditText;
    LinearLayout aboutLayout, nameLayout;
    Button saveButton;
    ImageView profileImage, cameraButton;
    String operatorName, countryName;
    TextView toolbarTitle,nameTextView, statusTextView;
    /**
     * Request codes for startActivityForResult. onActivityResult tells results apart only by this
     * code, so the values must stay distinct from each other and from UCrop.REQUEST_CROP.
     */
    private static final int REQUEST_GALLERY = 609;
    private static final int REQUEST_CAPTURE = 610;
    /**
     * Permission request codes. onRequestPermissionsResult branches on them, and checkPermissions
     * picks one to match the set of permissions it asks for.
     */
    public static final int REQUEST_PERMISSIONS_ALL = 611;
    public static final int REQUEST_PERMISSION_CAMERA = 612;
    public static final int REQUEST_PERMISSION_STORAGE = 613;
    /**
     * Set as a side effect of getProfileImageFile; showImage reads it only below KitKat.
     */
    private String imagePath = "";
    /**
     * Elapsed-realtime milliseconds of the last accepted picker tap. Starting at 0 lets the first
     * tap through unless the device booted less than five seconds ago.
     */
    private long lastClickTime = 0;
    /**
     * Gallery URI kept from the pick until the crop result. It is reset to null after a camera
     * shot, so a crop error after a capture does not reuse an older gallery URI.
     */
    Uri sourceUri;
    /**
     * Prefix from preferences; loadProfile appends the stored msisdn to build the picture URL.
     */
    String imageBaseUrl = "";
    /**
     * Builds the path <external files dir>/<AppConfig.AppName>/profile.jpg and records it in
     * imagePath. It neither creates the file nor its folder; whether the file exists is only
     * printed.
     */
    private File getProfileImageFile() throws IOException {

        File storageDir = new File(getExternalFilesDir(null), "/" + AppConfig.AppName + "/");
        File file = new File(storageDir, "profile.jpg");
        System.out.println(file.getAbsolutePath());
        if (file.exists()) {
            System.out.println("File exists");
        } else {
            System.out.println("File not exists");
        }
        imagePath = getExternalFilesDir(null) + "/" + AppConfig.AppName + "/profile.jpg";
        return file;
    }
    /**
     * Asks a camera app to write its full-size photo straight into profile.jpg through
     * EXTRA_OUTPUT. onActivityResult then crops that same file.
     */
    private void launchCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri photoURI = null;
        File photoFile = null;
        try {
            photoFile = getProfileImageFile();
        } catch (Exception ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
            // Shows a toast and returns without launching anything, so no REQUEST_CAPTURE result
            // will arrive.
            showToast(UserProfileActivity.this, "Please take another image");
            return;
        }

        if (photoFile != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName(),
                        photoFile);
            } else {
                photoURI = Uri.fromFile(photoFile);
            }
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        // The outcome returns to onActivityResult under REQUEST_CAPTURE with RESULT_OK.
        startActivityForResult(intent, REQUEST_CAPTURE);
    }
    /**
     * Opens uCrop with a circular dimmed overlay and a 1:1 ratio, since 50:50 reduces to 1:1. The
     * output is capped at 300x300 pixels and saved at quality 100. The result returns with
     * UCrop.REQUEST_CROP, or with result code UCrop.RESULT_ERROR on failure. For the camera path,
     * source and destination are the same file.
     */
    private void startCrop(Uri sourceUri, Uri destUri) {

        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(true);
        options.setToolbarWidgetColor(ContextCompat.getColor(this, R.color.white));
        options.setToolbarColor(ContextCompat.getColor(this, R.color.ToolbarcolorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(this, R.color.ToolbarcolorPrimary));
        options.setMaxBitmapSize(10000);
        options.setCompressionQuality(100);

        UCrop.of(sourceUri, destUri)
                .withOptions(options)
                .withMaxResultSize(300, 300)
                .withAspectRatio(50f, 50f)
                .start(UserProfileActivity.this);
    }
    private void openGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // if you want any file type, you can skip next line
            String mimeTypes[] = {"image/jpeg", "image/png"};
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }

        String pickTitle = "Select Picture";
        Intent chooserIntent = Intent.createChooser(intent, pickTitle);

        startActivityForResult(chooserIntent, REQUEST_GALLERY);
    }
    /**
     * From KitKat, resolves the URI to a file through CameraFileResolver; below KitKat, it falls
     * back to imagePath. The file is then decoded directly onto profileImage. BitmapFactory
     * returns null for data it cannot decode, which clears the view. Any thrown error is only
     * logged and leaves the view as it was.
     */
    private void showImage(Uri imageUri) {
        try {
            File imageFile = new File(imagePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                imageFile = CameraFileResolver.getFileFromUri(this, imageUri);
            }
            FileInputStream in = new FileInputStream(imageFile);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // The finally closes the stream even when decoding throws.
                in.close();
            }

                profileImage.setImageBitmap(bitmap);


        } catch (Exception e) {
            android.util.Log.v("Ex showImage", "" + e.getMessage());
        }
    }
    /**
     * Recompresses the bitmap as JPEG quality 50 into profile.jpg, shows it, and starts the upload
     * of that path. This is the path for cropped or uncropped picks; saveBitmap uses quality 100.
     */
    public void saveProfileImage(final Bitmap bitmap) {
        File file = new File(getExternalFilesDir(null), "/"+ AppConfig.AppName +"/profile.jpg");
        try {
            // Creates the app folder when it is missing, because FileOutputStream fails if the
            // parent directory does not exist.
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

            profileImage.setImageBitmap(bitmap);

            String uploadPath = getExternalFilesDir(null) + "/" + AppConfig.AppName + "/profile.jpg";
            // Gets this activity in both arguments. onResponse handles the outcome in its
            // ProfileImageUploadTask.requestName branch.
            ProfileImageUploadTask profileImageUploadTask = new ProfileImageUploadTask(UserProfileActivity.this, UserProfileActivity.this);
            profileImageUploadTask.execute(uploadPath);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Edits the name only locally: it stores it in preferences and shows it in nameTextView, with
     * no server call. The dialog is shown before its views are filled in, and it stays open until
     * a non-empty name is saved or Cancel is pressed.
     */
    @SuppressLint("InflateParams")
    public void showEditNameDialog(Activity activity) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.edit_name, null);
        dialogBuilder.setView(dialogView);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.show();
        TextView title = (TextView) dialogView.findViewById(R.id.enterNameTextView);
        title.setText("Enter Name");
        final EditText nameInput = (EditText) dialogView.findViewById(R.id.editText_fullName);
        Button cancel = (Button) dialogView.findViewById(R.id.cancel);
        cancel.setText(R.string.cancel);
        Button submit = (Button) dialogView.findViewById(R.id.save);
        submit.setText("Save");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is rejected. For example, "  " is not equal to "",
                // so a name of two spaces is saved.
                if (!nameInput.getText().toString().equals("")) {
                    dialog.dismiss();
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(AppConfig.CustomerNameKey, nameInput.getText().toString());
                    editor.apply();
                    // apply() updates the in-memory preferences at once, so reading the key back
                    // here already returns the new name.
                    nameTextView.setText(preferences.getString(AppConfig.CustomerNameKey,""));
                    nameInput.setText(nameTextView.getText().toString());
                } else {
                    nameInput.setError("Enter Name");
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
    /**
     * Drops taps that come within 5000 ms of the last accepted one. For example, a tap at 10000 ms
     * is accepted and sets lastClickTime. A tap at 13000 ms gives 3000 < 5000 and is ignored,
     * while a tap at 15000 ms is accepted.
     */
    public void showImagePicker()
    {
        // Ignore repeated taps within five seconds
        if (SystemClock.elapsedRealtime() - lastClickTime < 5000){
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        // The sheet is built from a menu resource. The listener's which argument is the chosen
        // item's id, so the switch compares it with R.id values.
        new BottomSheet.Builder(this, R.style.BottomSheet_StyleDialog).title(getResources().getString(R.string.select_pic)).sheet(R.menu.profile_image_menun)
                .listener(new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case R.id.camera:
                                try {
                                    startCamera(UserProfileActivity.this);
                                } catch (Exception ex) {
                                    android.util.Log.v("Bottomsheet Ex", "" + ex.getMessage());
                                }

                                break;
                            case R.id.gallery:
                                try {
                                    openGalleryFor(UserProfileActivity.this);
                                } catch (Exception ex) {
                                    android.util.Log.v("Bottomsheet Ex", "" + ex.getMessage());
                                }
                                break;
                            // "Remove" saves the drawable ppppp as profile.jpg and uploads it, so
                            // the server also gets that image. If the drawable is not a
                            // BitmapDrawable, the cast throws and the catch only logs it.
                            case R.id.remove:
                                try {
                                    profileImage.setImageBitmap(null);
                                    BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.ppppp);
                                    Bitmap bitmap = drawable.getBitmap();
                                    saveBitmap(bitmap, "profile.jpg");
                                    profileImage.setImageBitmap(bitmap);
                                } catch (Exception ex) {
                                    android.util.Log.v("Bottomsheet Ex", "" + ex.getMessage());
                                }
                                break;

                        }
                    }
                }).show();


    }
    /**
     * Forwards the sheet's camera choice to launchCamera on the given activity.
     */
    static void startCamera(UserProfileActivity userProfileActivity)
    {
        userProfileActivity.launchCamera();
    }
    /**
     * Forwards the sheet's gallery choice to openGallery on the given activity.
     */
    static void openGalleryFor(UserProfileActivity userProfileActivity)
    {

        userProfileActivity.openGallery();
    }
    /**
     * Replaces the file named name in the app folder with a JPEG at quality 100 and shows the
     * bitmap. The upload always sends profile.jpg, so the file just written is the one uploaded
     * only when name is "profile.jpg", as in the "remove" case.
     */
    public void saveBitmap(final Bitmap bitmap, final String name) {
        File path = new File(getExternalFilesDir(null), "/"+ AppConfig.AppName +"/");
        File file = new File(path, name);
        if (file.exists()) {
            file.delete();
        }

        try {
            path.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            profileImage.setImageBitmap(bitmap);

            String uploadPath = getExternalFilesDir(null) + "/" + AppConfig.AppName + "/profile.jpg";
            ProfileImageUploadTask profileImageUploadTask = new ProfileImageUploadTask(UserProfileActivity.this, UserProfileActivity.this);
            profileImageUploadTask.execute(uploadPath);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The image URL is imageBaseUrl followed by the stored msisdn. The entry is evicted from both
     * caches of MainActivity.imageLoader, and Picasso is told neither to read nor to write its
     * caches, so a picture uploaded moments ago is fetched fresh. MainActivity.imageLoader must
     * already be set when this runs.
     */
    public void loadProfile() {
        preferences = getSharedPreferences(AppConfig.PreferencesName, MODE_PRIVATE);
        countryName = preferences.getString(AppConfig.CountryNameKey, "");
        operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
        imageBaseUrl = preferences.getString(AppConfig.ProfileImageKey, "");
        if (preferences.contains("user") && preferences.contains("msisdn")) {
            preferences.getString("user", "");
        }
        MemoryCacheUtils.removeFromCache(imageBaseUrl + preferences.getString("msisdn", ""), MainActivity.imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(imageBaseUrl + preferences.getString("msisdn", ""), MainActivity.imageLoader.getDiskCache());

        // The image is resized to 330x330 and center-cropped to fill it. rotate(0, 200, 100) turns
        // it by zero degrees about the point (200, 100). ppppp is both the placeholder and the
        // error image, so a failed load leaves it in place.
        Picasso.with(this).load(imageBaseUrl + preferences.getString("msisdn", ""))
        .resize(330, 330)

                .centerCrop()
                .rotate(0, 200, 100)
                .error(R.drawable.ppppp)
                .placeholder(R.drawable.ppppp)
                .memoryPolicy(MemoryPolicy.NO_CACHE,
                        MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE,
                        NetworkPolicy.NO_STORE)
                .into(profileImage);

    }
    /**
     * Returns true only when the needed permissions are already granted. Otherwise it makes
     * exactly one request, returns false, and leaves opening the picker to
     * onRequestPermissionsResult. The combined request is made only when the camera and every
     * storage permission are all missing; otherwise the camera is asked first and storage on a
     * later tap. For example, below API 33 with the camera granted and storage denied, the first
     * test fails, the camera check passes, and storage is requested under
     * REQUEST_PERMISSION_STORAGE.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkPermissions(@NonNull Activity activity) {
        // Below API 33 storage means WRITE_EXTERNAL_STORAGE; from API 33 it means the READ_MEDIA_*
        // trio.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {
            if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    && activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS_ALL);
                return false;
            } else {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                    return false;
                }
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_STORAGE);
                    return false;
                }
            }
        }
        else
        {
            if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                    && checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.READ_MEDIA_IMAGES,
                        Manifest.permission.READ_MEDIA_AUDIO,
                        Manifest.permission.READ_MEDIA_VIDEO}, REQUEST_PERMISSIONS_ALL);
                return false;
            } else {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_PERMISSION_CAMERA);
                    return false;
                }
                // Storage is requested only when all three media permissions are missing. If any
                // one of them is granted, the method returns true.
                if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {

                    requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES,
                            Manifest.permission.READ_MEDIA_AUDIO,
                            Manifest.permission.READ_MEDIA_VIDEO}, REQUEST_PERMISSION_STORAGE);
                    return false;
                }
            }
        }

        return true;
    }
    /**
     * Dispatches on the request name; names other than the two handled here are ignored. For both
     * tasks, 401 shows the logout dialog, 400 and 500 show the same retry message, and any other
     * code shows the not-connected dialog.
     */
    @Override
    public void onResponse(String requestNameString, int status, String Response) {
        if (requestNameString.equals(SaveNickNameTask.requestName)) {
            try {
                if (status == HttpURLConnection.HTTP_OK) {

                    // What is stored comes from the edit fields, not from the response body, so
                    // edits made while the request was running are saved too.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(AppConfig.CustomerNameKey, nameEditText.getText().toString());
                    editor.putString(AppConfig.CustomerDescriptionKey, aboutEditText.getText().toString());
                    editor.apply();
                    nameEditText.setText(preferences.getString(AppConfig.CustomerNameKey, ""));
                    aboutEditText.setText(preferences.getString(AppConfig.CustomerDescriptionKey, ""));
                    // Closes the profile screen only after a successful save; every other status
                    // keeps it open.
                    finish();

                } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AppDialogs.showLogoutDialog(UserProfileActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    AppDialogs.showInfoMessageDialog(UserProfileActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                    AppDialogs.showInfoMessageDialog(UserProfileActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(UserProfileActivity.this);
                }
            } catch (Exception ex) {
                Log.v("Exception", ex.getMessage());
            }
        }
        else if (requestNameString.equals(ProfileImageUploadTask.requestName))
        {

            try {
                // For the upload, both 200 and 204 count as success; nothing is shown, and the
                // picture already on screen stays.
                if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_NO_CONTENT) {
                    Log.v("status",""+status);

                } else if (status == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AppDialogs.showLogoutDialog(UserProfileActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (status == HttpURLConnection.HTTP_BAD_REQUEST) {
                    AppDialogs.showInfoMessageDialog(UserProfileActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    AppDialogs.showInfoMessageDialog(UserProfileActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(UserProfileActivity.this);
                }
            } catch (Exception ex) {
                android.util.Log.e("profile Async", "Error!", ex);
            }
        }
    }
    /**
     * Control flows like this: camera capture goes to a crop of profile.jpg onto itself; a gallery
     * pick goes to a crop from the picked URI into profile.jpg. A successful crop is decoded and
     * saved, and a crop error falls back to the uncropped gallery image. Any exception is only
     * logged.
     */
    @TargetApi(16)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK) {
                // The camera wrote here through EXTRA_OUTPUT, so the crop reads and overwrites the
                // same path.
                final File f = new File(getExternalFilesDir(null), "/"+ AppConfig.AppName +"/profile.jpg");

                Uri destUri = Uri.fromFile(f);
                // Cleared so that the RESULT_ERROR branch below skips its fallback for camera
                // shots.
                sourceUri = null;

                startCrop(Uri.fromFile(f), destUri);

            }
            else if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {

               if (data != null) {

                   Uri imageUri = UCrop.getOutput(data);
                   // The cropped file is shown first. Then it is decoded again through the content
                   // resolver so it can be recompressed at quality 50 and uploaded.
                   showImage(imageUri);
                   try {
                       Bitmap bmp;
                       // ImageDecoder exists only from API 28; MediaStore.Images.Media.getBitmap
                       // is used below that and is deprecated from API 29.
                       if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                           bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
                       } else {
                           ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), imageUri);
                           bmp = ImageDecoder.decodeBitmap(source);
                       }
                       saveProfileImage(bmp);
                   } catch (Exception ex) {
                       android.util.Log.v("onActivityResult Ex", "" + ex.getMessage());
                   }

               }
            } else if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
                if (data == null)
                    return;
                try {

                    sourceUri = data.getData();

                    // Also sets imagePath, which showImage falls back on below KitKat.
                    File f = getProfileImageFile();
                    Uri destUri = Uri.fromFile(f);
                    android.util.Log.v("sourceUri",""+sourceUri);
                    android.util.Log.v("sourceUridest",""+destUri);
                    startCrop(sourceUri, destUri);



                } catch (Exception e) {
                    android.util.Log.v("Exception gallery", "" + e.getMessage());
                }
            }
            else if (resultCode == UCrop.RESULT_ERROR) {
                try {
                    if (sourceUri != null) {
                        showImage(sourceUri);
                        Bitmap bmp;
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                            bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), sourceUri);
                        } else {
                            ImageDecoder.Source source = ImageDecoder.createSource(getContentResolver(), sourceUri);
                            bmp = ImageDecoder.decodeBitmap(source);
                        }
                        saveProfileImage(bmp);
                    }
                } catch (Exception e) {
                    android.util.Log.v("Exception gallery", "" + e.getMessage());
                }
            }
        } catch (Exception ex) {
            android.util.Log.v("Ex onActivityResult", "" + ex.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_profile_activity);

        String toolbarTitleText = getResources().getString(R.string.user_profile);
        // The preference file name must match the one loadProfile opens, since both read the same
        // keys.
        preferences = getSharedPreferences(AppConfig.PreferencesName,MODE_PRIVATE);
        nameEditText = (EditText) findViewById(R.id.name_text);
        aboutEditText = (EditText) findViewById(R.id.about_text);
        aboutLayout = (LinearLayout) findViewById(R.id.about_linear_layout);
        nameLayout = (LinearLayout) findViewById(R.id.name_linear_layout);
        saveButton = (Button) findViewById(R.id.save);
        profileImage = (ImageView) findViewById(R.id.profile_image);
        cameraButton = (ImageView) findViewById(R.id.profile_camera);

        preferences.getString(AppConfig.CustomerNameKey,"");
        String nameText = preferences.getString(AppConfig.CustomerNameKey,"");
        String aboutText = preferences.getString(AppConfig.CustomerDescriptionKey,"");
        // Stored values fill the form only when non-empty, so an empty field keeps its layout
        // defaults.
        if (!nameText.equals(""))
        {
            nameEditText.setText(nameText);
        }
        if (!aboutText.equals(""))
        {
            aboutEditText.setText(aboutText);
        }


        nameEditText.requestFocus();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty name is refused. The task gets the name and the about text
                // in that order, and its status returns to onResponse.
                if (!nameEditText.getText().toString().equals(""))
                {
                    SaveNickNameTask saveNickNameTask = new SaveNickNameTask(UserProfileActivity.this,UserProfileActivity.this);
                    saveNickNameTask.execute(nameEditText.getText().toString(),aboutEditText.getText().toString());
                }
                else
                {
                    nameEditText.setError(getResources().getString(R.string.enter_your_name));
                }
            }
        });


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbarTitle.setText(toolbarTitleText);

        toolbar.setNavigationIcon(ContextCompat.getDrawable(UserProfileActivity.this, R.drawable.back_button));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Falls back to finish() if going back throws.
                    onBackPressed();
                } catch (Exception ex) {
                    finish();
                    Log.v("Toolbar EX",""+ex.getMessage());
                }
            }
        });

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the keyboard left open by nameEditText, which asked for focus in onCreate,
                // before the sheet appears.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (getCurrentFocus() !=null)
                {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                }
                // The network check comes first, so with no connection no permission prompt or
                // picker appears.
                if (!AppDialogs.isNetworkAvailable(UserProfileActivity.this)) {
                    AppDialogs.showNoConnectionDialog(UserProfileActivity.this);
                } else {
                    // Runtime permissions exist only from API 23; below that the picker opens
                    // directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        boolean permission = checkPermissions(UserProfileActivity.this);
                        if (permission) {
                            showImagePicker();
                        }
                    } else {
                        showImagePicker();
                    }

                }
            }
        });
        // Runs after the views are bound, because the picture is loaded into profileImage.
        loadProfile();


    }
    /**
     * Reacts to the answer to checkPermissions' single request. Any grant that makes the needed
     * set complete opens the picker; otherwise a camera or storage dialog is shown. Its Boolean
     * flag is true when the system still allows a rationale.
     */
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_PERMISSIONS_ALL) {
            // Indexes 0 and 1 follow the request order: the camera, then WRITE_EXTERNAL_STORAGE or
            // READ_MEDIA_IMAGES. Audio and video results at 2 and 3 are not read. -1 is
            // PackageManager.PERMISSION_DENIED.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showImagePicker();
            } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == -1) {
                AppDialogs.showCameraStorageDialog(UserProfileActivity.this, Boolean.FALSE);

            } else if (grantResults.length > 0 && grantResults[0] == -1 && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                showImagePicker();
                AppDialogs.showCameraStorageDialog(UserProfileActivity.this, Boolean.FALSE);
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    AppDialogs.showCameraStorageDialog(UserProfileActivity.this, Boolean.TRUE);
                } else {
                    AppDialogs.showCameraStorageDialog(UserProfileActivity.this, Boolean.FALSE);
                }
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImagePicker();
            } else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
                AppDialogs.showCameraPermissionDialog(UserProfileActivity.this, Boolean.TRUE);
            } else {
                AppDialogs.showCameraPermissionDialog(UserProfileActivity.this, Boolean.FALSE);
            }
        } else if (requestCode == REQUEST_PERMISSION_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showImagePicker();
            } else if ((shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) ||
                    (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES) &&
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO) &&
                            shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO))) {
                AppDialogs.showStorageAccessDialog(UserProfileActivity.this, Boolean.TRUE);
            } else {
                AppDialogs.showStorageAccessDialog(UserProfileActivity.this, Boolean.FALSE);
            }
        }
    }
    /**
     * Uses Toast.LENGTH_LONG; launchCamera calls it when the target file cannot be prepared.
     */
    public void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

/*
 * Runs the app's navigation drawer: the header shows the signed-in user's name, photo, followers,
 * loyalty streak and network; a menu list sits below it, and the user can replace the profile
 * photo. The host activity calls setupDrawer to link the drawer to its toolbar and
 * setDrawerItemListener to receive row taps, and onCreateView fills the header from shared
 * preferences and builds the menu. A photo change goes from the camera button through a permission
 * check, a bottom sheet, the camera or gallery, a crop, and then saveAndUploadBitmap. That method
 * writes one fixed profile.jpg file and starts ProfileImageUploadTask, whose status code comes
 * back through onResponse. The static drawerLayout and adapter, prefs, photoPath and
 * selectedImageUri are shared across these steps.
 */
package apli.tv.yabadoo.mobile.drawer;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.CameraFiles.CameraFileResolver;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.FollowersActivity;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.UserProfileActivity;
import apli.tv.yabadoo.mobile.UserProfileShowDevices;
import apli.tv.yabadoo.servercalls.ProfileImageUploadTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import com.cocosw.bottomsheet.BottomSheet;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FragmentDrawer extends Fragment implements ResponseListener {

    /**
     * Static, so every instance and any other class see the layout last passed to setupDrawer;
     * closeDrawer and row taps close the drawer through it.
     */
    public static DrawerLayout drawerLayout;
    private static String TAG = FragmentDrawer.class.getSimpleName();
    /**
     * Static and assigned in onCreateView; reloadDrawerItems and notifyAdapterChanged refresh rows
     * through it, so they need onCreateView to have run first.
     */
    public static NavDrawerAdapter adapter;
    TextView accountNumberText, networkNameText, userNameText, descriptionText, followersText;
    ImageView editImage, facebookIcon, instagramIcon;
    Uri selectedImageUri;
    RatingBar ratingBar;
    LinearLayout loyaltyStreakLayout, rateDescriptionLayout;
    ImageView loyaltyStreakGift;
    View loyaltyStreakView;
    TextView rateDescriptionText;
    /**
     * Request codes: 609 and 610 tag the gallery and camera activity results, while 611 to 613 tag
     * permission requests and choose the branch in onRequestPermissionsResult.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 610;
    private static final int REQUEST_PICK_IMAGE = 609;
    public static final int REQUEST_CAMERA_AND_STORAGE_PERMISSIONS = 611;
    public static final int REQUEST_CAMERA_PERMISSION = 612;
    public static final int REQUEST_STORAGE_PERMISSION = 613;
    /**
     * The same list instance is given to the adapter; buildDrawerItems clears and refills it in
     * place, so notifyDataSetChanged is enough to show new titles.
     */
    List<NavDrawerItem> drawerItems = new ArrayList<>();
    /**
     * Prefix read from preferences; loadUserProfile appends the stored msisdn to it to form the
     * photo URL.
     */
    String imageBaseUrl = "";
    String countryName, operatorName;
    private ActionBarDrawerToggle drawerToggle;

    Button myDevicesButton;
    private RecyclerView drawerList;
    SharedPreferences prefs;
    private View containerView;
    Locale locale;
    String language;
    /**
     * Receives row taps and is set by setDrawerItemListener. onDrawerOpened skips its work while
     * this is null, but the row click handler calls it without a check, so it must be set before
     * the first tap.
     */
    private DrawerItemListener drawerItemListener;
    ImageView profileCameraButton;
    ImageView profileImage;


    private String[] menuTitles;
    /**
     * Absolute path of profile.jpg, set by createProfileImageFile; showImage reads it only below
     * KitKat.
     */
    private String photoPath = "";
    /**
     * Elapsed-realtime timestamp of the last picker sheet shown, used by showImagePickerDialog to
     * drop repeat opens.
     */
    private long lastClickTime = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Links the drawer to the toolbar icon. fragmentId names the view that slides out and is
     * looked up in the activity at call time, so that view must already exist; closeDrawer and row
     * taps later close exactly that view.
     */
    public void setupDrawer(int fragmentId, DrawerLayout layout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        drawerLayout = layout;

        drawerToggle = new ActionBarDrawerToggle(getActivity(), layout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // On opening, the keyboard is hidden, MainActivity.drawerOpen is flagged and the
                // activity rebuilds its options menu; any exception is only logged.
                try {
                    if (drawerItemListener != null) {
                        super.onDrawerOpened(drawerView);
                        hideKeyboard(getActivity());
                        MainActivity.drawerOpen=true;
                        getActivity().invalidateOptionsMenu();
                    }
                } catch (Exception e) {
                    Log.v("opendrawer EX",""+e.getMessage());
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                MainActivity.drawerOpen=false;
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Fades the toolbar in step with the slide: offset 0 gives alpha 1, half open
                // (0.5) gives 0.75, and fully open (1) gives 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState is posted to run after the layout pass, when the drawer's open or closed state
        // is settled and the toolbar icon can match it.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });



    }

    @Override
    public void onResponse(String requestName, int statusCode, String response) {

        // Only the upload task's responses are handled; any other request name is ignored.
        if (requestName.equals(ProfileImageUploadTask.requestName)){
            try {
                // 200 and 204 count as success and are only logged; 401 shows the logout dialog,
                // 400 and 500 a server-issue dialog, and every other code, for example 404, the
                // not-connected dialog.
                if (statusCode == 200 || statusCode == 204) {
                    Log.v("status", "" + statusCode);
                } else if (statusCode == 401) {
                    AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (statusCode == 400 || statusCode == 500) {
                    AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(getActivity());
                }
            } catch (Exception e) {
                Log.e("profile Async", "Error!", e);
            }
        }



    }

    /**
     * Implemented by the host to act on a menu row; position follows the title order set in
     * buildDrawerItems, from 0 for home to 8 for logout.
     */
    public interface DrawerItemListener {
        void onDrawerItemSelected(View view, int position);
    }

    /**
     * Refreshes the cached country, operator and image-base fields from preferences, shows the
     * stored user name when both the user and msisdn keys exist, and reloads the photo. It needs
     * accountNumberText and profileImage bound, so it runs at the end of onCreateView and again in
     * onResume.
     */
    public void loadUserProfile() {

        prefs = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        countryName = prefs.getString(AppConfig.CountryNameKey, "");
        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        imageBaseUrl=prefs.getString(AppConfig.ProfileImageKey,"");

        if (prefs.contains("user") && prefs.contains("msisdn")) {
            String userName = prefs.getString("user", "");
            accountNumberText.setText(userName);
        }

        // The URL is base plus msisdn, so a base ending in "/img/" with msisdn "123" loads
        // ".../img/123". Memory and network caches are skipped for both reading and storing, so a
        // photo just uploaded under the same URL is fetched again instead of coming from a cache.
        // The result is cropped to 330x330, and the default drawable shows while loading and on
        // error.
        Picasso.with(getActivity())
                .load(imageBaseUrl+prefs.getString("msisdn", ""))
                .resize(330, 330)
                .centerCrop()
                .rotate(0,200,100)
                .error(R.drawable.ppppp)
                .placeholder(R.drawable.ppppp)
                .memoryPolicy(MemoryPolicy.NO_CACHE,MemoryPolicy.NO_STORE)
                .networkPolicy(NetworkPolicy.NO_CACHE,NetworkPolicy.NO_STORE)
                .into(profileImage);
    }

    /**
     * Chains the photo flow by request code: camera capture leads to a crop, a gallery pick leads
     * to a crop, and a crop result is decoded, shown and uploaded. The checks are separate ifs
     * rather than else-ifs, so the final resultCode test runs whatever the request code was.
     */
    @TargetApi(16)
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        if (requestCode == REQUEST_IMAGE_CAPTURE) {
            if (getActivity() == getActivity() && resultCode == getActivity().RESULT_OK) {
                // openCamera had the camera write into profile.jpg, so the crop reads that file
                // and overwrites it in place. selectedImageUri is cleared so the resultCode 96
                // branch cannot reuse an older gallery pick.
                File mFileTemp = new File(getContext().getExternalFilesDir(null), "/" + AppConfig.AppName + "/profile.jpg");
                selectedImageUri = null;
                Uri sourceUri = Uri.fromFile(mFileTemp);
                Uri destinationUri = sourceUri;
                startCrop(sourceUri, destinationUri);

            }
        }

        if (requestCode == UCrop.REQUEST_CROP) {
            if (getActivity() == getActivity() && resultCode == getActivity().RESULT_OK) {
                if (data != null) {
                    // UCrop.getOutput gives back the destination URI that startCrop was given.
                    final Uri resultUri = UCrop.getOutput(data);

                    showImage(resultUri);

                    try {

                        Bitmap thumbnail;
                        // Below API 28 the MediaStore helper decodes the image; from API 28 on,
                        // ImageDecoder is used.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                            thumbnail = MediaStore.Images.Media.getBitmap(
                                    getActivity().getContentResolver(), resultUri);
                        } else {
                            ImageDecoder.Source source = ImageDecoder.createSource(
                                    getActivity().getContentResolver(), resultUri);
                            thumbnail = ImageDecoder.decodeBitmap(source);
                        }
                        // Writes the decoded bitmap back to profile.jpg at JPEG quality 50 and
                        // starts the upload.
                        saveAndUploadBitmap(thumbnail);
                    } catch (Exception e) {
                        Log.v("onActivityResult Ex", "" + e.getMessage());
                    }
                }
            }
        }
        if (requestCode == REQUEST_PICK_IMAGE) {
            if (getActivity() == getActivity() && resultCode == getActivity().RESULT_OK) {

                if (data != null) {
                    try {
                        // The picked content URI is kept in selectedImageUri so the resultCode 96
                        // branch can fall back to it; the crop writes to profile.jpg rather than
                        // back into the source.
                        selectedImageUri = data.getData();
                        File mFileTemp;
                        // This call also sets photoPath to the same file.
                        mFileTemp = createProfileImageFile();
                        Uri sourceUri = selectedImageUri;
                        Uri destinationUri = Uri.fromFile(mFileTemp);
                        Log.v("sourceUri",""+sourceUri);
                        Log.v("sourceUridest",""+destinationUri);
                        startCrop(sourceUri, destinationUri);
                    } catch (Exception e) {
                        Log.v("Exception gallery", "" + e.getMessage());
                    }
                }
            }
        }
        // Tested on resultCode alone, for any request code. When a gallery pick is remembered, the
        // original uncropped image is shown, decoded and uploaded instead of a cropped one.
        if (resultCode == 96) {
            try {
                if (selectedImageUri != null) {
                    showImage(selectedImageUri);

                    Bitmap thumbnail;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                        thumbnail = MediaStore.Images.Media.getBitmap(
                                getActivity().getContentResolver(), selectedImageUri);
                    } else {
                        ImageDecoder.Source source =
                                ImageDecoder.createSource(getActivity().getContentResolver(), selectedImageUri);
                        thumbnail = ImageDecoder.decodeBitmap(source);
                    }
                    saveAndUploadBitmap(thumbnail);
                }
            } catch (Exception e) {
                Log.v("Exception gallery", "" + e.getMessage());
            }
        }

    }

    /**
     * From KitKat on, CameraFileResolver turns the URI into a File; older versions ignore the
     * argument and read photoPath. Any failure, such as an unresolved file, is logged and leaves
     * the current image in place.
     */
    private void showImage(Uri selectedImageUri) {
        try {
            File mFileTemp;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //version 4.4
                mFileTemp = CameraFileResolver.getFileFromUri(getActivity(), selectedImageUri);
            } else {
                mFileTemp = new File(photoPath);
            }

            FileInputStream in = null;
            in = new FileInputStream(mFileTemp);
            // decodeStream returns null for data it cannot decode, and setting null clears the
            // image view.
            Bitmap bmp = BitmapFactory.decodeStream(in);
            in.close();
            profileImage.setImageBitmap(bmp);
        } catch (Exception e) {
            Log.v("Ex showImage", "" + e.getMessage());
        }

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        super.onStart();
        prefs = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        String languageToLoad = prefs.getString(AppConfig.LanguagesKey, "");
        setLanguage(languageToLoad);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer_new, container, false);
        prefs = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        myDevicesButton = (Button) view.findViewById(R.id.my_devices);
        profileImage = (ImageView) view.findViewById(R.id.profile_image);
        profileCameraButton = (ImageView) view.findViewById(R.id.profile_camera);
        networkNameText = (TextView) view.findViewById(R.id.network_name);
        editImage = (ImageView) view.findViewById(R.id.edit_image);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_indicater);
        loyaltyStreakLayout = (LinearLayout) view.findViewById(R.id.loyality_streak_linearlayout);
        loyaltyStreakGift = (ImageView) view.findViewById(R.id.loyality_streak_gift);
        loyaltyStreakView = view.findViewById(R.id.loyality_streak_view);
        rateDescriptionLayout=(LinearLayout) view.findViewById(R.id.rate_description_linear);
        rateDescriptionText = (TextView) view.findViewById(R.id.rate_description);
        facebookIcon= view.findViewById(R.id.facebook_icon);
        instagramIcon = view.findViewById(R.id.instagram_icon);



        // The streak section shows only when the module flag is "1" and a login counter is stored.
        // The counter also becomes the star rating, so a stored value that is not a number makes
        // Integer.parseInt throw here.
        String loginCounter=prefs.getString(AppConfig.LoginCounterKey,"");
        String streakModule=prefs.getString(AppConfig.LoyaltyStreakModuleKey,"");

        if (streakModule.equals("1")){
            if (!loginCounter.equals("")){
                loyaltyStreakView.setVisibility(View.VISIBLE);
                loyaltyStreakLayout.setVisibility(View.VISIBLE);
                int rateValue=Integer.parseInt(loginCounter);
                ratingBar.setRating(rateValue);

                // Counters "0" to "5" each choose their own text; any other number, for example
                // "6", still sets the rating but leaves the layout's default text.
                if (loginCounter.equals("0")){
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_zero));
                }else if (loginCounter.equals("1")){
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_one));
                }else if (loginCounter.equals("2")){
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_two));
                }else if (loginCounter.equals("3")){
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_three));
                }else if (loginCounter.equals("4")){
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_four));
                }else if (loginCounter.equals("5")){
                    rateDescriptionText.setText(getActivity().getResources().getString(R.string.loyality_streak_text_five));
                }
            }else {

                loyaltyStreakLayout.setVisibility(View.GONE);
                loyaltyStreakView.setVisibility(View.GONE);
            }

        }else {

            loyaltyStreakLayout.setVisibility(View.GONE);
            loyaltyStreakView.setVisibility(View.GONE);
        }

        loyaltyStreakGift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppDialogs.showInfoDialog(getActivity(),getActivity().getResources().getString(R.string.loyality_streak_title),getActivity().getResources().getString(R.string.loyality_streak_subtitle));
            }
        });

        accountNumberText = (TextView) view.findViewById(R.id.account_number1);
        userNameText = (TextView) view.findViewById(R.id.user_name1);
        descriptionText = (TextView) view.findViewById(R.id.description);
        followersText = (TextView) view.findViewById(R.id.followers);



        String customerName = prefs.getString(AppConfig.CustomerNameKey, "");
        String customerDescription = prefs.getString(AppConfig.CustomerDescriptionKey, "");
        String followersCount = prefs.getString(AppConfig.FollowersCountKey, "");

        // Builds "label: N" with only the count N underlined. positionOfColon is in fact the start
        // index of the count: with an 11-character label prefix and count "42" it is 11, and the
        // underline covers indices 11 to 13. indexOf takes the first match, so a count that also
        // appears inside the label would be found there; any exception falls back to plain text.
        if (!followersCount.equals("")) {
            try {
                String field = getResources().getString(R.string.followers)+": ";
                String indicator = field + followersCount;
                int positionOfColon = indicator.indexOf(followersCount);
                int lengthOfAmount = followersCount.length();
                Spannable spannedText = new SpannableString(indicator);
                spannedText.setSpan(new RelativeSizeSpan(1), 0, positionOfColon, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannedText.setSpan(new RelativeSizeSpan(1), positionOfColon + lengthOfAmount, indicator.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannedText.setSpan(new UnderlineSpan(), positionOfColon, positionOfColon + lengthOfAmount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                followersText.setText(spannedText);
            } catch (Exception e) {
                followersText.setText(getResources().getString(R.string.followers)+": " + followersCount);
            }
        } else {
            // An empty count hides the view; only onResume makes it visible again once a count is
            // stored.
            followersText.setText("");
            followersText.setVisibility(View.GONE);
        }
        // An empty name or description falls back to a prompt string asking the user to enter one.
        if (!customerName.equals("")) {
            userNameText.setText(customerName);
        } else {
            userNameText.setText(getResources().getString(R.string.enter_your_name));
        }
        if (!customerDescription.equals("")) {
            descriptionText.setText(customerDescription);
        } else {
            descriptionText.setText(getResources().getString(R.string.enter_your_desc));

        }

        followersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The followers screen opens only when a network is available; otherwise a Wi-Fi
                // dialog is shown.
                if (AppDialogs.isNetworkAvailable(getActivity())) {
                    Intent intent = new Intent(getActivity(), FollowersActivity.class);
                    startActivity(intent);
                } else {
                    AppDialogs.showWifiConnectionDialog(getActivity());
                }
            }
        });
        editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), UserProfileActivity.class);
                startActivity(intent);
            }
        });

        language = prefs.getString(AppConfig.LanguagesKey, "");

        //currently logged in user details
        countryName = prefs.getString(AppConfig.CountryNameKey, "");
        operatorName = prefs.getString(AppConfig.OperatorNameKey, "");
        imageBaseUrl=prefs.getString(AppConfig.ProfileImageKey,"");
        String countryFullName = prefs.getString(AppConfig.CountryFullNameKey, "");
        // Operator and full country name are joined with a space, so when both are empty the text
        // is a single space.
        networkNameText.setText(operatorName + " " + countryFullName);


        drawerList = (RecyclerView) view.findViewById(R.id.drawerList);





        // Items are built before the adapter is created because the adapter receives this same
        // list.
        buildDrawerItems();
        adapter = new NavDrawerAdapter(getActivity(), drawerItems);
        drawerList.setAdapter(adapter);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // RecyclerTouchListener detects row taps; the tapped position goes to the host listener
        // and then the drawer closes.
        drawerList.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), drawerList, new RecyclerClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                drawerItemListener.onDrawerItemSelected(view, position);
                drawerLayout.closeDrawer(containerView);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


        myDevicesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (AppDialogs.isNetworkAvailable(getActivity())) {
                    Intent i = new Intent(getActivity(), UserProfileShowDevices.class);
                    startActivity(i);
                } else {
                    AppDialogs.showWifiConnectionDialog(getActivity());
                }

                // The drawer closes whether or not the devices screen opened.
                drawerLayout.closeDrawer(containerView);
            }
        });

        // From API 23 permissions are checked first. checkCameraPermissions returns false after it
        // sends a request, and the picker then opens from onRequestPermissionsResult; older
        // versions open the picker directly.
        profileCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AppDialogs.isNetworkAvailable(getActivity())){
                    AppDialogs.showNoConnectionDialog(getActivity());
                }else {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkCameraPermissions(getActivity())) {

                            showImagePickerDialog();
                        }
                    }else {

                        showImagePickerDialog();
                    }
                }

            }
        });

        // First tries the stored link through an app-specific URI scheme. If no activity can
        // handle it, startActivity throws and the store listing opens instead; a failure there is
        // only logged.
        facebookIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    String fbLink=prefs.getString(AppConfig.FacebookLinkKey,"");
                    String fbUsername="";
                    try {
                        fbUsername="fb://facewebmodal/f?href="+fbLink;
                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbUsername));
                        startActivity(facebookIntent);
                    } catch (Exception e) {
                        Intent facebookIntent = new Intent(Intent.ACTION_VIEW);
                        facebookIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.facebook.katana"));
                        startActivity(facebookIntent);
                    }


                }catch (Exception e){
                    Log.v("FB Click EX",""+e.getMessage());
                }
            }
        });

        instagramIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    // Opens the stored link as given; if no activity handles it, for example
                    // because the link is empty, the store listing opens instead.
                    String instagramLink=prefs.getString(AppConfig.InstagramLinkKey,"");

                    try{
                        Intent instagramIntent = new Intent(Intent.ACTION_VIEW);
                        instagramIntent.setData(Uri.parse(instagramLink));
                        startActivity(instagramIntent);
                    }catch(Exception e){
                        Intent instagramIntent = new Intent(Intent.ACTION_VIEW);
                        instagramIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.instagram.android"));
                        startActivity(instagramIntent);
                    }

                }catch (Exception e){
                    Log.v("FB Click EX",""+e.getMessage());
                }
            }
        });

        // Loads the user name and photo now that the views are bound.
        loadUserProfile();


        return view;

    }

    @TargetApi(23)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CAMERA_AND_STORAGE_PERMISSIONS:
                // For the combined request, index 0 is the camera and index 1 the first storage or
                // media permission, matching the order built in checkCameraPermissions; -1 is the
                // value of PERMISSION_DENIED. Both granted opens the picker, camera only shows the
                // storage dialog, and storage only opens the picker and also shows the dialog.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    showImagePickerDialog();
                } else if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == -1)) {
                    AppDialogs.showCameraStorageDialog(getActivity(), Boolean.FALSE);
                } else if ((grantResults.length > 0) && (grantResults[0] == -1) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    showImagePickerDialog();
                    AppDialogs.showCameraStorageDialog(getActivity(), Boolean.FALSE);
                } else {
                    // shouldShowRequestPermissionRationale returns true when the user denied
                    // without choosing not to be asked again; the flag passed to the dialog tells
                    // that case apart from a permanent denial.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        Log.e("camera permision denied", "" + Manifest.permission.CAMERA);
                        AppDialogs.showCameraStorageDialog(getActivity(), Boolean.TRUE);
                    } else {
                        AppDialogs.showCameraStorageDialog(getActivity(), Boolean.FALSE);
                    }
                }
                break;

            case REQUEST_CAMERA_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    showImagePickerDialog();
                } else {
                    if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        //denied

                        AppDialogs.showCameraPermissionDialog(getActivity(), Boolean.TRUE);

                    } else {

                        AppDialogs.showCameraPermissionDialog(getActivity(), Boolean.FALSE);

                    }
                }
                break;

            case REQUEST_STORAGE_PERMISSION:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

                    showImagePickerDialog();

                } else {

                    // Before API 33 the rationale check is for external storage; from API 33 it
                    // needs all three media permissions to still allow a rationale.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                            (shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_IMAGES) &&
                                    shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_AUDIO) &&
                                    shouldShowRequestPermissionRationale(Manifest.permission.READ_MEDIA_VIDEO))) {
                        AppDialogs.showStorageAccessDialog(getActivity(), Boolean.TRUE);
                    } else {
                        AppDialogs.showStorageAccessDialog(getActivity(), Boolean.FALSE);
                    }
                }

                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        loadUserProfile();

        String customerName = prefs.getString(AppConfig.CustomerNameKey, "");
        String customerDescription = prefs.getString(AppConfig.CustomerDescriptionKey, "");
        String followersCount = prefs.getString(AppConfig.FollowersCountKey, "");
        if (!followersCount.equals("")) {
            followersText.setVisibility(View.VISIBLE);
            try {
                String field = getResources().getString(R.string.followers)+": ";
                String indicator = field + followersCount;
                int positionOfColon = indicator.indexOf(followersCount);
                int lengthOfAmount = followersCount.length();
                Spannable spannedText = new SpannableString(indicator);
                spannedText.setSpan(new RelativeSizeSpan(1), 0, positionOfColon, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannedText.setSpan(new RelativeSizeSpan(1), positionOfColon + lengthOfAmount, indicator.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannedText.setSpan(new UnderlineSpan(), positionOfColon, positionOfColon + lengthOfAmount, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                followersText.setText(spannedText);
            } catch (Exception e) {
                followersText.setText(getResources().getString(R.string.followers)+": " + followersCount);
            }
        } else {
            followersText.setText("");
            followersText.setVisibility(View.GONE);
        }
        if (!customerName.equals("")) {
            userNameText.setText(customerName);
        } else {
            userNameText.setText(getResources().getString(R.string.enter_your_name));
        }
        if (!customerDescription.equals("")) {
            descriptionText.setText(customerDescription);
        } else {
            descriptionText.setText(getResources().getString(R.string.enter_your_desc));
        }
    }

    /**
     * An empty code leaves the locale unchanged. Otherwise the process default locale and the
     * activity's resources are switched, so only resources read afterwards use the new language;
     * views already filled keep their text until they are set again.
     */
    public void setLanguage(String language) {

        if (language.equalsIgnoreCase("")) {
            return;
        } else {

            locale = new Locale(language);
            Log.v("changeLang", language);
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getActivity().getResources().updateConfiguration(config, getActivity().getResources().getDisplayMetrics());
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean checkCameraPermissions(@NonNull Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                    getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                    getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                    getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, REQUEST_CAMERA_AND_STORAGE_PERMISSIONS);

                return false;
            } else if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);

                return false;
            } else if (getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED &&
                    getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED &&
                    getActivity().checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO}, REQUEST_STORAGE_PERMISSION);

                return false;
            }
        } else {

            if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED &&
                    activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_AND_STORAGE_PERMISSIONS);

                return false;
            } else if (getActivity().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);

                return false;
            } else if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);

                return false;
            }
        }

        return true;
    }

    /**
     * The title order sets the positions the host receives, from 0 for home to 8 for logout. The
     * share label depends on whether the referral option is "1".
     */
    public void buildDrawerItems() {

        String shareText="";
        if (AppConfig.ReferralMessageOptionKey.equals("1")){
            shareText=getResources().getString(R.string.share_app_button);
        }else {
            shareText=getResources().getString(R.string.share_app);
        }

        menuTitles = new String[]{
                getResources().getString(R.string.home),
                getResources().getString(R.string.my_content),
                getResources().getString(R.string.favorites),
                getResources().getString(R.string.history),
                shareText,
                getResources().getString(R.string.feedback),
                getResources().getString(R.string.support),
                getResources().getString(R.string.settings),
                getResources().getString(R.string.logout)

        };
        // Clearing first stops repeated calls from appending duplicate rows.
        drawerItems.clear();
        for (String item : menuTitles) {

            NavDrawerItem navDrawerItem = new NavDrawerItem();
            navDrawerItem.setTitle(item);
            drawerItems.add(navDrawerItem);
        }
    }

    /**
     * Rebuilds the titles, for example after a language change, and refreshes the shared adapter.
     * The adapter must already exist from onCreateView.
     */
    public void reloadDrawerItems() {

        buildDrawerItems();
        adapter.notifyDataSetChanged();
    }

    /**
     * Ignores calls within 5000 ms of the last sheet shown. elapsedRealtime keeps counting through
     * sleep and does not change with the wall clock. With a sheet at 10.0 s, a tap at 13.0 s is
     * dropped and a tap at 15.5 s shows the sheet again. The permission-result path also calls
     * this, so the same window applies there.
     */
    public void showImagePickerDialog() {
        if (SystemClock.elapsedRealtime() - lastClickTime < 5000) {
            // Prevent double-click
            return;
        }

        lastClickTime = SystemClock.elapsedRealtime();
        new BottomSheet.Builder(getActivity(),R.style.BottomSheet_StyleDialog)
                .title(getResources().getString(R.string.select_pic))
                .sheet(R.menu.profile_image_menun)
                .listener(new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Menu ids from profile_image_menun choose the action. Remove puts back
                        // the default drawable, writes it to profile.jpg at full quality and
                        // uploads it as the new photo.
                        switch (which) {
                            case R.id.camera:
                                try {
                                    openCamera();
                                } catch (Exception e) {
                                    Log.v("Bottomsheet Ex", "" + e.getMessage());
                                }
                                break;
                            case R.id.gallery:
                                try {
                                    openGallery();
                                } catch (Exception e) {
                                    Log.v("Bottomsheet Ex", "" + e.getMessage());
                                }

                                break;
                            case R.id.remove:
                                try {
                                    profileImage.setImageBitmap(null);
                                    Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ppppp);
                                    // The cast needs the default drawable to be a BitmapDrawable;
                                    // any other type throws, and the exception is caught and
                                    // logged below.
                                    Bitmap defaultbitmap = ((BitmapDrawable) drawable).getBitmap();
                                    saveBitmapToFile(defaultbitmap, "profile.jpg");
                                    profileImage.setImageBitmap(defaultbitmap);

                                } catch (Exception e) {
                                    Log.v("Bottomsheet Ex", "" + e.getMessage());
                                }

                                break;
                        }
                    }
                }).show();
    }

    /**
     * Always gives the same path, profile.jpg in an AppName folder under the app's external files
     * directory, so each new photo replaces the last one. It does not create the file or folder
     * and only prints whether the file exists. It also stores the path in photoPath for showImage.
     */
    private File createProfileImageFile() throws IOException {

        File image = new File(getContext().getExternalFilesDir(null), "/" + AppConfig.AppName + "/profile.jpg");
        System.out.println(image.getAbsolutePath());
        if(image.exists()){
            System.out.println("File exists");
        }else {
            System.out.println("File not exists");
        }
        photoPath = getContext().getExternalFilesDir(null) + "/" + AppConfig.AppName + "/profile.jpg";
        return image;
    }

    /**
     * Static so any screen can call it. With a focused view that has a window token, the keyboard
     * is hidden from that window; otherwise the window's soft input mode is set to always hidden.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View currentFocusedView = activity.getCurrentFocus();
            if (currentFocusedView != null && currentFocusedView.getWindowToken() != null) {
                inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
            } else {
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }

        }catch (Exception e){
            Log.v("Ex ",""+e.getMessage());
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera write the full-size photo into profile.jpg instead of
     * returning a thumbnail. From API 24 a FileProvider content URI is needed to share the file
     * with another app; the package name is the authority, so a provider with that authority must
     * be declared. If no file is available, nothing is launched.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        File photoFile = null;

        try {
            photoFile = createProfileImageFile();
        } catch (Exception ex) {
            ex.printStackTrace();
            showToast(getActivity(),"Please take another image");
        }

        if (photoFile != null) {

            Uri photoURI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(getActivity(), getActivity().getApplicationContext().getPackageName(), photoFile) : Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Deletes any existing file of that name, writes the bitmap as JPEG at quality 100, shows it
     * and starts the upload. The upload always sends profile.jpg, whatever fileName is.
     */
    public void saveBitmapToFile(Bitmap bitmap, String fileName) {

        File imagePath = new File(getContext().getExternalFilesDir(null), "/" + AppConfig.AppName + "/");
        File file = new File(imagePath, fileName);

        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out = null;

        try {

            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            profileImage.setImageBitmap(bitmap);
            String profileImagePath = getContext().getExternalFilesDir(null) + "/" + AppConfig.AppName + "/profile.jpg";
            ProfileImageUploadTask profileImageUploadTask = null;
            profileImageUploadTask = new ProfileImageUploadTask(getActivity(), this);
            profileImageUploadTask.execute(profileImagePath);
            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Overwrites profile.jpg at JPEG quality 50, shows the bitmap and starts the upload, whose
     * status returns through onResponse. If the output stream cannot be opened, for example
     * because the folder is missing, the exception is printed and no upload starts.
     */
    public void saveAndUploadBitmap(Bitmap bitmap) {

        File file = new File(getContext().getExternalFilesDir(null), "/" + AppConfig.AppName + "/profile.jpg");

        FileOutputStream out = null;

        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);

            profileImage.setImageBitmap(bitmap);
            String imagePath = getContext().getExternalFilesDir(null) + "/" + AppConfig.AppName + "/profile.jpg";
            ProfileImageUploadTask profileImageUploadTask = null;
            profileImageUploadTask = new ProfileImageUploadTask(getActivity(), this);
            profileImageUploadTask.execute(imagePath);

            out.flush();
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * setType allows any image, and from KitKat EXTRA_MIME_TYPES narrows the choice to JPEG and
     * PNG. The result comes back with REQUEST_PICK_IMAGE.
     */
    private void openGallery() {
        Intent i = new Intent(android.content.Intent.ACTION_GET_CONTENT);
        i.setType("image/*");
        i.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String[] mimeTypes = {"image/jpeg", "image/png"};
            i.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        startActivityForResult(Intent.createChooser(i, "Select Picture"), REQUEST_PICK_IMAGE);
    }

    /**
     * Crops to a square, since 50:50 equals 1:1, under a circular dimmed overlay, and writes at
     * most 300x300 pixels at quality 100 to destinationUri. The input is decoded at no more than
     * 10000 pixels per side. Passing this fragment to start sends the result to its
     * onActivityResult with UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri, Uri destinationUri) {
        UCrop.Options options = new UCrop.Options();
        options.setCircleDimmedLayer(true);
        options.setToolbarWidgetColor((ContextCompat.getColor(getContext(), R.color.white)));
        options.setToolbarColor((ContextCompat.getColor(getContext(), R.color.ToolbarcolorPrimary)));
        options.setStatusBarColor((ContextCompat.getColor(getContext(), R.color.ToolbarcolorPrimary)));

        options.setMaxBitmapSize(10000);
        options.setCompressionQuality(100);
        UCrop.of(uri, destinationUri).
                withOptions(options).
                withMaxResultSize(300, 300).
                withAspectRatio(50, 50).
                start(getContext(), this);
    }

    /**
     * Turns raw touches into row taps and long presses without consuming them:
     * onInterceptTouchEvent always returns false, so scrolling and the row views still receive
     * every event.
     */
    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private RecyclerClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView,
                                     final RecyclerClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // Long presses come from the detector's own callback, with the row looked up
                    // under the press point.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The row under the touch point is found for every event. getChildAdapterPosition
            // returns NO_POSITION (-1) for a view that is being removed, and that value is still
            // passed on.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }
    }

    /**
     * Callbacks for RecyclerTouchListener; the drawer uses only onItemClick and leaves
     * onItemLongClick empty.
     */
    public static interface RecyclerClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Must be called before the user taps a row, because the click handler does not check for
     * null.
     */
    public void setDrawerItemListener(DrawerItemListener listener) {
        drawerItemListener = listener;
    }

    /**
     * Always returns true; no state is consulted.
     */
    public boolean isDrawerEnabled() {
        return true;
    }

    /**
     * Uses the static layout and the container found in setupDrawer, so setupDrawer must have run
     * first.
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(containerView);
    }

    /**
     * Redraws the rows from the current drawerItems without rebuilding the titles, unlike
     * reloadDrawerItems.
     */
    public void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

}

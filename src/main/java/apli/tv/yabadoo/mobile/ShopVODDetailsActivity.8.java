/*
 * Shows a shop detail screen for one video service. It opens a dialog listing purchased packages
 * whose type matches the service's content type, sends a watch request through WatchVodTask
 * charged to a package, and starts the matching player. serviceId, videoInfo, userInfo and
 * packageUserId are shared across these steps. showPurchasedPlanDialog must run before onResult
 * because it creates the dialog that onResult dismisses. finish reads extras, so extras must be
 * set before the activity closes.
 */
package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.mobile.home.adapters.MayAlsoLikeAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackagesGridAdapter;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.WatchVodTask;

import models.PackageItem;
import models.ServiceItem;
import models.VideoItem;
import java.util.ArrayList;
import java.util.Locale;

public class ShopVODDetailsActivity extends AppCompatActivity implements ResponseListener, QuadStringResultListener {
    PackagesGridAdapter packageAdapter;
    Bundle extras;
    LinearLayout packageContainer;
    LinearLayout buttonsLayout;
    MayAlsoLikeAdapter episodesAdapter;
    CardView cardView;
    /**
     * Holds the numeric id of the package that purchaseSelectedPackage picked.
     */
    int selectedIndex2;
    /**
     * Null until showPurchasedPlanDialog creates it; onResult dismisses it.
     */
    AlertDialog dialog;
    String serviceId = "";
    VideoItem videoInfo = new VideoItem();
    /**
     * Starts as an empty object; showPurchasedPlanDialog replaces it with the stored service row.
     */
    ServiceItem userInfo = new ServiceItem();
    /**
     * This flag and the next are read by finish to decide whether a result is returned.
     */
    boolean isLoading = false;
    boolean dialogShown = false;
    String languageCode = "";
    /**
     * This is the list handed to the dialog's adapter; it is refilled in place from the last DAO
     * query.
     */
    ArrayList<PackageItem> packageList = new ArrayList<>();
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    ArrayList<PackageItem> availablePackages2 = new ArrayList<>();
    /**
     * Taken from the last package chosen, and passed to the player only on the trailer path.
     */
    String packageUserId = "";
    String parentServiceId = "";

    /**
     * Builds and shows a modal dialog that outside taps cannot close, then fills it. The header
     * shows the count and content label, the video image, and the purchased packages matching
     * userInfo.contentType.
     */
    void showPurchasedPlanDialog() {
        AlertDialog.Builder packagePurchaseDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = ShopVODDetailsActivity.this.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.package_purchased_plan_new_row, null);
        packagePurchaseDialogBuilder.setView(dialogView);
        dialog = packagePurchaseDialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Reloads userInfo first so that contentType below matches serviceId; a null contentType
        // would throw on the equals checks.
        ServiceDao serviceDao = new ServiceDao(ShopVODDetailsActivity.this);
        serviceDao.open();
        userInfo = serviceDao.getServiceById(serviceId);
        serviceDao.close();

        TextView packageText = (TextView) dialogView.findViewById(R.id.packagetext);
        ImageView movie_img = (ImageView) dialogView.findViewById(R.id.movie_image);
        TextView movie_title = (TextView) dialogView.findViewById(R.id.movie_text);
        TextView movie_type = (TextView) dialogView.findViewById(R.id.movie_desc);
        ListView package_list = (ListView) dialogView.findViewById(R.id.packagelist);
        package_list.setFocusableInTouchMode(true);
        package_list.setFocusable(true);

        // Codes "0" to "3" map to clips, movies, episodes and plays. Any other code leaves the
        // label empty, so the title is just "1".
        String from_where = "";
        if (userInfo.contentType.equals("0")) {
            from_where = from_where + " " + getResources().getString(R.string.clips);
        }
        if (userInfo.contentType.equals("1")) {
            from_where = from_where + " " + getResources().getString(R.string.movies);
        }
        if (userInfo.contentType.equals("2")) {
            from_where = from_where + " " + getResources().getString(R.string.episodes);
        }
        if (userInfo.contentType.equals("3")) {
            from_where = from_where + " " + getResources().getString(R.string.plays);
        }

        // For contentType "1" the text is "1 " plus the movies label; only character 0, the "1",
        // is enlarged 1.5 times and coloured white.
        SpannableString formattedText = new SpannableString("1" + from_where);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.5f);
        ForegroundColorSpan foregroundSpan = new ForegroundColorSpan(Color.WHITE);
        formattedText.setSpan(sizeSpan, 0, 1, 0);
        formattedText.setSpan(foregroundSpan, 0, 1, 0);
        movie_title.setText(formattedText);

        movie_type.setText(getResources().getString(R.string.deducted_from));
        packageText.setText(getResources().getString(R.string.owenedpackages));

        MainActivity.imageLoader.displayImage(videoInfo.imageUrl, movie_img, MainActivity.imageOptions);

        VodPackageDao packageDao = new VodPackageDao(ShopVODDetailsActivity.this);
        packageDao.open();
        packageList.clear();
        availablePackages2 = packageDao.getPurchasedPackagesByType(userInfo.contentType);
        packageList.addAll(availablePackages2);
        packageDao.close();
        packageAdapter = new PackagesGridAdapter(ShopVODDetailsActivity.this, packageList, ShopVODDetailsActivity.this, userInfo.contentType);
        package_list.setAdapter(packageAdapter);
    }

    /**
     * Lowercases the code, so "EN" becomes "en". API 17 and newer use setLocale and older versions
     * set the locale field; updateConfiguration then applies the change to this activity's
     * resources.
     */
    public void setLocale(String lang) {
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            conf.setLocale(new Locale(lang.toLowerCase()));
        } else {
            conf.locale = new Locale(lang.toLowerCase());
        }
        res.updateConfiguration(conf, dm);
    }

    /**
     * The "fromshop" extra tells UserProfile where it was opened from.
     */
    void openUserProfile() {
        Intent intent = new Intent(ShopVODDetailsActivity.this, UserProfile.class);
        Bundle myExtras = new Bundle();
        myExtras.putString("fromshop", "shopbundle");
        intent.putExtras(myExtras);
        startActivity(intent);
    }

    /**
     * Trailers use request code 3000 and include packageUserId. Full playback uses request code
     * 2000 and omits the package user id.
     */
    void playVideo(boolean isTrailer) {
        Intent intent;
        if (isTrailer) {
            intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);
            intent.putExtra("serviceid", serviceId);
            intent.putExtra("videoname", videoInfo.name);
            intent.putExtra("pkg_usr_id_fk", packageUserId);
            intent.putExtra("videoid", videoInfo.id);
            intent.putExtra("ParentServiceID", parentServiceId);
            startActivityForResult(intent, 3000);
        } else {
            // Free means all three flags are "0" or freeFlag is "1". For example, paid "1", free
            // "0" and purchase "0" takes the else branch. On the free path, contentType "1" opens
            // the single-video player and anything else opens the series player.
            if ((userInfo.paidFlag.equals("0") && userInfo.freeFlag.equals("0") && userInfo.purchaseFlag.equals("0")) || userInfo.freeFlag.equals("1")) {
                if (userInfo.contentType.equals("1")) {
                    intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);
                } else {
                    intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOWatchSeries.class);
                }
                Bundle myExtras = new Bundle();
                myExtras.putString("serviceid", serviceId);
                myExtras.putString("videoid", videoInfo.id);
                myExtras.putString("ParentServiceID", parentServiceId);
                intent.putExtra("videoname", videoInfo.name);
                intent.putExtras(myExtras);
                startActivityForResult(intent, 2000);
            } else {
                intent = new Intent(ShopVODDetailsActivity.this, VideoPlayerEXOActivity.class);
                intent.putExtra("serviceid", serviceId);
                intent.putExtra("videoname", videoInfo.name);
                intent.putExtra("videoid", videoInfo.id);
                intent.putExtra("ParentServiceID", parentServiceId);
                startActivityForResult(intent, 2000);
            }
        }
    }

    /**
     * Reads purchased packages that still have a quantity for this content type, then requests the
     * watch charged to the first one. If the list is empty, the loop never runs and the request
     * goes out with empty package fields.
     */
    public void purchaseSelectedPackage() {
        VodPackageDao packageDao = new VodPackageDao(ShopVODDetailsActivity.this);
        packageDao.open();
        availablePackages.clear();
        availablePackages = packageDao.getPurchasedPackagesWithQuantity(userInfo.contentType);
        packageDao.close();

        String packageId = "", packageUserFk = "", packagePrice = "", packageDuration = "";

        // Always takes the first package and marks it as selected
        for (int i = 0; i < availablePackages.size(); i++) {
            availablePackages.get(0).selected = false;

            packageId = availablePackages.get(0).id;
            packageUserFk = availablePackages.get(0).pkgUserId;
            packagePrice = availablePackages.get(0).price;
            packageDuration = availablePackages.get(0).duration;
            availablePackages.get(0).selected = true;

            // Integer.parseInt throws NumberFormatException if the package id is not numeric.
            selectedIndex2 = Integer.parseInt(packageId);
        }
        // Stored so that a later trailer playback can pass the same package user id.
        packageUserId = packageUserFk;
        // Each inner array is a key and value pair for the request; the activity is passed both as
        // context and as the response listener.
        new WatchVodTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[][]{
                {"pkg_usr_id_fk", packageUserFk},
                {"pkg_price", packagePrice},
                {"pkg_duration", packageDuration},
                {"video_id", videoInfo.id},
                {"service_id", serviceId}
        });
    }

    @Override
    public void onResult(String resultCode, String packageUser, String packagePrice, String packageDuration) {
        dialog.dismiss();
        packageUserId = packageUser;
        new WatchVodTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this).execute(new String[][]{
                {"pkg_usr_id_fk", packageUser},
                {"pkg_price", packagePrice},
                {"pkg_duration", packageDuration},
                {"video_id", videoInfo.id},
                {"service_id", serviceId}
        });
    }

    @Override
    public void finish() {
        // Returns result code 200 with the launching intent when loading started, the dialog was
        // shown, or the screen was opened from favourites.
        if (isLoading || dialogShown || extras.containsKey("from_favorite")) setResult(200, getIntent());
        super.finish();
    }
}

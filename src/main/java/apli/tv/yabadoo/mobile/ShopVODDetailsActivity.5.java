/*
 * Shows the store detail screen for one video of a service. loadDetails reads the service row, the
 * service's purchased packages and the video row from local databases. It then decides which of
 * the play, buy, subscribe and back buttons are visible and wires their click handlers. Every
 * handler first passes a one-second throttle shared through getLastSyncTime and setLastSyncTime
 * and checks the network. It then starts a preview task, runs the package purchase flow against
 * VodPackageDao, casts through the shared CastContext or plays locally. serviceId, videoId,
 * previewMode and autoPurchase are read by loadDetails and its handlers, so they need their values
 * before it runs.
 */
package apli.tv.yabadoo.mobile;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ChannelUtils;
import apli.tv.yabadoo.classes.PreferenceKeys;
import apli.tv.yabadoo.database.ServiceDao;
import apli.tv.yabadoo.database.VideoDatabase;
import apli.tv.yabadoo.database.VodPackageDao;
import apli.tv.yabadoo.mobile.home.adapters.MayAlsoLikeAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PackageGridAdapter;
import apli.tv.yabadoo.mobile.home.adapters.PricesDurationAdapter;
import apli.tv.yabadoo.servercalls.ChannelPreviewTask;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.RetrieveSeriesPlaylistTask;
import com.google.android.gms.cast.framework.CastContext;
import imageloader.ImageLoadListener;
import java.util.ArrayList;
import jp.wasabeef.blurry.Blurry;
import model.BundleItem;
import model.PackageItem;
import model.ServiceItem;
import model.ServicePrice;
import model.VideoItem;

/**
 * Acts as the listener for the server tasks it starts: ChannelPreviewTask and
 * RetrieveSeriesPlaylistTask receive this activity as both of their constructor arguments.
 */
public class ShopVODDetailsActivity extends AppCompatActivity implements ResponseListener, QuadStringResultListener {

    TextView serviceTitleView;
    TextView descriptionView;
    TextView readMoreLabel;
    TextView priceView;
    ImageButton playButton;
    LinearLayout descriptionToggle;
    ImageButton trailerButton;
    ImageView arrowIcon;
    ImageButton buyButton;
    TextView subscribeMessageView;
    ImageButton buyServiceButton;
    ImageView coverImage;
    ImageView backdropImage;
    ImageView backgroundImage;
    TextView durationView;
    RelativeLayout trailerContainer;
    RelativeLayout contentLayout;
    ImageButton backButton;
    /**
     * Compared with "1" by the buy and play handlers to choose the preview task over the purchase
     * flow; equals is called on it directly, so it must not be null when those buttons are
     * clicked.
     */
    String previewMode;
    ImageButton backButton2;
    String serviceTitle;
    SharedPreferences preferences;
    String seriesType;
    LinearLayout detailsLayout;
    LinearLayout buttonsLayout;
    PricesDurationAdapter pricesAdapter;
    RelativeLayout backLayout;
    ImageButton shareButton;
    CardView seriesPosterCard;
    CardView cardView;
    PackageGridAdapter packageGridAdapter;
    MayAlsoLikeAdapter mayAlsoLikeAdapter;
    int selectedIndex;
    TextView seasonLabel;
    AlertDialog alertDialog;
    /**
     * Only a value of 0 lets the trailer and play handlers try the cast path. Both set it to -1
     * when that attempt throws, which sends every later click straight to local playback.
     */
    int castState;
    TextView titleView;
    ImageView iconView;
    ImageView logoView;
    TextView genreText;
    ArrayList<PackageItem> selectedPackages = new ArrayList<>();
    Boolean hasPurchase = Boolean.FALSE;
    /**
     * Together with videoId, it forms the key of the video row, and it is passed on to sharing and
     * to the series playlist task.
     */
    String serviceId = "";
    String videoId = "";
    String description = "";
    VideoItem videoInfo = new VideoItem();
    ServiceItem serviceInfo = new ServiceItem();
    boolean active = false;
    boolean isLoading = false;
    boolean dialogShown = false;
    String lastToken = "";
    ArrayList<ServicePrice> servicePrices = new ArrayList<>();
    /**
     * Holds the description's laid-out line count, measured after layout in the posted Runnable; 0
     * until then.
     */
    int descriptionLines = 0;
    /**
     * Replaced on every purchase click with the packages from getPurchasedPackagesByType for
     * serviceInfo.l; an empty list sends the click to the subscribe or purchase dialog.
     */
    ArrayList<PackageItem> packageList = new ArrayList<>();
    /**
     * Replaced on every purchase click with the result of getPurchasedPackagesWithQuantity; when
     * packageList is non-empty, this list being empty routes to showPurchasedPlanDialog instead of
     * purchaseSelectedPackage.
     */
    ArrayList<PackageItem> availablePackages = new ArrayList<>();
    /**
     * Filled once per loadDetails call; its size alone decides whether a locked video gets a play
     * button or a purchase path.
     */
    ArrayList<PackageItem> availablePackages2 = new ArrayList<>();
    /**
     * Set by loadFavoriteState and read right after it; a true value aborts the purchase click and
     * is reset so the next click goes through.
     */
    boolean isFavorite = false;
    ArrayList<BundleItem> bundleList = new ArrayList<>();
    /**
     * When it equals "1", loadDetails opens a purchase dialog by itself at the end, without a
     * click.
     */
    String autoPurchase = "";

    // Loads the service and the video from the local database and binds the
    // detail views and buttons to them.
    void loadDetails() {
        // Made visible before any lookup, so the button row shows even when the service or video
        // row turns out to be null.
        buttonsLayout.setVisibility(View.VISIBLE);

        ServiceDao serviceDao = new ServiceDao(this);
        serviceDao.open();
        // The DAO is closed right after the single lookup. serviceInfo is then read at the next
        // call without a null check; the null test comes only later, before the button logic.
        serviceInfo = serviceDao.getServiceById(serviceId);
        serviceDao.close();

        VodPackageDao vodPackageDao = new VodPackageDao(this);
        vodPackageDao.open();

        // Counts the purchased packages that match serviceInfo.l. Per the branches below, a count
        // above zero unlocks playback of a locked video without another purchase.
        availablePackages2 = vodPackageDao.getPurchasedPackagesByType(serviceInfo.l);

        int availableBundlesCount = availablePackages2.size();

        vodPackageDao.close();

        try {
            VideoDatabase videoDB = new VideoDatabase(this);

            videoDB.open();
            // Rows are keyed by video id and service id joined with an underscore, so videoId "42"
            // and serviceId "7" look up "42_7". If this throws, videoInfo keeps its previous
            // value, which is the empty VideoItem on first use.
            videoInfo = videoDB.getVideoById(videoId + "_" + serviceId);
            videoDB.close();

        } catch (Exception e) {
            Log.v("EXception", "" + e.getMessage());
        }

        // All three are hidden first, so each branch below only turns on the controls it needs.
        buyServiceButton.setVisibility(View.GONE);
        backButton.setVisibility(View.GONE);
        subscribeMessageView.setVisibility(View.GONE);

        // Both rows are required; if either lookup returned null, no view is filled and no handler
        // is attached.
        if (serviceInfo != null && videoInfo != null) {

            // The checks run in order and the first match wins. Example: serviceInfo.h "0",
            // serviceInfo.g "0", videoInfo.i "locked" and no purchased packages gives the
            // subscribe button plus backButton. The same case with one or more packages gives play
            // plus backButton.
            if (serviceInfo.h.equals("0") && serviceInfo.g.equals("0") && videoInfo.i.equals("locked")) {

                if (availableBundlesCount > 0) {
                    backButton2.setVisibility(View.GONE);
                    backButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.GONE);
                } else {
                    buyButton.setVisibility(View.GONE);

                    subscribeMessageView.setText(getResources().getString(R.string.to_watch_please_subscribe) + " \"" + serviceInfo.b + "\"");

                    subscribeMessageView.setVisibility(View.GONE);
                    buyServiceButton.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.VISIBLE);
                }

            } else if (videoInfo.i.equals("locked")) {
                if (availableBundlesCount > 0) {

                    playButton.setVisibility(View.VISIBLE);
                    buyButton.setVisibility(View.GONE);

                    // The back button variant follows the same h/g test as in the unlocked branch:
                    // backButton when both are "0", otherwise backButton2.
                    if (serviceInfo.h.equals("0") && serviceInfo.g.equals("0")) {
                        backButton.setVisibility(View.VISIBLE);
                        backButton2.setVisibility(View.GONE);
                    } else {
                        backButton.setVisibility(View.GONE);
                        backButton2.setVisibility(View.VISIBLE);
                    }

                } else {
                    playButton.setVisibility(View.GONE);
                    buyButton.setVisibility(View.VISIBLE);
                    backButton2.setVisibility(View.VISIBLE);
                    backButton.setVisibility(View.GONE);
                }
            } else if (serviceInfo.h.equals("1") && serviceInfo.g.equals("0") && videoInfo.i.equals("unlocked")) {

                backButton2.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);

            } else if (videoInfo.i.equals("unlocked")) {

                playButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                if (serviceInfo.h.equals("0") && serviceInfo.g.equals("0")) {
                    backButton.setVisibility(View.VISIBLE);
                    backButton2.setVisibility(View.GONE);
                } else {
                    backButton.setVisibility(View.GONE);
                    backButton2.setVisibility(View.VISIBLE);
                }

            } else if (videoInfo.i.equals("") && serviceInfo.h.equals("") && serviceInfo.g.equals("")) {
                playButton.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                buyServiceButton.setVisibility(View.GONE);
                backButton2.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
                backButton2.setVisibility(View.GONE);
            }

            // Chooses between the cover card layout (serviceInfo.l equal to "1") and the series
            // poster layout. Either way videoInfo.p is loaded twice: once straight into the
            // visible image and once as a bitmap for the background.
            if (serviceInfo.l.equals("1")) {
                seriesPosterCard.setVisibility(View.GONE);
                cardView.setVisibility(View.VISIBLE);
                coverImage.setVisibility(View.VISIBLE);
                backdropImage.setVisibility(View.GONE);
                backgroundImage.setVisibility(View.VISIBLE);
                MainActivity.imageLoader.displayImage(videoInfo.p, coverImage, MainActivity.imageOptions);
                // The bitmap callback feeds Blurry, which renders into backgroundImage. An empty
                // image URI skips it, and any exception from the blur is logged and swallowed so
                // the screen still loads.
                MainActivity.imageLoader.loadImage(videoInfo.p, new ImageLoadListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        try {

                            if (!imageUri.equals("")) {
                                Blurry.with(ShopVODDetailsActivity.this)
                                        .k(25)
                                        .l(2).from(loadedImage)
                                        .into(ShopVODDetailsActivity.this.backgroundImage);
                            }

                        } catch (Exception e) {
                            Log.v("Blurry ex", "" + e.getMessage());
                        }
                    }
                });

            } else {
                seriesPosterCard.setVisibility(View.VISIBLE);
                cardView.setVisibility(View.GONE);
                coverImage.setVisibility(View.GONE);
                backdropImage.setVisibility(View.VISIBLE);
                backgroundImage.setVisibility(View.VISIBLE);
                MainActivity.imageLoader.displayImage(videoInfo.p, backdropImage, MainActivity.imageOptions);
                // Same background blur path as the cover layout, only the foreground image
                // differs.
                MainActivity.imageLoader.loadImage(videoInfo.p, new ImageLoadListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                        try {

                            if (!imageUri.equals("")) {
                                Blurry.with(ShopVODDetailsActivity.this)
                                        .k(25)
                                        .l(2).from(loadedImage)
                                        .into(ShopVODDetailsActivity.this.backgroundImage);
                            }

                        } catch (Exception e) {
                            Log.v("Blurry ex", "" + e.getMessage());
                        }
                    }
                });
            }

            // videoInfo.c is shown in durationView and is used again as the shared item's text in
            // the share link.
            String date = videoInfo.c;
            Log.v("Tarif", "5");

            durationView.setText(date);

            titleView.setText(" " + videoInfo.e + " ");
            // Keeps videoInfo.b in the description field for the share handler. videoInfo.d is
            // what the description view displays.
            description = videoInfo.b;

            // The genre row starts hidden and is shown below only when videoInfo.q holds a real
            // value.
            titleView.setVisibility(View.VISIBLE);
            logoView.setVisibility(View.VISIBLE);
            genreText.setVisibility(View.GONE);
            serviceTitleView.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);

            // Both the literal "NULL" and an empty string count as missing, so either keeps the
            // genre, service title and icon hidden.
            if (!videoInfo.q.equals("NULL") && !videoInfo.q.equals("")) {
                serviceTitleView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.VISIBLE);
                genreText.setVisibility(View.VISIBLE);
                genreText.setText(" " + videoInfo.q + " ");
            }

            descriptionView.setText(videoInfo.d);

            // getLineCount returns 0 before the TextView has been laid out, so the count is taken
            // in a posted Runnable. Example: a 5-line text is capped at 3 lines with "read more";
            // a 2-line text is shown whole with the toggle hidden.
            descriptionView.post(new Runnable() {
                @Override
                public void run() {
                    descriptionLines = descriptionView.getLineCount();
                    //If Text is larger than TextView
                    if (descriptionLines > 3) {
                        descriptionView.setMaxLines(3);
                        readMoreLabel.setText(getResources().getString(R.string.read_more));
                        descriptionToggle.setVisibility(View.VISIBLE);
                        arrowIcon.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_downn));
                    } else if (descriptionLines <= 3) {
                        descriptionView.setMaxLines(Integer.MAX_VALUE);
                        readMoreLabel.setVisibility(View.GONE);
                        descriptionToggle.setVisibility(View.GONE);
                        readMoreLabel.setText("");
                    } else {
                        descriptionView.setMaxLines(Integer.MAX_VALUE);
                        readMoreLabel.setText(getResources().getString(R.string.read_less));
                        descriptionToggle.setVisibility(View.VISIBLE);
                        arrowIcon.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_upp));
                    }
                }
            });

            arrowIcon.setSoundEffectsEnabled(false);
            descriptionToggle.setSoundEffectsEnabled(false);

            // The toggle keeps its state in the label text. It compares that text with the
            // read_more and read_less strings, ignoring case, and flips between 3 lines and
            // unlimited lines together with the arrow drawable.
            descriptionToggle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (readMoreLabel.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_more))) {

                        descriptionView.setMaxLines(Integer.MAX_VALUE);
                        readMoreLabel.setText(getResources().getString(R.string.read_less));
                        arrowIcon.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_upp));

                    }
                    //If read more is already visible, then text will be shrunk on click
                    else if (readMoreLabel.getText().toString().equalsIgnoreCase(getResources().getString(R.string.read_less))) {
                        descriptionView.setMaxLines(3);
                        readMoreLabel.setText(getResources().getString(R.string.read_more));

                        arrowIcon.setImageDrawable(ContextCompat.getDrawable(ShopVODDetailsActivity.this, R.drawable.arrow_downn));
                    }
                }
            });

            // Routes arrow taps through the toggle so both share one state change.
            arrowIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    descriptionToggle.performClick();
                }
            });

            Log.v("Fillview desc", videoInfo.d + " is_movieeee: " + serviceInfo.l + " vidfav " + videoInfo.n);
            // videoInfo.g is shown as the price text.
            priceView.setText(videoInfo.g);

            // A trailer value of "0" hides the trailer controls; any other value, including an
            // empty string, shows them.
            if (videoInfo.j.equals("0")) {
                trailerContainer.setVisibility(View.GONE);
                trailerButton.setVisibility(View.GONE);
            } else {
                trailerContainer.setVisibility(View.VISIBLE);
                trailerButton.setVisibility(View.VISIBLE);
            }

            loadRelatedVideos();
            setupFavoriteButton();

            // A tap on the image repeats the visibility decision above and clicks whichever button
            // that case shows. That way the image follows the same throttle, network check and
            // purchase flow as the buttons.
            backdropImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (serviceInfo.h.equals("0") && serviceInfo.g.equals("0") && videoInfo.i.equals("locked")) {
                            buyServiceButton.performClick();
                        } else if (videoInfo.i.equals("locked")) {
                            buyButton.performClick();
                        } else if (serviceInfo.h.equals("1") && serviceInfo.g.equals("0") && videoInfo.i.equals("unlocked")) {
                            playButton.performClick();
                        } else if (videoInfo.i.equals("unlocked")) {
                            playButton.performClick();
                        }

                    } catch (Exception ex) {
                        Log.v("imageViews Ex", "" + ex.getMessage());
                    }
                }
            });

            // Same mapping for the cover image used by the movie layout. The last two branches
            // both end in play because an unlocked video always plays.
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {

                        if (serviceInfo.h.equals("0") && serviceInfo.g.equals("0") && videoInfo.i.equals("locked")) {
                            buyServiceButton.performClick();
                        } else if (videoInfo.i.equals("locked")) {
                            buyButton.performClick();
                        } else if (serviceInfo.h.equals("1") && serviceInfo.g.equals("0") && videoInfo.i.equals("unlocked")) {
                            playButton.performClick();
                        } else if (videoInfo.i.equals("unlocked")) {
                            playButton.performClick();
                        }

                    } catch (Exception ex) {
                        Log.v("imageView Ex", "" + ex.getMessage());
                    }
                }
            });

            trailerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // One-second debounce on elapsed real time. If the last recorded tap was at
                    // 5000 ms and this one is at 5600 ms, the difference of 600 is under 1000 and
                    // the tap is dropped; otherwise the new time is recorded before continuing.
                    if (SystemClock.elapsedRealtime() - getLastSyncTime(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    }
                    setLastSyncTime(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());

                    if (ChannelUtils.isNetworkAvailable(ShopVODDetailsActivity.this)) {

                        // Casts only when castState is still 0 and the shared CastContext has a
                        // current session with a remote media client. If any of that throws,
                        // castState drops to -1 and the trailer plays locally from then on.
                        try {
                            // Send the trailer to the cast device when a session is connected
                            if (castState == 0
                                    && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null
                                    && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                new CastVideoTask().execute(new String[]{videoInfo.j});
                                return;
                            }
                        } catch (Exception e) {
                            castState = -1;
                        }

                        playTrailer(videoInfo.j);

                    } else {
                        ChannelUtils.showWifiConnectionDialog(ShopVODDetailsActivity.this);
                    }

                }
            });

            buyServiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (SystemClock.elapsedRealtime() - getLastSyncTime(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    }
                    setLastSyncTime(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());

                    // Unlike buyButton and playButton, this handler reads the preview flag from
                    // shared preferences on each click rather than from previewMode.
                    preferences = getSharedPreferences(PreferenceKeys.PreferencesName, MODE_PRIVATE);
                    String previewStatus = preferences.getString(PreferenceKeys.VodPreviewName, "");

                    if (ChannelUtils.isNetworkAvailable(ShopVODDetailsActivity.this)) {

                        if (previewStatus.equals("1")) {
                            ChannelPreviewTask task = new ChannelPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                            task.execute(serviceInfo.a, videoInfo.b);
                        } else {

                            // Reloads both package lists at click time so a purchase made since
                            // loadDetails is taken into account. The old lists are emptied before
                            // the new query results replace them.
                            VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                            vodPackageDao.open();

                            packageList.clear();
                            availablePackages.clear();
                            packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.l);
                            availablePackages = vodPackageDao.getPurchasedPackagesWithQuantity(serviceInfo.l);

                            vodPackageDao.close();
                            loadFavoriteState();
                            if (isFavorite) {
                                isFavorite = false;
                                return;
                            }

                            // Decision: no purchased packages leads to updateControls with false
                            // and true. Packages with remaining quantity lead to
                            // purchaseSelectedPackage. Packages without quantity lead to
                            // showPurchasedPlanDialog.
                            if (packageList.size() > 0) {

                                if (availablePackages.size() > 0) {
                                    purchaseSelectedPackage();
                                } else {
                                    showPurchasedPlanDialog();
                                }

                            } else {
                                updateControls(ShopVODDetailsActivity.this, false, true);
                            }

                        }

                    } else {
                        ChannelUtils.showWifiConnectionDialog(ShopVODDetailsActivity.this);
                    }

                }
            });

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (SystemClock.elapsedRealtime() - getLastSyncTime(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    }
                    setLastSyncTime(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());

                    // Checks the network first. When online, preview mode "1" starts a
                    // ChannelPreviewTask for serviceInfo.a and videoInfo.b in place of the
                    // purchase flow.
                    if (!ChannelUtils.isNetworkAvailable(ShopVODDetailsActivity.this)) {
                        ChannelUtils.showWifiConnectionDialog(ShopVODDetailsActivity.this);
                    } else if (previewMode.equals("1")) {
                        ChannelPreviewTask task = new ChannelPreviewTask(
                                ShopVODDetailsActivity.this,
                                ShopVODDetailsActivity.this);
                        task.execute(serviceInfo.a, videoInfo.b);
                    } else {

                        VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                        vodPackageDao.open();

                        packageList.clear();
                        availablePackages.clear();
                        packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.l);
                        availablePackages = vodPackageDao.getPurchasedPackagesWithQuantity(serviceInfo.l);

                        vodPackageDao.close();
                        loadFavoriteState();
                        if (isFavorite) {
                            isFavorite = false;
                            return;
                        }

                        if (packageList.size() > 0) {

                            if (availablePackages.size() > 0) {
                                purchaseSelectedPackage();
                            } else {
                                showPurchasedPlanDialog();
                            }

                        } else {
                            // The same package flow as the subscribe button, except that having no
                            // packages opens showPurchaseDialog(true) instead of calling
                            // updateControls.
                            showPurchaseDialog(true);
                        }
                    }
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (SystemClock.elapsedRealtime() - getLastSyncTime(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    }
                    setLastSyncTime(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());

                    if (ChannelUtils.isNetworkAvailable(ShopVODDetailsActivity.this)) {

                        // This test also requires serviceInfo.i to be "locked". A locked video
                        // whose service is not locked falls to the next branch and gets the
                        // buy-style flow.
                        if (serviceInfo.h.equals("0") && serviceInfo.g.equals("0") && videoInfo.i.equals("locked") && serviceInfo.i.equals("locked")) {
                            if (previewMode.equals("1")) {
                                ChannelPreviewTask task = new ChannelPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                task.execute(serviceInfo.a, videoInfo.b);
                            } else {

                                VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                                vodPackageDao.open();

                                packageList.clear();
                                availablePackages.clear();

                                packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.l);
                                availablePackages = vodPackageDao.getPurchasedPackagesWithQuantity(serviceInfo.l);

                                vodPackageDao.close();
                                loadFavoriteState();
                                if (isFavorite) {
                                    isFavorite = false;
                                    return;
                                }

                                if (packageList.size() > 0) {

                                    if (availablePackages.size() > 0) {
                                        purchaseSelectedPackage();
                                    } else {
                                        showPurchasedPlanDialog();
                                    }

                                } else {
                                    updateControls(ShopVODDetailsActivity.this, false, true);
                                }

                            }

                        } else if (videoInfo.i.equals("locked")) {
                            if (previewMode.equals("1")) {
                                ChannelPreviewTask task = new ChannelPreviewTask(ShopVODDetailsActivity.this, ShopVODDetailsActivity.this);
                                task.execute(serviceInfo.a, videoInfo.b);
                            } else {

                                VodPackageDao vodPackageDao = new VodPackageDao(ShopVODDetailsActivity.this);
                                vodPackageDao.open();

                                packageList.clear();
                                availablePackages.clear();
                                packageList = vodPackageDao.getPurchasedPackagesByType(serviceInfo.l);
                                availablePackages = vodPackageDao.getPurchasedPackagesWithQuantity(serviceInfo.l);

                                vodPackageDao.close();
                                loadFavoriteState();
                                if (isFavorite) {
                                    isFavorite = false;
                                    return;
                                }

                                if (packageList.size() > 0) {

                                    if (availablePackages.size() > 0) {
                                        purchaseSelectedPackage();
                                    } else {
                                        showPurchasedPlanDialog();
                                    }

                                } else {
                                    updateControls(ShopVODDetailsActivity.this, false, true);
                                }
                            }

                        } else {

                            // Casting starts only if castState is 0 and a connected session with a
                            // remote media client exists. A videoInfo.m of "3" fetches the series
                            // playlist for serviceId; any other value casts videoInfo.a directly.
                            // The return skips local playback after a cast starts.
                            try {
                                // Play on the cast device when a session is connected
                                if (castState == 0
                                        && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession() != null
                                        && CastContext.getSharedInstance(ShopVODDetailsActivity.this).getSessionManager().getCurrentCastSession().getRemoteMediaClient() != null) {
                                    if (videoInfo.m.equals("3")) {
                                        RetrieveSeriesPlaylistTask chTask4 = new RetrieveSeriesPlaylistTask(
                                                ShopVODDetailsActivity.this,
                                                ShopVODDetailsActivity.this);
                                        chTask4.execute(new String[]{serviceId});

                                    } else {
                                        new CastVideoTask().execute(new String[]{videoInfo.a});
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                // A cast failure falls through to local playback on this click,
                                // and castState -1 keeps later clicks local.
                                castState = -1;
                            }

                            playVideo(false);
                        }

                    } else {
                        ChannelUtils.showWifiConnectionDialog(ShopVODDetailsActivity.this);
                    }
                    Log.v("watch movie", "1");
                }
            });

            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (SystemClock.elapsedRealtime() - getLastSyncTime(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    }
                    setLastSyncTime(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());

                    // backButton passes the activity itself to refreshView; backButton2 instead
                    // opens showPurchaseDialog with no arguments.
                    refreshView(ShopVODDetailsActivity.this);
                }
            });

            backButton2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    if (SystemClock.elapsedRealtime() - getLastSyncTime(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    }
                    setLastSyncTime(ShopVODDetailsActivity.this, SystemClock.elapsedRealtime());
                    showPurchaseDialog();
                }
            });

            // The back area is shown only once both rows were found and every handler is attached.
            backLayout.setVisibility(View.VISIBLE);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // This handler checks the shared throttle but does not record a new time, so a
                    // share only follows another throttled tap by the one-second gap.
                    if (SystemClock.elapsedRealtime() - getLastSyncTime(ShopVODDetailsActivity.this) < 1000) {
                        return;
                    }

                    // The message puts videoInfo.c between two resource strings; serviceId and the
                    // stored description go in as separate arguments.
                    ChannelUtils.shareContentLink(ShopVODDetailsActivity.this, "Video", serviceId, description, "", videoInfo.c,
                            getResources().getString(R.string.share_deep_link_message) + " " + videoInfo.c + " " +
                                    getResources().getString(R.string.share_deep_link_messagee));

                }
            });

            // Runs last, after every handler is wired. When serviceInfo.g, serviceInfo.h and
            // serviceInfo.m are all "0", it calls showPurchaseDialog(false, true); otherwise it
            // calls showPurchaseDialog(true).
            if (autoPurchase.equals("1")) {
                if (serviceInfo.g.equals("0") && serviceInfo.h.equals("0") && serviceInfo.m.equals("0")) {
                    showPurchaseDialog(false, true);
                } else {
                    showPurchaseDialog(true);
                }
            }

        }

    }
}

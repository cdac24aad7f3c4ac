// Stand-in for MaterialViewPager com.github.florent37.materialviewpager.MaterialViewPager: pages (ViewPager) under a header (colour, image, Toolbar, the logo given in the layout) and a PagerSlidingTabStrip; the header slides up as a registered list scrolls, the tabs stay.
package com.github.florent37.materialviewpager;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class MaterialViewPager extends FrameLayout {

    /** Height of header and tabs together; RecyclerViewMaterialAdapter's placeholders keep it free above the lists. */
    public static final int HEADER_HEIGHT_DP = 200;
    private static final int TABS_HEIGHT_DP = 48;

    private final ViewPager viewPager;
    private final FrameLayout headerArea;
    private final ImageView headerImage;
    private final Toolbar toolbar;
    private final PagerSlidingTabStrip pagerTitleStrip;
    private int headerColor = Color.TRANSPARENT;

    public MaterialViewPager(Context context) {
        this(context, null);
    }

    public MaterialViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialViewPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // The header height here is fixed by the two constants. The library reads the header
        // height, logo and tab strip from the element's layout attributes, which this stub does
        // not read.
        int headerAreaHeight = (int) ((HEADER_HEIGHT_DP - TABS_HEIGHT_DP) * density);

        viewPager = new ViewPager(context);
        viewPager.setId(appId("materialviewpager_viewpager"));
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        headerArea = new FrameLayout(context);
        headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headerArea.addView(headerImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        toolbar = new Toolbar(context);
        toolbar.setId(appId("materialviewpager_toolbar"));
        headerArea.addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        header.addView(headerArea, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, headerAreaHeight));
        pagerTitleStrip = new PagerSlidingTabStrip(context);
        pagerTitleStrip.setId(appId("materialviewpager_pagerTitleStrip"));
        pagerTitleStrip.setTextColor(Color.WHITE);
        pagerTitleStrip.setIndicatorColor(Color.WHITE);
        header.addView(pagerTitleStrip, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (TABS_HEIGHT_DP * density)));
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        MaterialViewPagerHelper.register(context, new MaterialViewPagerAnimator(header, headerAreaHeight));
    }

    // What the layout puts inside the element (the app's header logo) goes into the header, over its image.
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 2) {
            View child = getChildAt(2);
            removeViewAt(2);
            headerArea.addView(child);
        }
    }

    // The app's resource id of that name (so that it finds the child), or a new one.
    private int appId(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : generateViewId();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public PagerSlidingTabStrip getPagerTitleStrip() {
        return pagerTitleStrip;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setColor(int color, int fadeDuration) {
        ObjectAnimator.ofArgb(headerArea, "backgroundColor", headerColor, color).setDuration(fadeDuration).start();
        headerColor = color;
    }

    public void setImageUrl(String imageUrl, final int fadeDuration) {
        Picasso.with(getContext()).load(imageUrl).noFade().into(headerImage, new Callback() {
            @Override
            public void onSuccess() {
                fadeIn(fadeDuration);
            }

            @Override
            public void onError() {
            }
        });
    }

    public void setImageDrawable(Drawable drawable, int fadeDuration) {
        headerImage.setImageDrawable(drawable);
        fadeIn(fadeDuration);
    }

    private void fadeIn(int fadeDuration) {
        headerImage.setAlpha(0f);
        headerImage.animate().alpha(1f).setDuration(fadeDuration).start();
    }
}

/*
 * Builds the home screen's tabbed pager from the menu categories read through MenuDao. onCreate
 * reads the categories and, for each recognized type, appends a tab fragment and a padded title to
 * two parallel lists. onCreateView has to run after onCreate, because it picks the layout and
 * sizes the pager from those lists. The anonymous FragmentStatePagerAdapter serves the two lists
 * and, whenever the primary page changes, resolves that tab's category through tabCategory to
 * recolor the header and swap its image. The public static materialViewPager can be reached from
 * other classes, and onDestroyView clears it only while it still belongs to this fragment's view.
 */
package apli.tv.yabadoo.mobile.home;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.FontOverrider;
import apli.tv.yabadoo.database.MenuDao;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.home.fragments.BundlesFragment;
import apli.tv.yabadoo.mobile.home.fragments.ServiceFragment;
import apli.tv.yabadoo.mobile.home.fragments.VodListFragment;

import com.astuetz.PagerSlidingTabStrip;
import com.github.florent37.materialviewpager.MaterialViewPager;

import models.MenuItem2;

import java.util.ArrayList;

public class HomeFragment extends Fragment {

    /**
     * Created in onCreateView and set to null in onDestroy, after its fragment list has been
     * emptied.
     */
    FragmentStatePagerAdapter pagerAdapter;
    /**
     * Holds every stored category in stored order, including types that got no tab, so a list
     * index is not a pager position; tabCategory does that mapping.
     */
    ArrayList<MenuItem2> categories;

    /**
     * Static, so it outlives this instance; it is assigned in onCreateView and nulled in
     * onDestroyView only when it is still this fragment's pager.
     */
    public static MaterialViewPager materialViewPager;
    TextView headerLogo;
    Toolbar toolbar;
    Typeface typeface;

    String language;
    SharedPreferences preferences;
    View contentView;

    /**
     * fragments and pageTitles are parallel: index i of both describes the same tab, and the
     * adapter reads count, item and title from them by the same position.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    ArrayList<String> pageTitles = new ArrayList<>();
    /**
     * Written by the adapter's setPrimaryItem and read by the header logo's click handler; it
     * stays 0 until a page becomes primary.
     */
    int currentPosition;
    String countryName = "", operatorName = "";

    // Scales contentView down to zero, then back to full size.
    private void animatePulse(final Drawable drawable, int repeatCount, int durationTime) {
        // The shrink set starts at once, and the grow set is started from its end listener, so the
        // two run one after the other, each lasting durationTime ms.
        final AnimatorSet set = new AnimatorSet();
        set.setDuration(durationTime);
        ObjectAnimator hideX = ObjectAnimator.ofFloat(contentView, "scaleX", 0f);
        ObjectAnimator hideY = ObjectAnimator.ofFloat(contentView, "scaleY", 0f);
        set.playTogether(hideX, hideY);
        final AnimatorSet set2 = new AnimatorSet();
        set2.setDuration(durationTime);
        ObjectAnimator showX = ObjectAnimator.ofFloat(contentView, "scaleX", 1f);
        ObjectAnimator showY = ObjectAnimator.ofFloat(contentView, "scaleY", 1f);
        set2.playTogether(showX, showY);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                set2.start();
            }
        });
        set.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAO is opened, read in full and closed before any category is used; nothing later
        // reads from it.
        MenuDao datasource = new MenuDao(getActivity());
        datasource.open();
        categories = datasource.getAll();
        datasource.close();

        // Each recognized type appends exactly one fragment and one title, and unrecognized types
        // add nothing. For example, types ["1", "3", "2"] give a channel tab at position 0 and a
        // movie tab at position 1.
        for (int iter = 0; iter < categories.size(); iter++) {
            MenuItem2 item = categories.get(iter);

            if (item.type.equals("2")) {
                // Types 2, 8 and 9 all reuse VodListFragment and differ only in the argument
                // string passed to newInstance.
                fragments.add(VodListFragment.newInstance("1"));
                // Titles are padded with two spaces on each side, and getPageTitle returns them
                // unchanged.
                String title = "  " + getResources().getString(R.string.movie) + "  ";
                pageTitles.add(title);
            }
            if (item.type.equals("8")) {
                fragments.add(VodListFragment.newInstance("0"));
                String title = "  " + getResources().getString(R.string.clip) + "  ";
                pageTitles.add(title);
            }
            if (item.type.equals("9")) {
                fragments.add(VodListFragment.newInstance("2"));
                String title = "  " + getResources().getString(R.string.series) + "  ";
                pageTitles.add(title);
            }
            if (item.type.equals("5")) {
                fragments.add(BundlesFragment.newInstance());
                String title = "  " + getResources().getString(R.string.bundles) + "  ";
                pageTitles.add(title);
            }
            if (item.type.equals("1")) {
                fragments.add(ServiceFragment.newInstance());
                String title = "  " + getResources().getString(R.string.channel) + "  ";
                pageTitles.add(title);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // This tests the number of all categories, not the number of tabs, so three categories
        // where one has an unrecognized type still get fragment_home with only two tabs.
        if (categories.size() > 2)
            view = inflater.inflate(R.layout.fragment_home, container, false);
        else
            view = inflater.inflate(R.layout.fragment_home_two_tabs, container, false);

        // Missing keys come back as "", so an unset language falls through to the last font branch
        // below.
        preferences = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        countryName = preferences.getString(AppConfig.CountryNameKey, "");
        operatorName = preferences.getString(AppConfig.OperatorNameKey, "");
        language = preferences.getString(AppConfig.LanguagesKey, "");

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((MainActivity) getActivity()).getSupportActionBar().setIcon(R.drawable.mtn);
        ((MainActivity) getActivity()).setToolbarTitle("");
        ((MainActivity) getActivity()).setToolbarColor(android.R.color.transparent);

        // "ar" gets the alternate font with the default flag, "en" and "fr" get the main font, and
        // any other value, including "", gets the alternate font with true.
        if (language.equals("ar"))
            typeface = FontOverrider.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.AltFontPath, AppConfig.DefaultFlag);
        else if (language.equals("en") || language.equals("fr"))
            typeface = FontOverrider.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.MainFontPath, AppConfig.DefaultFlag);
        else
            typeface = FontOverrider.overrideFont(getActivity().getApplicationContext(), "SERIF", AppConfig.AltFontPath, true);

        PagerSlidingTabStrip pagerTitleStrip = (PagerSlidingTabStrip) view.findViewById(R.id.materialviewpager_pagerTitleStrip);
        pagerTitleStrip.setTypeface(typeface, Typeface.BOLD);
        pagerTitleStrip.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.tab_strip_color));

        headerLogo = (TextView) view.findViewById(R.id.headerLogoContent);
        // Passes the category list along with the last primary tab position, not the position of
        // the view that was clicked.
        headerLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppDialogs.openViewPagerItem(getActivity(), categories, currentPosition);
            }
        });

        materialViewPager = (MaterialViewPager) view.findViewById(R.id.materialViewPager);

        // Built on the child fragment manager. Behavior 0 is
        // BEHAVIOR_SET_USER_VISIBLE_HINT.
        pagerAdapter = new FragmentStatePagerAdapter(getChildFragmentManager(), 0) {
            // Starts at -1, so the first setPrimaryItem call always applies the header, whatever
            // the position.
            int lastPosition = -1;

            @Override
            public void setPrimaryItem(ViewGroup container, int position, Object object) {
                super.setPrimaryItem(container, position, object);

                // The ViewPager calls setPrimaryItem repeatedly for the same page, so this guard
                // keeps the search reset and the header update to actual page changes.
                if (lastPosition != position) {
                    lastPosition = position;
                    currentPosition = position;

                    // These are the values used when no recognized type matches: the string "null"
                    // as the image URL and an empty color.
                    String imageUrl = "null";
                    String headerColor = "";

                    // Every pass resolves the same position, so imageUrl and headerColor end up
                    // holding that one tab's values. The search view is cleared and collapsed on
                    // each pass.
                    for (int positionIndex = 0; positionIndex < categories.size(); positionIndex++) {
                        if (MainActivity.searchView != null) {
                            MainActivity.searchView.setQuery("", true);
                            MainActivity.searchView.setIconified(true);
                        }

                        MenuItem2 item = tabCategory(position);

                        if (item.type.equals("8")) {
                            imageUrl = item.mobileLogo;
                            headerColor = item.mobileColor;
                            ContextCompat.getDrawable(HomeFragment.this.getContext(), R.drawable.ticket);
                        }

                        if (item.type.equals("2")) {
                            imageUrl = item.mobileLogo;
                            headerColor = item.mobileColor;
                            ContextCompat.getDrawable(HomeFragment.this.getContext(), R.drawable.ticket);
                        }
                        if (item.type.equals("9")) {
                            imageUrl = item.mobileLogo;
                            headerColor = item.mobileColor;
                            ContextCompat.getDrawable(HomeFragment.this.getContext(), R.drawable.ticket);
                        }

                        if (item.type.equals("5")) {
                            imageUrl = item.mobileLogo;
                            headerColor = item.mobileColor;
                            ContextCompat.getDrawable(HomeFragment.this.getContext(), R.drawable.ticket);
                        }
                        if (item.type.equals("1")) {
                            imageUrl = item.mobileLogo;
                            headerColor = item.mobileColor;
                            ContextCompat.getDrawable(HomeFragment.this.getContext(), R.drawable.ticket);
                        }
                    }

                    // Apply the selected tab's header color and image, falling back to blue on failure.
                    try {
                        if (materialViewPager != null) {
                            // The stored color gets a "#" and is uppercased, so "ff8800" becomes
                            // "#FF8800". An empty or malformed value makes parseColor throw, which
                            // sends control to the blue fallback.
                            int color = Color.parseColor("#" + headerColor.toUpperCase());
                            materialViewPager.setColor(color, 175);
                            materialViewPager.setImageUrl(imageUrl, 175);
                        }
                    } catch (Exception e) {
                        // If the fallback fails too, the failure is only logged and the header
                        // keeps whatever it showed before.
                        try {
                            if (materialViewPager != null) {
                                materialViewPager.setColor(Color.parseColor("#0000FF"), 175);
                                materialViewPager.setImageDrawable(getActivity().getResources().getDrawable(2131230846), 175);
                            }
                        } catch (Exception innerException) {
                            Log.v("setPrimaryItem Ex", "" + innerException.getMessage());
                        }
                    }
                }
            }

            @Override
            public int getCount() {
                // The count comes from fragments alone, so pageTitles must grow in step with it or
                // getPageTitle would run past its end.
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pageTitles.get(position);
            }
        };
        materialViewPager.getViewPager().setAdapter(pagerAdapter);
        // categories.size() is at least the tab count, so every tab's fragment is kept alive once
        // it has been created instead of being destroyed offscreen.
        materialViewPager.getViewPager().setOffscreenPageLimit(categories.size());
        // The strip is bound after the adapter is set, so it can read the tab titles from it.
        materialViewPager.getPagerTitleStrip().setViewPager(materialViewPager.getViewPager());

        toolbar = materialViewPager.getToolbar();
        if (toolbar != null) {
            // Removes any navigation icon the library toolbar carries and forces the toolbar
            // visible.
            toolbar.setNavigationIcon(null);
            toolbar.setVisibility(View.VISIBLE);
        }

        return view;
    }

    // Returns the category behind the given pager position, skipping categories that got no tab.
    private MenuItem2 tabCategory(int position) {
        for (MenuItem2 item : categories) {
            // This type filter must match the one in onCreate, or positions would map to the wrong
            // category. For example, with types ["3", "2", "1"] and position 1, "3" is skipped,
            // "2" lowers the position to 0, and "1" is returned.
            if (item.type.equals("2") || item.type.equals("8") || item.type.equals("9") || item.type.equals("5") || item.type.equals("1")) {
                if (position-- == 0)
                    return item;
            }
        }
        // Reached when the position is at or past the number of categories that got a tab.
        return null;
    }

    @Override
    public void onDestroyView() {
        // getView is still attached at this point, so the static pager is nulled only if it came
        // from this fragment's own layout, and a newer instance's pager is left alone.
        if (getView() != null && materialViewPager == getView().findViewById(R.id.materialViewPager))
            materialViewPager = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // The fragment list is emptied and the adapter notified so it reports a count of 0 before
        // its reference is dropped.
        fragments.clear();
        pagerAdapter.notifyDataSetChanged();
        pagerAdapter = null;

        super.onDestroy();
        Log.v("onDestroy", "Home onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v("OnDetach", "Home");
    }

}

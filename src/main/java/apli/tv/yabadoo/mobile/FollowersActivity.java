/*
 * Shows the followers and following lists as two swipeable tabs under a toolbar whose back arrow
 * closes the screen. A pager adapter builds one fragment per tab, and the tab strip takes its
 * labels from the same titles array that sets the page count.
 */
package apli.tv.yabadoo.mobile;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import apli.tv.yabadoo.R;

/**
 * Followers and following as two tabs. The pager adapter keeps the setUserVisibleHint calls the
 * fragments rely on to reload after a follow change made in the other tab.
 */
public class FollowersActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        // The built-in title is hidden so only the custom toolbar_title view shows the heading.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        titleView.setText(getResources().getString(R.string.followers));
        toolbar.setNavigationIcon(ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final String[] titles = {getResources().getString(R.string.followers), getResources().getString(R.string.following)};
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives the followers list and any other position gives the following
                // list, matching the order of titles.
                return position == 0 ? new FollowersFragment() : new FollowersFragment2();
            }

            @Override
            public int getCount() {
                // The page count comes from titles, so the tabs and pages stay in step at two.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // setupWithViewPager reads these titles for the tab labels.
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
    }
}

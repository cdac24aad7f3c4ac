package apli.tv.yabadoo.mobile;

import static org.junit.Assert.assertNotNull;

import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    @Test
    public void showsTheProfileLayout() {
        UserProfile activity = Robolectric.buildActivity(UserProfile.class).setup().get();
        assertNotNull(activity.<SwipeRefreshLayout>findViewById(R.id.swipeRefreshLayout));
        assertNotNull(activity.<ExpandableListView>findViewById(R.id.expandableListView1));
    }
}

/*
 * Shows the profile layout in a plain Activity and logs its creation; it binds no views, so the
 * declared fields keep their defaults (null, false and an empty title).
 */
package apli.tv.yabadoo.mobile;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import apli.tv.yabadoo.R;

import java.util.ArrayList;
import java.util.HashMap;

public class UserProfile extends Activity {
    HashMap<String, ArrayList<Object[]>> childItems;
    ArrayList<Object[]> groupItems;
    ExpandableListView expandableList;
    Button editButton, logoutButton;
    TextView titleView;
    TextView subtitleView;
    boolean initialized = false;
    String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_profile);

        Log.v("UserProfile", "1");

    }
}

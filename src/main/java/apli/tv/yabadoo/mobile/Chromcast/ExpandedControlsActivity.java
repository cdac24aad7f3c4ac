/*
 * Expanded Cast controller screen, also opened from the media notification. When
 * VideoPlayerEXOWatchNow.castingStatus is "1" it hides the status text and the buttons in slots 1
 * and 2, and its options menu carries the media route button.
 */
package apli.tv.yabadoo.mobile.Chromcast;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public class ExpandedControlsActivity extends ExpandedControllerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked only in onCreate, so a later change of castingStatus does not show or hide these
        // views again until the activity is recreated.
        if(VideoPlayerEXOWatchNow.castingStatus.equals("1")) {

            getStatusTextView().setVisibility(View.GONE);
            getButtonImageViewAt(1).setVisibility(View.GONE);
            getButtonImageViewAt(2).setVisibility(View.GONE);

        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chromcast_menu, menu);
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}

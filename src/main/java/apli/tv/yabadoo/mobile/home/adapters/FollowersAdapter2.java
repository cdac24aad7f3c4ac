/*
 * Binds a list of followers to rows showing an avatar, name, follower count and follow toggle, and
 * handles following or unfollowing them in two ways. A row's follow button flips that follower's
 * state at once and hands the number and new state to the caller's listener. Tapping the avatar
 * opens a profile dialog whose follow button runs FollowUnfollowChannelTask with this adapter as
 * ResponseListener. onResponse then settles the state and writes it back to the row recorded when
 * the dialog opened. The fields followState, position and followButton are shared by the dialog,
 * its task callback and updateFollowState, so only one dialog's state is tracked at a time.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.CameraFiles.MyCircleImageView;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.FollowersFragment;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;
import models.Follower2;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class FollowersAdapter2 extends BaseAdapter implements PairResultHandler, ResponseListener {
    Activity activity;
    PairResultHandler listener;
    Dialog dialog;
    Follower2 selectedFollower;
    /**
     * One timestamp debounces both avatar taps and row follow-button taps. Any tap within 1000 ms
     * of the previous accepted one is ignored, whichever row it came from.
     */
    private long lastClickTime = 0;
    /**
     * "1" means following and anything else means not following. It is copied from the tapped
     * follower when the dialog opens, flipped by the dialog button before the server replies, and
     * also overwritten by row follow-button taps.
     */
    String followState = "";
    /**
     * Index of the follower whose dialog was opened last; updateFollowState writes the result back
     * to this row.
     */
    int position = 0;
    SharedPreferences preferences;
    TextView nameView, numberOfFollowersView, descView;
    /**
     * The follow button inside the open dialog. It is kept so onResponse can change its icon after
     * the task returns.
     */
    ImageButton followButton;
    private final ArrayList<Follower2> followers;


    public FollowersAdapter2(ArrayList<Follower2> followers, Activity activity, PairResultHandler listener) {
        this.followers = followers;
        this.activity = activity;
        this.listener = listener;
        preferences = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Required by PairResultHandler. This adapter sends its own results to the listener field
     * instead.
     */
    @Override
    public void onResult(String param1, String param2) {

    }

    @Override
    public int getCount() {
        return followers.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // IGNORE_ITEM_VIEW_TYPE asks the list not to recycle these rows, so each row view and its
        // click listeners belong to one position.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public static class FollowerViewHolder {
        TextView followersCountView, userNumberView, nameView, descView;
        MyCircleImageView imageView;
        ImageButton followButton;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            // Views are looked up again on every call; the holder is never stored as a tag.
            FollowerViewHolder holder = new FollowerViewHolder();
            final Follower2 follower = followers.get(position);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.followers_row, null);
            }
            holder.userNumberView = convertView.findViewById(R.id.usernumber);
            // The subscriber number is shown only for test accounts, when the IsTestKey preference
            // is "1". This method never hides that view again.
            if (!follower.msisdn.equals("")) {
                if (preferences.getString(AppConfig.IsTestKey, "").equals("1")) {
                    holder.userNumberView.setText(follower.msisdn);
                    holder.userNumberView.setVisibility(View.VISIBLE);
                }
            }

            holder.nameView = convertView.findViewById(R.id.name);
            if (!follower.name.equals("")) {
                holder.nameView.setText(follower.name);
                holder.nameView.setVisibility(View.VISIBLE);
            } else holder.nameView.setVisibility(View.GONE);

            holder.descView = convertView.findViewById(R.id.desc);
            if (!follower.description.equals("")) {
                holder.descView.setText(follower.description);
                holder.descView.setVisibility(View.GONE);
            } else holder.descView.setVisibility(View.GONE);

            holder.followersCountView = convertView.findViewById(R.id.nboffollowers);
            if (!follower.followersCount.equals("")) {
                // The label comes from the followers string resource, so a count of "12" reads as
                // that label, a colon, and 12.
                holder.followersCountView.setText(activity.getResources().getString(R.string.followers) + ": " + follower.followersCount);
                holder.followersCountView.setVisibility(View.VISIBLE);
            } else holder.followersCountView.setVisibility(View.GONE);

            holder.imageView = convertView.findViewById(R.id.imageview);
            holder.followButton = convertView.findViewById(R.id.follow);
            // The avatar URL is rebuilt on each bind as the ProfileImageKey preference prefix
            // followed by the number, overwriting any value already on the follower. The dialog
            // later reuses this same field.
            follower.imageUrl = preferences.getString(AppConfig.ProfileImageKey, "") + follower.msisdn;
            // A new random border colour is picked on every bind, so a row's border can change
            // whenever the list redraws.
            int c = Color.parseColor(randomColorHex());
            holder.imageView.setBorderColor(c);
            MainActivity.imageLoader.displayImage(follower.imageUrl, holder.imageView, MainActivity.imageOptions);

            // The icon shows the action the next tap will perform, so a user who is already
            // followed gets the unfollow icon.
            if (follower.followState.equals("1")) {//following
                holder.followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.unfollow));
            } else {
                holder.followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.follow));
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                        return;
                    lastClickTime = SystemClock.elapsedRealtime();
                    try {
                        if (AppDialogs.isNetworkAvailable(activity)) {
                            // Records which row and state the dialog refers to, because the
                            // dialog's button and onResponse read these fields rather than the
                            // follower object.
                            FollowersAdapter2.this.position = position;
                            followState = follower.followState;
                            showUserDialog(follower.imageUrl, follower.msisdn, follower.name, follower.description, follower.followersCount);
                        } else
                            AppDialogs.showWifiConnectionDialog(activity);
                    } catch (Exception e) {
                        Log.v("Play Ex", "" + e.getMessage());
                    }
                }
            });

            // The lambda captures this row's follower and holder, so a tap always acts on the
            // views it was bound with.
            holder.followButton.setOnClickListener(v -> onFollowButtonClicked(follower, holder, v));

        } catch (Exception e) {
            // Any exception leaves the row partly bound, but the view is still returned.
            Log.e("FollowAdapter Ex", "Error!", e);
        }
        return convertView;
    }

    /**
     * Flips the follower's state and button icon right away, then reports the number and new state
     * to the caller's listener. This path starts no server call of its own.
     */
    private void onFollowButtonClicked(Follower2 follower, FollowerViewHolder holder, View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
            return;
        lastClickTime = SystemClock.elapsedRealtime();
        try {
            if (AppDialogs.isNetworkAvailable(activity)) {
                if (follower != null) {
                    if (follower.followState.equals("1")) {//following
                        followState = "0";
                        holder.followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.follow));
                    } else {//"not following"
                        followState = "1";
                        holder.followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.unfollow));
                    }
                    // Writes the new state back to the model so later redraws and the dialog show
                    // it. It also overwrites the shared followState that the dialog uses.
                    follower.followState = followState;
                    listener.onResult(follower.msisdn, followState);
                }
            } else
                AppDialogs.showWifiConnectionDialog(activity);
        } catch (Exception e) {
            Log.v("Play Ex", "" + e.getMessage());
        }
    }

    /**
     * Builds a full-width profile dialog for one follower and wires its follow button to a server
     * call. The view fields are overwritten on each call, so they always refer to the most
     * recently opened dialog.
     */
    private void showUserDialog(String imageUrl, final String msisdn, String name, String description, String nbOfFollowers) {
        Log.v("NumberOfFollowersss", "NumberOfFollowers: " + nbOfFollowers);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.photopopup_load_chat);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the current window attributes first, so only the width and height change.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        selectedFollower = new Follower2();
        MyCircleImageView dialogImg = dialog.findViewById(R.id.imageview);
        MainActivity.imageLoader.displayImage(imageUrl, dialogImg, VideoPlayerEXOWatchNow.displayOptions);
        TextView userNumberView = dialog.findViewById(R.id.usernumber);
        followButton = dialog.findViewById(R.id.follow);
        nameView = dialog.findViewById(R.id.name);
        numberOfFollowersView = dialog.findViewById(R.id.numberOfFollowers);
        descView = dialog.findViewById(R.id.desc);

        if (!name.equals("")) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(name);
        } else nameView.setVisibility(View.GONE);
        if (!nbOfFollowers.equals("")) {
            numberOfFollowersView.setVisibility(View.VISIBLE);
            numberOfFollowersView.setText(nbOfFollowers + " " + activity.getResources().getString(R.string.followers));
        } else numberOfFollowersView.setVisibility(View.GONE);

        if (!description.equals("")) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(description);
        } else descView.setVisibility(View.GONE);

        // Follows the same test-account rule as the row: the number is shown only when IsTestKey
        // is "1".
        if (preferences.getString(AppConfig.IsTestKey, "").equals("1")) {
            userNumberView.setVisibility(View.VISIBLE);
            userNumberView.setText(msisdn);
        }

        if (followState.equals("1"))//following
            followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.unfollow));
        else followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.follow));

        // The follow button is hidden when the dialog shows the signed-in user, matched against
        // the stored "msisdn" preference.
        if (msisdn.equals(preferences.getString("msisdn", ""))) followButton.setVisibility(View.GONE);
        else followButton.setVisibility(View.VISIBLE);

        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FollowersFragment.followFlag = "1";
                // followState is flipped before the request, so it holds the requested state.
                // onResponse keeps it on success and flips it back on a non-200 reply.
                if (!followState.equals("1")) {
                    followState = "1";
                    FollowUnfollowChannelTask task = new FollowUnfollowChannelTask(activity, FollowersAdapter2.this);
                    task.execute(msisdn, followState);
                } else {
                    followState = "0";
                    FollowUnfollowChannelTask task = new FollowUnfollowChannelTask(activity, FollowersAdapter2.this);
                    task.execute(msisdn, followState);
                }


            }
        });
        dialog.getWindow().setBackgroundDrawable(null);
        dialog.show();
    }


    /**
     * Stores the state in the follower at the recorded position and redraws the list. An
     * out-of-range position is caught and logged.
     */
    public void updateFollowState(String followState) {
        try {
            selectedFollower = followers.get(position);
            selectedFollower.followState = followState;
            notifyDataSetChanged();

        } catch (Exception e) {
            Log.v("notifyFollowing Ex", "" + e.getMessage());
        }

    }

    /**
     * Picks random red, green and blue bytes and formats the low 24 bits as a hex colour. For
     * example, channels 18, 52 and 86 give 0xFF123456, which is masked to 0x123456 and formatted
     * as "#123456".
     */
    public String randomColorHex() {
        Random rand = new Random();
        return String.format("#%06X", (0xFFFFFF & Color.argb(255, rand.nextInt(256), rand.nextInt(256), rand.nextInt(256))));
    }

    @Override
    public void onResponse(String requestName, int statusCode, String responseMessage) {
        // Replies for any other request name are ignored.
        if (requestName.equals(FollowUnfollowChannelTask.taskName)) {
            try {
                if (statusCode == 200) {
                    JSONObject jsonObject = new JSONObject(responseMessage);
                    // On a 200 reply with a non-null "status", the requested state is kept and the
                    // branch below only re-applies the matching icon. A 200 reply without a status
                    // leaves everything as it is.
                    if (!jsonObject.isNull("status")) {
                        if (followState.equals("1")) {//following
                            followState = "1";
                            followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.unfollow));
                        } else {//not following
                            followState = "0";
                            followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.follow));
                        }
                        updateFollowState(followState);
                    }
                } else {
                    // Any other status code reverts the earlier flip, so "1" goes back to "0" and
                    // vice versa, before the row is updated.
                    if (followState.equals("1")) {//onfollowing
                        followState = "0";
                        followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.follow));
                    } else {
                        followState = "1";
                        followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.unfollow));
                    }
                    updateFollowState(followState);
                }
            } catch (Exception e) {
                // A 200 reply whose body is not valid JSON ends here, leaving followState flipped
                // and the row unchanged.
                Log.v("Exception", e.getMessage());
            }
        }
    }

}

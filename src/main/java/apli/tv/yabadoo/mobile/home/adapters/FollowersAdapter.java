/*
 * A list adapter that draws one row per follower, with name, follower count, a random-bordered
 * avatar and a follow/unfollow icon, and lets the user change follow status in two ways. Tapping a
 * row's button flips the model and the icon at once and hands the follower number and new state to
 * the injected listener, without a server call here. Tapping the avatar records the row position
 * and its state, then opens a profile dialog whose button sends a FollowUnfollowChannelTask with
 * this adapter as the response listener. onResponse then confirms or reverts the dialog icon and
 * writes the result into the recorded row through setFollowState. Both paths share followState and
 * a single click timestamp, and onResponse relies on the dialog views that showFollowerDialog
 * stores in fields.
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
import apli.tv.yabadoo.mobile.FollowersFragment2;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.VideoPlayerEXOWatchNow;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class FollowersAdapter extends BaseAdapter implements PairResultHandler,ResponseListener {
    /**
     * The list is kept as passed, not copied, so setFollowState's writes to its elements are
     * visible to whoever owns it.
     */
    private final ArrayList<models.Follower> followers;
    Activity activity;
    /**
     * Receives (follower number, new state) from row-button toggles.
     */
    PairResultHandler listener;
    SharedPreferences prefs;
    Dialog dialog;
    models.Follower selectedFollower;
    /**
     * Row whose avatar was tapped last; setFollowState writes the server result into this
     * position.
     */
    int selectedPosition=0;
    /**
     * One timestamp shared by every avatar and follow button in all rows, so a tap on any of them
     * within 1000 ms of another is dropped.
     */
    private long lastClickTime = 0;
    /**
     * Seeded from the tapped follower, flipped when the dialog button is tapped, then confirmed or
     * reverted in onResponse; toggleFollow also overwrites it.
     */
    String followState="" ;
    /**
     * Dialog views assigned in showFollowerDialog; onResponse uses followButton, which is null
     * until a dialog has been shown.
     */
    ImageButton followButton;
    TextView descView,nameView,followersView;
    /**
     * One holder shared by all rows; each getView overwrites its fields, so it only carries
     * references during that call.
     */
    FollowerViewHolder holder=new FollowerViewHolder();

    public FollowersAdapter(ArrayList<models.Follower> followers, Activity activity, PairResultHandler listener) {
        this.followers = followers;
        this.activity = activity;
        this.listener = listener;
        this.prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }


    @Override
    public int getCount() {
        return followers.size();
    }

    @Override
    public Object getItem(int position) {
        // Row data is read directly from followers in getView, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public int getItemViewType(int position) {

        // -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, which tells the list not to recycle these rows, so
        // convertView is normally null and each row is inflated again.
        return -1;
    }

    @Override
    public int getViewTypeCount() {

        return 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Any failure while binding is logged, and the possibly half-bound or null view is still
        // returned.
        try {
            final models.Follower follower = followers.get(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.followers_row, null);
            }
            holder.numberView = convertView.findViewById(R.id.usernumber);

            // The number shows only when it is non-empty and the IsTestKey preference is "1";
            // otherwise its visibility is left as the layout sets it.
            if (!follower.number.equals("") && prefs.getString(AppConfig.IsTestKey, "").equals("1")) {
                holder.numberView.setText(follower.number);
                holder.numberView.setVisibility(View.VISIBLE);
            }
            holder.nameView = convertView.findViewById(R.id.name);
            if (!follower.name.equals("")) {
                holder.nameView.setText(follower.name);
                holder.nameView.setVisibility(View.VISIBLE);
            }
            else
                holder.nameView.setVisibility(View.GONE);
            holder.descView = convertView.findViewById(R.id.desc);

            // The text is filled in, but both branches leave the description GONE in the row.
            if (!follower.description.equals("")) {
                holder.descView.setText(follower.description);
                holder.descView.setVisibility(View.GONE);
            }
            else
                holder.descView.setVisibility(View.GONE);

            holder.followersCount = convertView.findViewById(R.id.nboffollowers);
            if (!follower.followersCount.equals("")) {
                // For example, a followersCount of "12" gives the followers string, then ": ",
                // then "12".
                holder.followersCount.setText(activity.getResources().getString(R.string.followers)+": " + follower.followersCount);
                holder.followersCount.setVisibility(View.VISIBLE);
            }
            else
                holder.followersCount.setVisibility(View.GONE);



            holder.imageView = convertView.findViewById(R.id.imageview);
            holder.followButton = convertView.findViewById(R.id.follow);
            // The avatar URL is rebuilt on every bind by appending the follower's number to the
            // stored profile-image prefix, and it is saved on the model for the avatar click to
            // pass to the dialog.
            follower.imageUrl = prefs.getString(AppConfig.ProfileImageKey, "") + follower.number;
            // A new random border colour is picked on each bind, so the colour changes whenever
            // the row is redrawn.
            holder.imageView.setBorderColor(Color.parseColor(randomColorHex()));
            MainActivity.imageLoader.displayImage(follower.imageUrl, holder.imageView, MainActivity.imageOptions);


            // Only "1" counts as following; any other value shows the follow icon.
            if (follower.following.equals("1")) {
                holder.followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.unfollow));
            }
            else {
                holder.followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.follow));
            }

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ignore clicks that come within a second of the previous one
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    try {
                        if (AppDialogs.isNetworkAvailable(activity))
                        {
                            // These must be set before the dialog opens, because
                            // showFollowerDialog reads followState for its icon and onResponse
                            // later writes back to this position.
                            selectedPosition=position;
                            followState = follower.following;
                            showFollowerDialog(follower.imageUrl,follower.number,follower.name,follower.description,follower.followersCount);
                        }
                        else
                            AppDialogs.showWifiConnectionDialog(activity);


                    } catch (Exception e) {

                        Log.v("Play Ex",""+ e.getMessage());

                    }

                }
            });

            holder.followButton.setOnClickListener(v -> toggleFollow(follower, v));



        } catch (Exception e) {
            Log.e("FollowAdapter Ex","Error!", e);
        }
        return convertView;
    }

    @Override
    public void onResult(String key, String response) {


    }

    /**
     * Uses the same debounce as the avatar. The model and icon are flipped before anything is
     * confirmed. For example, following "1" gives followState "0", the follow icon, and
     * listener.onResult(number, "0"). A null follower does nothing.
     */
    private void toggleFollow(models.Follower follower, View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        try {
            if (AppDialogs.isNetworkAvailable(activity)){
                if (follower != null) {
                    if (follower.following.equals("1")) {
                        followState="0";
                        ((ImageButton) view).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.follow));
                    }
                    else {
                        followState="1";
                        ((ImageButton) view).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.unfollow));
                    }
                    follower.following=followState;
                    listener.onResult(follower.number,followState);

                }
            }

            else
                AppDialogs.showWifiConnectionDialog(activity);


        } catch (Exception e) {
            Log.v("Play Ex",""+ e.getMessage());
        }

    }
    /**
     * Builds a fresh dialog on each call and stores its views in fields for onResponse to update
     * after the server replies.
     */
    private void showFollowerDialog(String url,String userNumber,String userName,String desc,String nboffollowers) {
        Log.v("NumberOfFollowersss","NumberOfFollowers: "+nboffollowers);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.photopopup_load_chat);
        // Copies the window's current attributes and changes only the size, so the dialog spans
        // the full screen width and wraps its height.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        selectedFollower=new models.Follower();
        MyCircleImageView myCircleImageView = dialog.findViewById(R.id.imageview);
        MainActivity.imageLoader.displayImage(url, myCircleImageView, VideoPlayerEXOWatchNow.displayOptions);

        TextView usernumber = dialog.findViewById(R.id.usernumber);

        followButton = dialog.findViewById(R.id.follow);

        nameView = dialog.findViewById(R.id.name);
        followersView = dialog.findViewById(R.id.numberOfFollowers);
        descView = dialog.findViewById(R.id.desc);

        if (!userName.equals("")) {
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(userName);
        }
        else
            nameView.setVisibility(View.GONE);

        if (!nboffollowers.equals("")) {
            followersView.setVisibility(View.VISIBLE);
            // Unlike the row, the count comes first here, for example "12" followed by a space and
            // the followers string.
            followersView.setText(nboffollowers+" "+activity.getResources().getString(R.string.followers));
        }
        else
            followersView.setVisibility(View.GONE);

        if (!desc.equals("")) {
            descView.setVisibility(View.VISIBLE);
            descView.setText(desc);
        }
        else
            descView.setVisibility(View.GONE);

        // The number shows only in test mode; otherwise the layout's default visibility applies.
        if (prefs.getString(AppConfig.IsTestKey, "").equals("1"))
            {
            usernumber.setVisibility(View.VISIBLE);
            usernumber.setText(userNumber);
        }


        if (followState.equals("1"))
            followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.unfollow));
        else
            followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.follow));

        // Hides the button when the shown number equals the stored "msisdn" preference, so users
        // cannot follow themselves.
        if (userNumber.equals(prefs.getString("msisdn", "")))
            followButton.setVisibility(View.GONE);
        else
            followButton.setVisibility(View.VISIBLE);


        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set on every tap, for both follow and unfollow.
                FollowersFragment2.refreshFlag="1";
                // followState is flipped before sending and then holds the requested state, which
                // onResponse relies on. Only "1" requests "0"; any other value, including an empty
                // one, shows the follow icon and requests "1".
                if(!followState.equals("1")) {
                    followState = "1";
                    // The task is given (number, requested state) and reports back to onResponse;
                    // the icon is not changed here, only after the reply.
                    new FollowUnfollowChannelTask(activity, FollowersAdapter.this).execute(userNumber,followState);
                }
                else {
                    followState = "0";
                    new FollowUnfollowChannelTask(activity, FollowersAdapter.this).execute(userNumber,followState);
                }

            }
        });


        dialog.getWindow().setBackgroundDrawable(null);
        dialog.show();
    }

    @Override
    public void onResponse(String taskName, int responseCode, String response) {
        // Replies from other tasks are ignored.
        if(taskName.equals(FollowUnfollowChannelTask.taskName)) {

            try {

                selectedFollower=new models.Follower();
                // For example, with followState "0", a tap requests "1". A 200 reply whose
                // "status" is present and non-null keeps "1", shows the unfollow icon and marks
                // the row. A missing or null status changes nothing, so followState stays flipped.
                // A non-JSON body throws and is only logged.
                if(responseCode == 200){
                    JSONObject jsonObject=new JSONObject(response);
                    if(!jsonObject.isNull("status")){
                        if(followState.equals("1")) {
                            followState = "1";
                           followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.unfollow));
                        }
                        else {
                            followState = "0";
                            followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.follow));
                        }
                        setFollowState(followState);
                    }

                }

                else {
                    // the request failed, so undo the state change
                    if(followState.equals("1")){
                        // For example, a failed request for "1" restores "0" and the follow icon.
                        // The list row is updated by setFollowState, not by the fresh
                        // selectedFollower object.
                        followState="0";
                        followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.follow));
                    }
                    else {
                        followState="1";
                        followButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.unfollow));
                    }
                    setFollowState(followState);
                    selectedFollower.following = followState;

                }




            }catch (Exception ex){

                Log.v("Exception",ex.getMessage());
            }
        }
    }

    public void setFollowState(String state)
    {
        try {
            // An out-of-range selectedPosition, such as after the list shrinks, throws and is only
            // logged, leaving the list unchanged.
            selectedFollower = followers.get(selectedPosition);
            selectedFollower.following = state;
            notifyDataSetChanged();

        } catch (Exception e) {

            Log.v("notifyFollowers Ex",""+ e.getMessage());

        }

    }

    /**
     * Picks three channels from 0 to 255, packs them with full alpha, then masks the alpha off.
     * For example, red 255, green 0 and blue 16 give 0xFFFF0010, then 0xFF0010, then "#FF0010",
     * which Color.parseColor turns back into an opaque colour.
     */
    public String randomColorHex() {
        int red = 0, green = 0, blue = 0;
        Random rand = new Random();
        red = rand.nextInt(256);
        green = rand.nextInt(256);
        blue = rand.nextInt(256);
        int randColor = Color.argb(255, red, green, blue);
        randColor = (randColor & 0xFFFFFF);
        return (String.format("#%06X", (0xFFFFFF & randColor)));

    }


    /**
     * Holds references only for one getView call; the adapter refills the shared instance each
     * time.
     */
    public static class FollowerViewHolder {

        MyCircleImageView imageView;
        ImageButton followButton;
        TextView numberView;
        TextView nameView;
        TextView descView;
        TextView followersCount;

    }
}

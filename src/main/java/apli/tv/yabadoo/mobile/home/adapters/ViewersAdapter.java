/*
 * Lists viewers with a title, username, follower count, avatar and a follow/unfollow button, and
 * sends follow changes through FollowUnfollowChannelTask. A tap requests the opposite of the
 * viewer's current followStatus and starts the task with a listener made for that request. When
 * the reply arrives, onResponse writes the outcome into that viewer and calls
 * notifyDataSetChanged. The button image changes only after the reply, not at the moment of the
 * tap.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

public class ViewersAdapter extends BaseAdapter implements ResponseListener{
    /**
     * Kept by reference; updateFollowState writes followStatus straight into these objects.
     */
    ArrayList<models.ViewerInfo> viewers;
    Activity activity;
    SharedPreferences prefs;
    LayoutInflater inflater;
    /**
     * Shared by the follow buttons of all rows, so a tap on any row within 1000 ms of the last
     * accepted tap is dropped.
     */
    private long lastClickTime = 0;
    /**
     * followState and selectedPosition are set again from each request's own listener when its
     * response arrives, so the response is applied to the row that was clicked.
     */
    models.ViewerInfo selected;
    /**
     * Uses the followStatus codes: "1" is the state whose row shows the unfollow icon, "0" the
     * other.
     */
    String followState="";
    int selectedPosition=0;

    public ViewersAdapter(Activity activity, ArrayList<models.ViewerInfo> viewers){
        this.activity=activity;
        this.viewers=viewers;
        // The inflater is fetched once and reused for every row.
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        prefs=activity.getSharedPreferences(AppConfig.PreferencesName, Activity.MODE_PRIVATE);
    }

    @Override
    public int getCount() {
        Log.v("getCount","1");
        return viewers.size();
    }

    @Override
    public Object getItem(int position) {
        Log.v("getItem","1");
        return null;
    }

    @Override
    public long getItemId(int position) {
        Log.v("getItemId","1");
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        try{
            final models.ViewerInfo viewer = viewers.get(position);
            ViewersHolder holder = new ViewersHolder();

            if (view == null) {
                view = inflater.inflate(R.layout.viewers_row_layout, null);
            }
            holder.titleView= (TextView) view.findViewById(R.id.title);
            holder.serviceId= (TextView) view.findViewById(R.id.service_id);

            holder.usernameView=(TextView)view.findViewById(R.id.username);
            holder.followersView=(TextView)view.findViewById(R.id.followers);

            // The username is hidden only when the stored IsTestKey value is exactly "0". Any
            // other value, including a missing key read as "", shows it.
            if(prefs.getString(AppConfig.IsTestKey,"").equals("0")){
                holder.usernameView.setVisibility(View.GONE);
            } else{
                holder.usernameView.setVisibility(View.VISIBLE);
            }
            holder.imageView=(CircleImageView)view.findViewById(R.id.image);
            holder.followButton=(ImageButton)view.findViewById(R.id.follow);

            holder.serviceId.setText(viewers.get(position).id);
            holder.titleView.setText(viewers.get(position).title);
            holder.usernameView.setText(viewers.get(position).username);
            // The count is joined to the localized followers string with a single space between
            // them.
            holder.followersView.setText(viewers.get(position).followers +" "+activity.getResources().getString(R.string.followers));
            holder.titleView.setText(viewers.get(position).title);
            MainActivity.imageLoader.displayImage(viewer.logo, holder.imageView, MainActivity.imageOptions);
            Log.v("getView", viewers.get(position).title);
            Log.v("getView", viewers.get(position).id);
            Log.v("getView", viewers.get(position).username);
            Log.v("getView", viewers.get(position).logo);
            Log.v("getView", viewers.get(position).followStatus);
            // Only "1" shows the unfollow drawable. Any other status shows follow, and a tap on
            // such a row requests "1".
            if(viewer.followStatus.equals("1")){
                holder.followButton.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.unfollow));
            } else{
                holder.followButton.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.follow));
            }
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mis-clicking prevention, using threshold of 1000 ms
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    try{
                        if(AppDialogs.isNetworkAvailable(activity)){
                            selectedPosition=position;
                            if(viewer!=null){
                                // The requested state is the opposite of the viewer's current one:
                                // "1" sends "0", anything else sends "1", together with the
                                // viewer's username.
                                if(viewer.followStatus.equals("1")){
                                    followState="0";
                                    new FollowUnfollowChannelTask(activity, requestListener(position, followState)).execute(viewer.username,followState);
                                } else{
                                    followState="1";
                                    new FollowUnfollowChannelTask(activity, requestListener(position, followState)).execute(viewer.username,followState);
                                }
                            }
                        } else {
                            AppDialogs.showWifiConnectionDialog(activity);
                        }
                    } catch (Exception ex){
                        Log.v("Play Ex",""+ex.getMessage());
                    }
                }
            });
        } catch (Exception ex){
            Log.v("Report Ex",""+ex.getMessage());
        }
        return view;
    }
    /**
     * Each request gets its own listener holding its row and requested state. For example, taps on
     * rows 2 and then 5 start two tasks, and when row 2's reply arrives the shared fields are set
     * back to 2 and its state before onResponse runs.
     */
    private ResponseListener requestListener(final int position, final String state){
        return new ResponseListener() {
            @Override
            public void onResponse(String taskname, int responseCode, String response) {
                selectedPosition=position;
                followState=state;
                ViewersAdapter.this.onResponse(taskname, responseCode, response);
            }
        };
    }

    class ViewersHolder {
        TextView titleView,serviceId;
        TextView usernameView,followersView;
        CircleImageView imageView;
        ImageButton followButton;
    }

    /**
     * Writes the state into the viewer at selectedPosition and redraws the list. An out-of-range
     * position is caught and logged, and the data stays unchanged.
     */
    public void updateFollowState(String followState){
        try{
            selected=viewers.get(selectedPosition);
            selected.followStatus=followState;
            notifyDataSetChanged();
        } catch (Exception ex){
            Log.v("notifyFollowers Ex",""+ex.getMessage());
        }
    }

    @Override
    public void onResponse(String taskname, int responseCode, String response) {
        // Replies from any other task name are ignored.
        if(taskname.equals(FollowUnfollowChannelTask.taskName)){
            try{
                // A 200 reply is applied only when its JSON has a non-null status key. The
                // requested state is kept, with anything other than "1" normalized to "0".
                if(responseCode==200){
                    // Malformed JSON throws into the catch below, and the row stays as it was.
                    JSONObject json=new JSONObject(response);
                    if(!json.isNull("status")){
                        if(followState.equals("1")){
                            followState="1";
                        } else{
                            followState="0";
                        }
                        updateFollowState(followState);
                    }
                } else{
                    // The request failed, so revert the follow state
                    if(followState.equals("1")){
                        followState="0";
                    } else{
                        followState="1";
                    }
                    updateFollowState(followState);
                }
            } catch (Exception ex){
                Log.v("Exception",ex.getMessage());
            }
        }
    }
}

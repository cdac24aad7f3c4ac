/*
 * Shows the people who follow the user in a grid with pull-to-refresh, loading them through
 * FollowersTask and turning the JSON reply into Follower2 rows. The reply comes back through
 * onResponse, which refills the list, builds a new adapter and saves the reported followers count
 * in shared preferences. The adapter is built with this fragment as its callback, and onResult
 * starts FollowUnfollowChannelTask, whose success triggers a fresh FollowersTask. All state sits
 * in static fields shared by every instance. onCreateView must run before any reply arrives,
 * because it sets the preferences, grid and refresh layout that onResponse uses.
 */
package apli.tv.yabadoo.mobile;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.GridViewWithHeaderAndFooter;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.home.adapters.FollowersAdapter2;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.FollowersTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;

import models.Follower2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowersFragment2 extends Fragment implements ResponseListener, PairResultHandler{

    /**
     * View references are assigned in onCreateView and set back to null in onDestroyView;
     * onResponse reads them when a reply arrives.
     */
    public static FollowersAdapter2 adapter;
    public static GridViewWithHeaderAndFooter gridView;
    public static TextView emptyMessage;
    public static String TAG = "FollowingFragment";
    /**
     * One list instance is shared by every adapter built here; each followers reply clears it and
     * refills it in place.
     */
    public static ArrayList<Follower2> users = new ArrayList<>();
    public static SharedPreferences preferences;

    public static SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Starts true and is set true again by a pull-to-refresh; onResponse stops the spinner only
     * while it is true and then resets it.
     */
    public static boolean isFirstLoad = true;

    /**
     * Set to "1" once a follow/unfollow reply contains a status.
     */
    public static String refreshFlag = "";

    /**
     * Whenever FollowersFragment.followFlag is "1", the flag is reset to "" and the list is
     * reloaded, whatever isVisibleToUser is, so each raised flag causes one reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (FollowersFragment.followFlag.equals("1")){
            FollowersFragment.followFlag = "";
            new FollowersTask(getActivity(), FollowersFragment2.this).execute("0");
        }
    }

    /**
     * Sorts replies by the operation name the task reports: the followers list or a
     * follow/unfollow change.
     */
    @Override
    public void onResponse(String Name, int statusCode, String Response) {
        if (Name.equals(FollowersTask.operationName)){
            try {
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Clearing first means a failed or partial reply leaves an empty grid rather
                    // than stale rows.
                    users.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (statusCode == 200) {
                        JSONObject Json = new JSONObject(Response);
                        // Only the presence of "status" is checked; its value is not.
                        if (!Json.isNull("status")) {

                            if (!Json.isNull("profile")) {
                                JSONObject jsonProfile = Json.getJSONObject("profile");
                                if (!jsonProfile.isNull("followers")) {
                                    String followers_count = jsonProfile.getString("followers");
                                    // The count is kept as a string under
                                    // AppConfig.FollowersCountKey; apply() writes it in the
                                    // background.
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString(AppConfig.FollowersCountKey, followers_count);
                                    editor.apply();
                                }
                            }

                            if (!Json.isNull("users")) {
                                JSONArray usersArray = Json.getJSONArray("users");
                                // Each array element becomes one Follower2; fields whose keys are
                                // missing or null keep the model's defaults.
                                for (int i = 0; i < usersArray.length(); i++) {
                                    JSONObject jsonDetails = usersArray.getJSONObject(i);
                                    Follower2 follower = new Follower2();
                                    if (!jsonDetails.isNull("msisdn")) {
                                        follower.msisdn = jsonDetails.getString("msisdn");
                                    }
                                    if (!jsonDetails.isNull("info")) {
                                        JSONObject jsoninfo = jsonDetails.getJSONObject("info");
                                        Log.v("jsoninfo",""+jsoninfo);
                                        if (!jsoninfo.isNull("status")) {
                                            follower.status = jsoninfo.getString("status");
                                        }
                                        if (!jsoninfo.isNull("nickname")) {
                                            follower.name = jsoninfo.getString("nickname");
                                        }
                                        if (!jsoninfo.isNull("description")) {
                                            follower.description = jsoninfo.getString("description");
                                        }
                                        if (!jsoninfo.isNull("followers")) {
                                            follower.followersCount = jsoninfo.getString("followers");
                                        }
                                        if (!jsoninfo.isNull("logo")) {
                                            follower.logo = jsoninfo.getString("logo");
                                        }
                                        if (!jsoninfo.isNull("is_follow")) {
                                            follower.followState = jsoninfo.getString("is_follow");
                                        }
                                    }
                                    // This is assigned after info.is_follow, so it wins; for
                                    // example, info.is_follow "1" with is_follow.msg "0" leaves
                                    // followState "0".
                                    if (!jsonDetails.isNull("is_follow")) {
                                        JSONObject jsoninfo = jsonDetails.getJSONObject("is_follow");
                                        Log.v("jsoninfo",""+jsoninfo);
                                        if (!jsoninfo.isNull("msg")) {
                                            follower.followState = jsoninfo.getString("msg");
                                        }
                                    }

                                    users.add(follower);
                                }
                                Log.v("arrClFollowing", "" + users.size());
                                // A new adapter over the same list is set on the grid after each
                                // parsed reply; if "users" is absent, the grid keeps showing the
                                // list that was just emptied.
                                adapter = new FollowersAdapter2(users, getActivity(), FollowersFragment2.this);
                                gridView.setAdapter(adapter);
                            }
                        }
                    } else {
                        if (isFirstLoad) {
                            isFirstLoad = false;
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        Log.v("failed", "1");
                    }
            } catch (Exception e) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                    swipeRefreshLayout.setRefreshing(false);
                }
                Log.v("Exception", e.getMessage());
            }
        }else if (Name.equals(FollowUnfollowChannelTask.taskName)){
            try {
                if (statusCode == 200) {
                    JSONObject Json = new JSONObject(Response);
                    // A reply with a status re-fetches the whole list, so the follow states in the
                    // grid reflect the change.
                    if (!Json.isNull("status")) {
                        Log.v("Success", "1");
                        refreshFlag = "1";
                        new FollowersTask(getActivity(), this).execute("0");
                    }
                } else {
                    Log.v("failed", "1");
                }
            }catch (Exception e){
                Log.v("Exception", e.getMessage());
            }
        }
    }

    /**
     * Sets the shared preferences and views before the first fetch. The adapter is attached to the
     * current list at once, so rows from an earlier load show while the fetch runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.followers_fragment, container, false);
        preferences = getActivity().getSharedPreferences(AppConfig.PreferencesName,Context.MODE_PRIVATE);
        gridView = (GridViewWithHeaderAndFooter)view.findViewById(R.id.gridview);
        adapter = new FollowersAdapter2(users, getActivity(), this);
        gridView.setAdapter(adapter);


        swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Setting isFirstLoad lets the reply stop the spinner. Without a network the
                    // spinner is stopped here and a connection dialog is shown instead.
                    if (AppDialogs.isNetworkAvailable(getActivity())) {
                        isFirstLoad = true;
                        new FollowersTask(getActivity(), FollowersFragment2.this).execute("0");
                    } else {
                        swipeRefreshLayout.setRefreshing(false);
                        AppDialogs.showWifiConnectionDialog(getActivity());
                    }

                } catch (Exception e) {
                    Log.v("setOnUpdateTask", e.getMessage());
                }
            }
        });

        // Initial load; every FollowersTask started in this class is passed "0".
        new FollowersTask(getActivity(),this).execute("0");

        return view;
    }



    /**
     * Clears the static view references so they no longer point at the destroyed view hierarchy;
     * users and preferences are kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;
        gridView = null;
        emptyMessage = null;
        swipeRefreshLayout = null;
    }

    /**
     * Passes both strings unchanged to FollowUnfollowChannelTask; its reply comes back to
     * onResponse under FollowUnfollowChannelTask.taskName.
     */
    @Override
    public void onResult(String f1, String f2) {
        new FollowUnfollowChannelTask(getActivity(), this).execute(f1,f2);
    }
}

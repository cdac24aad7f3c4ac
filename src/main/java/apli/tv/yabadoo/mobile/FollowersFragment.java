/*
 * Fragment that shows followers in a grid with swipe-to-refresh, loading them with FollowersTask
 * and following or unfollowing through FollowUnfollowChannelTask. onCreateView stores the shared
 * views and preferences, binds an adapter to the static followers list and starts the first load.
 * Both tasks report to onResponse, which tells them apart by task name. A good followers reply
 * saves the follower count, rebuilds the list and binds a new adapter, and a good follow reply
 * starts a fresh load. The adapter reports taps to onResult, and onDestroyView nulls the static
 * views so late replies are dropped.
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
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.classes.GridViewWithHeaderAndFooter;
import apli.tv.yabadoo.mobile.home.adapters.FollowersAdapter;
import apli.tv.yabadoo.servercalls.FollowUnfollowChannelTask;
import apli.tv.yabadoo.servercalls.FollowersTask;
import apli.tv.yabadoo.servercalls.ResponseListener;
import apli.tv.yabadoo.servercalls.PairResultHandler;

import models.Follower;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowersFragment extends Fragment implements ResponseListener,PairResultHandler
{
    /**
     * All state is static, so it is shared by every instance; the view fields are cleared when the view is destroyed.
     * onResponse relies on refreshLayout, gridView and preferences having been set in
     * onCreateView.
     */
    public static SharedPreferences preferences;

    public static TextView emptyView;
    public static GridViewWithHeaderAndFooter gridView;
    /**
     * Passed to every adapter built here, and cleared and refilled by each followers reply, so its
     * contents outlive any one view or fragment instance.
     */
    public static ArrayList<Follower> followers = new ArrayList<>();;
    public static FollowersAdapter followersAdapter;

    public static SwipeRefreshLayout refreshLayout;

    /**
     * True while the swipe spinner waits for a reply. The first followers reply turns the spinner
     * off and clears it, and onRefresh sets it again before each reload.
     */
    public static boolean firstLoad = true;
    /**
     * Set to "1" when a follow or unfollow request returns a status, just before the list is
     * reloaded.
     */
    public static String followFlag = "";

    @Override
    public void onResponse(String taskName, int result, String response)
    {
        // Both FollowersTask and FollowUnfollowChannelTask report to this listener, so the task
        // name picks the branch. Any other name is ignored.
        if(taskName.equals(FollowersTask.operationName))
        {
            // onDestroyView nulls these fields, so a reply that lands after the view is gone
            // returns here without clearing or rebinding anything.
            if (gridView == null || refreshLayout == null)
            {
                return;
            }

            try
            {
                if (firstLoad == true)
                {
                    firstLoad = false;
                    refreshLayout.setRefreshing(false);
                }

                // Cleared before the status code is checked. A non-200 reply therefore leaves the
                // list empty, and a parse error leaves only the followers added before it.
                followers.clear();

                if (result == 200)
                {
                    JSONObject rootObject = new JSONObject(response);

                    // Only the presence of a non-null status is tested, not its value. A reply
                    // without one leaves the list empty and the adapter unchanged.
                    if (!rootObject.isNull("status"))
                    {
                        if(!rootObject.isNull("profile"))
                        {
                            JSONObject rootProfile = rootObject.getJSONObject("profile");

                            if(!rootProfile.isNull("followers"))
                            {
                                // This local string shadows the static followers list for this
                                // block only. The count is saved as text.
                                String followers = rootProfile.getString("followers");

                                SharedPreferences.Editor editor = preferences.edit();

                                editor.putString(AppConfig.FollowersCountKey,followers);
                                editor.apply();
                            }
                        }

                        // Each user entry becomes one Follower. A field whose key is absent or
                        // null keeps the Follower default instead of failing.
                        if(!rootObject.isNull("users"))
                        {
                            JSONArray usersArry = rootObject.getJSONArray("users");

                            for (int i = 0; i < usersArry.length(); i++)
                            {
                                JSONObject user = usersArry.getJSONObject(i);

                                Follower follower = new Follower();

                                if(!user.isNull("msisdn"))
                                {
                                    follower.number = user.getString("msisdn");
                                }

                                if(!user.isNull("info"))
                                {
                                    JSONObject jsoninfo = user.getJSONObject("info");

                                    Log.v("jsoninfo", "" + jsoninfo);

                                    if(!jsoninfo.isNull("status"))
                                    {
                                        follower.status = jsoninfo.getString("status");
                                    }

                                    if(!jsoninfo.isNull("nickname"))
                                    {
                                        follower.name = jsoninfo.getString("nickname");
                                    }

                                    if(!jsoninfo.isNull("description"))
                                    {
                                        follower.description = jsoninfo.getString("description");
                                    }

                                    if(!jsoninfo.isNull("followers"))
                                    {
                                        follower.followersCount = jsoninfo.getString("followers");
                                    }

                                    if(!jsoninfo.isNull("logo"))
                                    {
                                        follower.logo = jsoninfo.getString("logo");
                                    }

                                    if(!jsoninfo.isNull("is_follow"))
                                    {
                                        follower.following = jsoninfo.getString("is_follow");
                                    }
                                }


                                // A top-level is_follow overrides the one read from info, because
                                // its msg is written to following afterwards. getJSONObject throws
                                // if is_follow is not an object, which sends the whole load to the
                                // catch.
                                if(!user.isNull("is_follow"))
                                {
                                    JSONObject jsoninfo = user.getJSONObject("is_follow");

                                    Log.v("jsoninfo", "" + jsoninfo);

                                    if(!jsoninfo.isNull("msg"))
                                    {
                                        follower.following = jsoninfo.getString("msg");
                                    }

                                }

                                followers.add(follower);
                            }

                            Log.v("arrClFollowing", "" + followers.size());

                            // A fresh adapter is bound instead of notifying the old one. Passing
                            // this as the result handler routes follow taps back to onResult.
                            followersAdapter = new FollowersAdapter(followers, getActivity(),this);
                            gridView.setAdapter(followersAdapter);
                        }
                    }
                }
                else
                {
                    if(firstLoad == true)
                    {
                        firstLoad = false;
                        refreshLayout.setRefreshing(false);
                    }

                    Log.v("failed", "1");
                }
            }
            catch(Exception e)
            {
                if(firstLoad == true)
                {
                    firstLoad = false;
                    refreshLayout.setRefreshing(false);
                }

                // Rebinds whatever was parsed before the failure. The server-issue dialog is shown
                // only while the fragment is attached, because getResources needs an activity.
                followersAdapter = new FollowersAdapter(followers, getActivity(),this);
                gridView.setAdapter(followersAdapter);

                if (getActivity() != null)
                {
                    AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
                }

                Log.v("Exception", e.getMessage());
            }
        }
        else if (taskName.equals(FollowUnfollowChannelTask.taskName))
        {
            try
            {
                if (result == 200)
                {
                    JSONObject rootObject = new JSONObject(response);

                    // A successful follow change reloads the whole followers list, so every
                    // is_follow value comes fresh from the server.
                    if (!rootObject.isNull("status"))
                    {
                        Log.v("Success", "1");

                        followFlag = "1";

                        FollowersTask task = new FollowersTask(getActivity(), this);
                        task.execute("1");
                    }
                }
                else
                {
                    Log.v("failed", "1");
                }
            }
            catch (Exception e)
            {
                Log.v("Exception", e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // the container itself.
        final View rootView = inflater.inflate(R.layout.followers_fragment, container, false);

        // Kept in the static field so that onResponse, running as a task callback, can write the
        // followers count.
        preferences = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);

        gridView = (GridViewWithHeaderAndFooter) rootView.findViewById(R.id.gridview);

        // Bound right away to the static list, so followers from an earlier load are visible while
        // the new request is in flight.
        followersAdapter = new FollowersAdapter(followers, getActivity(),this);
        gridView.setAdapter(followersAdapter);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                try {
                    // With a network, firstLoad is reset so the reply stops the spinner. Without
                    // one no task runs, so the spinner is stopped here and a Wi-Fi dialog is
                    // shown.
                    if (AppDialogs.isNetworkAvailable(getActivity())) {
                        firstLoad = true;

                        FollowersTask task = new FollowersTask(getActivity(), FollowersFragment.this);
                        task.execute("1");
                    } else {
                        refreshLayout.setRefreshing(false);

                        AppDialogs.showWifiConnectionDialog(getActivity());
                    }
                }
                catch (Exception e)
                {
                    Log.v("setOnUpdateTask", e.getMessage());
                }
            }
        });

        // Every view creation starts a load, so recreating the view refetches the list.
        FollowersTask task = new FollowersTask(getActivity(), FollowersFragment.this);
        task.execute("1");

        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The refresh listener is removed and the static view fields are nulled. This keeps them
        // from holding the destroyed view, and late replies then hit the null guard in onResponse.
        if (refreshLayout != null)
        {
            refreshLayout.setOnRefreshListener(null);
        }

        emptyView = null;
        gridView = null;
        followersAdapter = null;
        refreshLayout = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        // FollowersFragment2.refreshFlag set to "1" asks for one reload. It is cleared first, so
        // each request triggers a single load, whether the fragment is becoming visible or hidden.
        if(FollowersFragment2.refreshFlag.equals("1"))
        {
            FollowersFragment2.refreshFlag = "";

            FollowersTask task = new FollowersTask(getActivity(), FollowersFragment.this);
            task.execute("1");
        }
    }

    @Override
    public void onResult(String result, String fromWhichScreen)
    {
        // Forwards the adapter's result and screen tag unchanged to FollowUnfollowChannelTask,
        // whose reply lands in the second branch of onResponse.
        FollowUnfollowChannelTask task = new FollowUnfollowChannelTask(getActivity(), this);
        task.execute(result, fromWhichScreen);
    }
}

/*
 * Screen listing connected devices. It shows the rows already stored in DeviceDatabase at once,
 * starts an animated loading icon and fetches the current list with GetConnectedDevicesTask.
 * onResponse hides the loader, parses owned_devices, replaces every table row and calls
 * loadDevices to rebind the list from the database. Failures map to logout, retry, server-issue or
 * not-connected dialogs. Tapping a row opens UserProfileReleaseDevice with request code 4000, and
 * onActivityResult either reloads the table into the existing list or passes result 210 up and
 * finishes.
 */
package apli.tv.yabadoo.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.DeviceDatabase;
import apli.tv.yabadoo.mobile.home.adapters.DevicesAdapter;
import apli.tv.yabadoo.servercalls.GetConnectedDevicesTask;
import apli.tv.yabadoo.servercalls.ResponseListener;

import models.Device;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserProfileShowDevices extends AppCompatActivity implements ResponseListener
{
    /**
     * Replaced by the list the database returns in onCreate and loadDevices, but refilled in place
     * in onActivityResult so the list object given to the current adapter stays the same.
     */
    ArrayList<Device> devices = new ArrayList<>();
    ListView devicesList;
    DevicesAdapter devicesAdapter;
    ImageView loadingIcon;
    TextView titleView;


    /**
     * Reloads the table into a new list and builds a new adapter on it rather than notifying the
     * old one. The clear only empties the previous list, which the old adapter holds until it is
     * replaced.
     */
    void loadDevices()
    {
        devices.clear();

        DeviceDatabase deviceDatabase = new DeviceDatabase(UserProfileShowDevices.this);
        deviceDatabase.open();
        devices = deviceDatabase.getAllDevices();
        deviceDatabase.close();

        devicesList = (ListView) findViewById(R.id.list_devices);
        devicesAdapter = new DevicesAdapter(UserProfileShowDevices.this, devices);
        devicesList.setAdapter(devicesAdapter);
        devicesAdapter.notifyDataSetChanged();
    }

    @SuppressLint("InflateParams")
    public void showRetryDialog(final Activity activity)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.server_issue_retry, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialog.show();

        // Back dismisses the dialog but a touch outside does not, so the user has to choose close
        // or retry.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final TextView txtType = (TextView) dialogView.findViewById(R.id.icon_type_description);
        final TextView txtMessage = (TextView) dialogView.findViewById(R.id.name);

        SharedPreferences preferences = activity.getSharedPreferences(AppConfig.PreferencesName,Context.MODE_PRIVATE);
        String operatorName = preferences.getString(AppConfig.OperatorNameKey,"");
        String countryName = preferences.getString(AppConfig.CountryNameKey,"");

        // Both texts are formatted with the operator name stored in preferences, or an empty
        // string if none was saved.
        txtType.setText(""+getResources().getString(R.string.Connection_failure_title,operatorName));
        txtMessage.setText(""+getResources().getString(R.string.Connection_failure_subtitle,operatorName));

        Button btnClose = (Button)dialogView.findViewById(R.id.confirmed);
        btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Close finishes the activity that was passed in, then dismisses the dialog.
                activity.finish();
                dialog.dismiss();
            }
        });

        Button btnReTry = (Button)dialogView.findViewById(R.id.retry);
        btnReTry.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // Retry runs a new fetch with this activity as the listener, so the reply comes
                // back to onResponse.
                dialog.dismiss();
                GetConnectedDevicesTask task = new GetConnectedDevicesTask(UserProfileShowDevices.this, UserProfileShowDevices.this);
                task.execute();
            }
        });
    }

    @Override
    public void onResponse(String taskName, int result, String response)
    {
        if(taskName.equals(GetConnectedDevicesTask.taskName))
        {
            try
            {
                // The loader is hidden before anything else, so it disappears on every reply,
                // including an empty body or a parse error.
                loadingIcon.setVisibility(View.GONE);

                if (result == 200)
                {
                    // An empty body with status 200 leaves the stored list on screen and shows no
                    // dialog.
                    if (!response.equals(""))
                    {
                        Log.v("123", "123333");

                        JSONObject rootObject = new JSONObject(response);

                        if (!rootObject.isNull("status"))
                        {
                            // msg must be a JSON object. Otherwise getJSONObject throws and the
                            // catch only logs, leaving the stored list shown.
                            JSONObject profileObject = rootObject.getJSONObject("msg");

                            if (!profileObject.isNull("owned_devices"))
                            {
                                Log.v("123","l1");
                                JSONArray devicesArry = profileObject.getJSONArray("owned_devices");

                                Log.v("123","l2");

                                // Every entry needs all six keys: getString throws on a missing
                                // one, jumping to the catch before the table is touched.
                                ArrayList<Device> parsedDevices = new ArrayList<>();
                                for (int i = 0; i < devicesArry.length(); i++)
                                {
                                    JSONObject device = devicesArry.getJSONObject(i);

                                    Device deviceObj = new Device();
                                    deviceObj.deviceId = device.getString("device_id");
                                    deviceObj.deviceType = device.getString("device_type");
                                    deviceObj.platform = device.getString("device_os");
                                    deviceObj.deviceOsVersion = device.getString("device_osversion");
                                    deviceObj.appVersion = device.getString("device_appversion");
                                    deviceObj.activeDevice = device.getString("active_device");

                                    Log.v("active_device", "" + device.getString("active_device"));

                                    parsedDevices.add(deviceObj);

                                    Log.v("123", "l4");
                                }

                                // The delete and inserts run only after the whole array has
                                // parsed. finally closes the database even if an insert throws,
                                // and in that case loadDevices is skipped and the catch logs the
                                // error.
                                DeviceDatabase deviceDatabase = new DeviceDatabase(UserProfileShowDevices.this);
                                deviceDatabase.open();
                                try
                                {
                                    deviceDatabase.deleteAll();

                                    for (int i = 0; i < parsedDevices.size(); i++)
                                    {
                                        deviceDatabase.insertDevice(parsedDevices.get(i));
                                    }
                                }
                                finally
                                {
                                    deviceDatabase.close();
                                }

                                loadDevices();
                            }
                        }
                    }
                }
                else
                {
                    // Status mapping: 401 shows the logout dialog, 105 the retry dialog, 400 or
                    // 500 a server-issue message, and any other non-200 code the not-connected
                    // dialog.
                    if (result == 401)
                    {
                        AppDialogs.showLogoutDialog(UserProfileShowDevices.this,getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                    }
                    else
                    {
                        if (result == 105)
                        {
                            // The retry dialog can rerun the fetch, and its close button finishes
                            // this screen.
                            showRetryDialog(UserProfileShowDevices.this);
                        }
                        else
                        {
                            if(result==400 || result==500)
                            {
                                AppDialogs.showInfoMessageDialog(UserProfileShowDevices.this, getResources().getString(R.string.server_issue),getResources().getString(R.string.please_try_again_later));
                            }
                            else
                            {
                                AppDialogs.showNotConnectedDialog(UserProfileShowDevices.this);
                            }
                        }
                    }
                }
            }
            catch(Exception e)
            {
                // Any exception, such as a missing key or a malformed body, is only logged here.
                Log.v("Exception profile", e.getMessage());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        Log.v("resultCode", "" + resultCode);

        // 4000 is the request code used when a row opens UserProfileReleaseDevice.
        if(requestCode == 4000)
        {
            // On 200 the list is rebuilt from the table without a new network fetch.
            if (resultCode == 200)
            {
                // Filled in place rather than reassigned, so notifyDataSetChanged acts on the same
                // list object the adapter was created with.
                devices.clear();

                DeviceDatabase deviceDatabase = new DeviceDatabase(UserProfileShowDevices.this);
                deviceDatabase.open();
                ArrayList<Device> storedDevices = deviceDatabase.getAllDevices();

                for (int i = 0; i < storedDevices.size(); i++)
                {
                    devices.add(storedDevices.get(i));
                }
                Log.v("devices",""+devices.size());
                deviceDatabase.close();

                devicesAdapter.notifyDataSetChanged();
            }

            if (resultCode == 210)
            {
                // Result 210 is handed to this screen's caller along with the original intent, and
                // the screen closes.
                setResult(210, getIntent());
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_show_devices);

        String titleBar = getResources().getString(R.string.mydevices);
        Toolbar toolbar = findViewById(R.id.toolbar);
        titleView = (TextView) toolbar.findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowTitleEnabled(false);//Hide Title

        // The title goes into the toolbar's own TextView because the default action bar title is
        // hidden above.
        titleView.setText(titleBar);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationIcon(upArrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // If onBackPressed throws, the screen is closed directly with finish.
                try {
                    onBackPressed();

                }
                catch (Exception e)
                {
                    finish();
                    Log.v("Toolbar EX", "" + e.getMessage());
                }
            }
        });

        DeviceDatabase deviceDatabase = new DeviceDatabase(UserProfileShowDevices.this);
        deviceDatabase.open();
        // Rows already in the device table are shown before the network call returns.
        devices = deviceDatabase.getAllDevices();
        deviceDatabase.close();

        devicesList = (ListView) findViewById(R.id.list_devices);
        devicesAdapter = new DevicesAdapter(UserProfileShowDevices.this, devices);
        devicesList.setAdapter(devicesAdapter);

        devicesList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                {
                    return;
                }

                lastClickTime = SystemClock.elapsedRealtime();

                Intent i = new Intent(UserProfileShowDevices.this, UserProfileReleaseDevice.class);

                Bundle bundle = new Bundle();
                // position indexes devices, the list this adapter was built on. Only the device_id
                // is passed to the release screen.
                bundle.putString("device_id", devices.get(position).deviceId);
                i.putExtras(bundle);
                startActivityForResult(i, 4000);
            }
        });

        loadingIcon = (ImageView)findViewById(R.id.executing);
        // Brought to front so the loader draws above the list.
        loadingIcon.bringToFront();

        try
        {
            // Each cast throws if a drawable is not a bitmap. The catch logs the error and the
            // icon is still made visible, just without the animation.
            BitmapDrawable b1 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b1);
            BitmapDrawable b2 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b2);
            BitmapDrawable b3 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b3);
            BitmapDrawable b4 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b4);
            BitmapDrawable b5 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b5);
            BitmapDrawable b6 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b6);
            BitmapDrawable b7 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b7);
            BitmapDrawable b8 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b8);
            BitmapDrawable b9 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b9);
            BitmapDrawable b10 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b10);
            BitmapDrawable b11 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b11);
            BitmapDrawable b12 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b12);
            BitmapDrawable b13 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b13);
            BitmapDrawable b14 = (BitmapDrawable) ContextCompat.getDrawable(UserProfileShowDevices.this, R.drawable.b14);

            AnimationDrawable frameAnimation = new AnimationDrawable();
            frameAnimation.addFrame(b1, 200);
            frameAnimation.addFrame(b2, 200);
            frameAnimation.addFrame(b3, 200);
            frameAnimation.addFrame(b4, 200);
            frameAnimation.addFrame(b5, 200);
            frameAnimation.addFrame(b6, 200);
            frameAnimation.addFrame(b7, 200);
            frameAnimation.addFrame(b8, 200);
            frameAnimation.addFrame(b9, 200);
            frameAnimation.addFrame(b10, 200);
            frameAnimation.addFrame(b11, 200);
            frameAnimation.addFrame(b12, 200);
            frameAnimation.addFrame(b13, 200);
            frameAnimation.addFrame(b14, 200);
            // Fourteen frames at 200 ms each give a 2.8-second cycle, which repeats because
            // one-shot is off.
            frameAnimation.setOneShot(false);

            loadingIcon.setBackground(frameAnimation);
            frameAnimation.start();
        }
        catch (Exception e)
        {
            Log.e("Error: Anim", e.getMessage());
        }

        loadingIcon.setVisibility(View.VISIBLE);

        // The fetch starts after the stored list and the loader are in place, and its reply
        // arrives in onResponse.
        GetConnectedDevicesTask task = new GetConnectedDevicesTask(UserProfileShowDevices.this, UserProfileShowDevices.this);
        task.execute();
    }

    /**
     * Time of the last accepted row tap, taken from elapsedRealtime, which changes to the wall
     * clock do not affect.
     */
    private long lastClickTime = 0;

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }


}

/*
 * Turns a list of Device records into list rows, each with a name line, a deactivate prompt and an
 * icon picked from the device type and platform. The adapter keeps the caller's list by reference,
 * so the row count follows any later change to that list. getView reuses the recycled view when
 * one is given and otherwise inflates a new row, then looks up its three child views and fills
 * them according to whether the device is the current one. Any exception during binding is logged,
 * and the view is returned as far as it was filled.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import models.Device;

import java.util.ArrayList;

public class DevicesAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    ArrayList<Device> devices;

    public DevicesAdapter(Context context, ArrayList<Device> devices) {
        this.context = context;
        this.devices = devices;
        // The inflater is fetched once here and used by every getView call.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Row count is read from the held list on each call; a null list throws here, outside any
        // catch.
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DeviceViewHolder holder;
        View vi = convertView;
        try {
            holder = new DeviceViewHolder();

            if (convertView == null) {
                // Inflated with no parent, which is why the InflateParams lint warning is
                // suppressed on this method.
                vi = inflater.inflate(R.layout.devices_list_item, null);
            }


            Device device = devices.get(position);

            holder.deviceName = vi.findViewById(R.id.device_id);
            holder.deactivateText = vi.findViewById(R.id.deactivate_text);
            holder.deviceImage = vi.findViewById(R.id.device_image);

            // Only the strings "1" and "0" are handled; any other value leaves a recycled row
            // showing the texts and icon of whatever device it held before.
            if (device.activeDevice.equals("1")) {
                holder.deviceName.setText("" + context.getResources().getString(R.string.Current_device));
                holder.deactivateText.setText(context.getResources().getString(R.string.press_to_deactivate));
                // Cleared first so that a device whose type or platform matches none of the cases
                // below ends with no icon rather than an old one.
                holder.deviceImage.setImageDrawable(null);
                if (device.deviceType.equals("STB")) {
                    holder.deviceImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.stb));
                } else if (device.deviceType.equals("Mobile")) {
                    // Platform is lower-cased before comparing, so "Android" and "ANDROID" both
                    // match, while deviceType must match "STB" or "Mobile" exactly.
                    if (device.platform.toLowerCase().equals("android")) {
                        holder.deviceImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.android));
                    } else if (device.platform.toLowerCase().equals("ios")) {
                        holder.deviceImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ihpone));
                    } else if (device.platform.toLowerCase().equals("web")) {
                        holder.deviceImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.web));
                    }
                }
                Log.v("active_device", "4");
            } else if (device.activeDevice.equals("0")) {
                holder.deactivateText.setText(context.getResources().getString(R.string.press_to_deactivate));
                // Default label is platform plus OS version; the STB and Android branches
                // overwrite it with the version string resource placed between the two.
                holder.deviceName.setText(device.platform + " " + device.deviceOsVersion);
                holder.deviceImage.setImageDrawable(null);
                if (device.deviceType.equals("STB")) {
                    holder.deviceName.setText(device.platform + " " + context.getResources().getString(R.string.version) + " " + device.deviceOsVersion);
                    holder.deviceImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.stb));
                } else if (device.deviceType.equals("Mobile")) {
                    if (device.platform.toLowerCase().equals("android")) {
                        holder.deviceName.setText(device.platform + " " + context.getResources().getString(R.string.version) + " " + device.deviceOsVersion);
                        holder.deviceImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.android));
                    } else if (device.platform.toLowerCase().equals("ios")) {
                        holder.deviceName.setText(device.platform + " " + device.deviceOsVersion);
                        holder.deviceImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ihpone));
                    } else if (device.platform.toLowerCase().equals("web")) {
                        holder.deviceName.setText(device.platform + " " + device.deviceOsVersion);
                        holder.deviceImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.web));
                    }
                }
                Log.v("active_device", "1");
            }
        } catch (Exception ex) {
            // String.valueOf turns a null exception message into the text "null" so the log call
            // itself cannot fail.
            Log.v("getView UserDevices", String.valueOf(ex.getMessage()));
        }


        return vi;
    }

    class DeviceViewHolder {
        TextView deviceName,deactivateText;
        ImageView deviceImage;
    }
}

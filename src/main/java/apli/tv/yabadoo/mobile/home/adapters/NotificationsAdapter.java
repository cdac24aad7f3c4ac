/*
 * Renders notification records as list rows showing the title, the message, a logo, a formatted
 * time and a show-more link. The link reports the record's id and row position to a
 * StatusListener. Each getView call reuses or inflates the notifications_row layout and looks up
 * its views. It sizes the logo from the screen width for bundle records and for live-service
 * records. Everything in getView runs inside one try block, so a failing record is logged and the
 * row is returned as far as it was filled.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.TimeFormatter;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.servercalls.StatusListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/*
Builds the rows of the notifications list from a list of notification records.
A new holder is made for every row.
 */
public class NotificationsAdapter extends BaseAdapter {
    private Activity activity;
    int height,width;
    private ArrayList<models.NotificationRecord> notifications = new ArrayList<>();
    private String filter = "";
    int sortOrder=0;
    StatusListener listener;

    /**
     * The list is kept by reference; getCount and getView read it directly.
     */
    public NotificationsAdapter(Activity activity, ArrayList<models.NotificationRecord> mnotifications, StatusListener listener) {
        this.activity = activity;
        this.notifications = mnotifications;
        this.listener=listener;
    }

    @Override
    public int getCount() {
        return notifications.size();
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
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return -1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try{
            NotificationViewHolder holder = new NotificationViewHolder();
            // An out-of-range position throws here and goes to the outer catch before any view is
            // touched.
            final models.NotificationRecord record = notifications.get(position);

            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.notifications_row, null);
            }

            holder.rowLayout=(LinearLayout) convertView.findViewById(R.id.notification_linearlayout);
            holder.dividerView=convertView.findViewById(R.id.view);
            holder.idView=(TextView) convertView.findViewById(R.id.notification_id);
            holder.nameView=(TextView) convertView.findViewById(R.id.notification_name);
            holder.descriptionView=(TextView) convertView.findViewById(R.id.notification_description);
            holder.showMoreView=(TextView) convertView.findViewById(R.id.txtShowmore);
            holder.timeView=(TextView) convertView.findViewById(R.id.notification_time);
            holder.imageView=(ImageView) convertView.findViewById(R.id.notification_image);

            holder.nameView.setText(record.title);
            holder.descriptionView.setText(record.message);

            // Only "1" hides the divider, and INVISIBLE keeps its space so the row height does not
            // change.
            if(record.hideDivider.equals("1")){
                holder.dividerView.setVisibility(View.INVISIBLE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            int width = displayMetrics.widthPixels;

            // For example, a 1080-pixel-wide screen gives 1080 / 6 = 180 pixels wide and (int)(180
            // * 1.30) = 234 pixels tall.
            int imageWidth = width /6;
            int imageHeight = (int) (imageWidth * 1.30);

            // Only bundle records and live-service records get the fixed size and the FIT_XY
            // stretch. Other records keep whatever size and scale type the reused view last had,
            // because these layout params are changed in place.
            if(record.contentType.equals("Bundle") || (record.contentType.equals("Service") && record.serviceType.equals("live"))) {
                holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                holder.imageView.getLayoutParams().width = imageWidth;
                holder.imageView.getLayoutParams().height = imageHeight;
            }

            MainActivity.imageLoader.displayImage(record.logo, holder.imageView, MainActivity.imageOptions);

            String uploadTimeStamp = record.time;
            // The time must match yyyy-MM-dd HH:mm:ss and is parsed in the device's default time
            // zone. A ParseException leaves date at 0, the epoch start, which is still formatted.
            // A null time throws NullPointerException into the outer catch, so the time text and
            // the link are left unset.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            long date = 0;

            try {
                date = simpleDateFormat.parse(uploadTimeStamp).getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.timeView.setText(TimeFormatter.formatTime(activity, date));
            // The show-more link is made visible on every bound row and taps on it play no click
            // sound.
            holder.showMoreView.setVisibility(View.VISIBLE);
            holder.showMoreView.setSoundEffectsEnabled(false);
            holder.showMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        // The record id and the position are the ones captured when this row was
                        // bound.
                        if(record!=null){
                            Log.v("notification id",""+record.id);
                            listener.onStatus(record.id, position);
                        }
                    } catch (Exception ex){
                        Log.e("Exception",""+ex.getMessage());
                    }
                }
            });
        } catch (Exception ex){
            Log.v("Notification GetView",""+ex.getMessage());
        }

        return convertView;
    }

    /**
     * Groups the view references found during one getView call.
     */
    public class NotificationViewHolder {
        LinearLayout rowLayout;
        View dividerView;
        TextView nameView;
        TextView descriptionView;
        TextView showMoreView;
        TextView idView;
        TextView timeView;
        ImageView imageView;
    }

}

/*
 * Shows a list of ChannelEntry programmes in which each row shows the title and start time, while
 * the end time and both time labels stay hidden. The first row gets a looping animated logo built
 * from three drawables. Every other row hides the logo but keeps its space. Each count, item and
 * bind call also writes a verbose log entry.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;

import models.ChannelEntry;

import java.util.ArrayList;

public class EpgListAdapter extends BaseAdapter {

    /**
     * Held by reference; the adapter never copies or changes it.
     */
    ArrayList<ChannelEntry> items;
    Context context;
    /**
     * Rebuilt each time row 0 is bound, so this field points only to the most recent animation.
     */
    AnimationDrawable epgAnimation;
    LayoutInflater inflater;

    public EpgListAdapter(Context context, ArrayList<ChannelEntry> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) this.context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        Log.v("getCount", "1");
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        Log.v("getItem", "1");
        return null;
    }

    @Override
    public long getItemId(int position) {
        Log.v("getItemId", "1");
        return 0;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        EpgRowHolder holder;
        try {

            // A new holder is filled on each call rather than stored as the view's tag, so all
            // child lookups repeat on every bind.
            holder = new EpgRowHolder();
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.right_side_menu_item, null);
            }

            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.channelLogo = (ImageView) convertView.findViewById(R.id.channel_selected_logo);
            holder.startTime = (TextView) convertView.findViewById(R.id.starttime);
            holder.endTime = (TextView) convertView.findViewById(R.id.endtime);
            holder.startTimeLabel = (TextView) convertView.findViewById(R.id.starttimelabel);
            holder.endTimeLabel = (TextView) convertView.findViewById(R.id.endtimelabel);


            // title and start must be non-null, because Log.v throws on a null message and that
            // exception ends the bind in the outer catch.
            holder.title.setText(items.get(position).title);
            Log.v("getView", items.get(position).title);

            holder.startTime.setText(items.get(position).start);
            Log.v("getView", items.get(position).start);

            holder.endTime.setText(items.get(position).stop);
            Log.v("getView", items.get(position).start);

            if (position == 0) {

                try {

                    // The casts need these drawables to be bitmaps. Any other drawable type throws
                    // ClassCastException, which is caught below, so the row's visibility settings
                    // still run.
                    BitmapDrawable frame1 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.epg1);
                    BitmapDrawable frame2 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.epg2);
                    BitmapDrawable frame3 = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.epg3);

                    epgAnimation = new AnimationDrawable();
                    // Three frames of 400 ms each make a 1.2 second cycle, which repeats because
                    // one-shot is turned off.
                    epgAnimation.addFrame(frame1, 400);
                    epgAnimation.addFrame(frame2, 400);
                    epgAnimation.addFrame(frame3, 400);
                    epgAnimation.setOneShot(false);

                    holder.channelLogo.setBackground(epgAnimation);

                    epgAnimation.start();

                } catch (Exception e) {
                    Log.e("Error: Anim", String.valueOf(e.getMessage()));
                }


                try {
                    holder.layout = (LinearLayout) convertView.findViewById(R.id.layout);

                    holder.title.setTextColor(Color.parseColor("#000000"));
                    holder.channelLogo.setVisibility(View.VISIBLE);

                    holder.startTime.setVisibility(View.VISIBLE);

                    holder.endTime.setVisibility(View.GONE);
                    holder.startTimeLabel.setVisibility(View.GONE);
                    holder.endTimeLabel.setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.v("getView EPGListAdapter", String.valueOf(e.getMessage()));
                }

            } else {
                holder.title.setTextColor(Color.parseColor("#000000"));
                Log.v("position11111111111111", "position" + position);
                holder.startTime.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the logo's space, so titles line up with the
                // first row. A recycled row that last showed the animation keeps that background,
                // but it is hidden.
                holder.channelLogo.setVisibility(View.INVISIBLE);
                holder.endTime.setVisibility(View.GONE);
                holder.startTimeLabel.setVisibility(View.GONE);
                holder.endTimeLabel.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            Log.v("getView EPGListAdapter", String.valueOf(ex.getMessage()));
        }
        // Returned even after a failure, carrying whatever was bound so far.
        return convertView;
    }

    class EpgRowHolder {
        TextView title;
        TextView startTime, endTime, startTimeLabel, endTimeLabel;
        ImageView channelLogo;
        LinearLayout layout;
    }

}

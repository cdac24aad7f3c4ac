/*
 * Feeds a ListView with rows built from VideoItem entries and picks one of two row layouts by
 * listType: "1" gives the VOD cell, and any other value gives the services row. getView inflates a
 * row only when no recycled view is passed in. It then looks up every child view again, sizes the
 * frame to rowHeight, and fills text, logo, duration, lock state and badge. With listType "1" the
 * lock icon is raised above an overlay; otherwise a rating and time strip is brought forward.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.MainActivity;

import java.util.ArrayList;

public class ServicesListAdapter2 extends BaseAdapter {

    /**
     * Holds the caller's list itself, since the constructor replaces this initial value, so
     * getCount and getView see any later changes the caller makes to that list.
     */
    private ArrayList<models.VideoItem> items = new ArrayList<>();
    private Activity activity;
    /**
     * Only the exact string "1" selects the VOD cell layout and its lock-overlay binding; every
     * other value uses the services row with its rating block.
     */
    private String listType;
    /**
     * Height in pixels given to each row's frame layout; the width always matches the parent.
     */
    int rowHeight;

    /**
     * Plain set of child-view references; getView makes a new one on every call and does not
     * attach it to the row, so the lookups repeat on each bind.
     */
    public class ServiceRowHolder {

        TextView serviceIdText, nameText, descriptionText, timeText, rateText;
        ImageView imageView, newServiceImage, lockedImage, timeImage,
                rateImage, unlockedImage;
        RelativeLayout timeLayout, rateLayout;
        LinearLayout rateTimeLayout;
        FrameLayout frameLayout;
        View overlay;
    }

    public ServicesListAdapter2(Activity activity,
                                ArrayList<models.VideoItem> items, String listType,  int rowHeight) {

        this.activity = activity;
        this.items = items;
        this.listType = listType;
        this.rowHeight = rowHeight;
    }

    @Override
    public int getCount() {

        // The row count follows the shared list's current size, so after changing the list the
        // caller must call notifyDataSetChanged for the ListView to catch up.
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int arg0) {

        return 0;
    }

    @Override
    public int getItemViewType(int arg0) {

        return -1;
    }

    @Override
    public int getViewTypeCount() {

        // One view type lets ListView hand back any recycled row; this works because listType is
        // set only in the constructor, so every row of an adapter uses the same layout.
        return 1;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View contentView,
                        ViewGroup parent) {

        try {

            ServiceRowHolder holder = new ServiceRowHolder();

            // Inflation happens only for a fresh row; a recycled contentView already has the
            // layout chosen for this adapter's listType.
            if (contentView == null) {

                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                if (listType.equals("1")) {
                    contentView = inflater.inflate(R.layout.list_view_vod_cell, null);
                } else {
                    contentView = inflater.inflate(R.layout.services_row, null);
                }

            }

            // Fetched inside the try, so a position outside the list is logged rather than thrown
            // to the ListView.
            models.VideoItem item = items.get(position);

            holder.serviceIdText = contentView.findViewById(R.id.serviceid);
            holder.nameText = contentView.findViewById(R.id.servicename);
            holder.descriptionText = contentView.findViewById(R.id.description);
            holder.imageView = contentView.findViewById(R.id.serviceimage);
            holder.newServiceImage = contentView.findViewById(R.id.new_service);
            holder.lockedImage = contentView.findViewById(R.id.lockedimage);
            holder.timeLayout = contentView.findViewById(R.id.time_relative_layout);
            holder.timeText = contentView.findViewById(R.id.time);
            holder.timeImage = contentView.findViewById(R.id.time_image);
            holder.rateLayout = contentView.findViewById(R.id.rate_relative_layout);
            holder.rateText = contentView.findViewById(R.id.rate);
            holder.rateImage = contentView.findViewById(R.id.rate_image);
            holder.frameLayout = contentView.findViewById(R.id.framelayout);
            holder.unlockedImage = contentView.findViewById(R.id.unlockedimage);
            holder.overlay = contentView.findViewById(R.id.view);

            // Row height is forced on every bind, e.g. rowHeight 300 gives a full-width row 300 px
            // tall.
            holder.frameLayout.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, rowHeight));


            holder.serviceIdText.setText(item.serviceId);
            holder.nameText.setText(item.videoName);
            holder.descriptionText.setText(item.videoDescription);

            MainActivity.imageLoader.displayImage(item.logo,
                    holder.imageView, MainActivity.imageOptions);

            // An empty duration hides the time block; a non-empty one is raised above its siblings
            // before it is shown, so it draws over the image.
            if (!item.videoDuration.equals("")) {
                holder.timeLayout.bringToFront();
                holder.timeText.setText(item.videoDuration);
                holder.timeLayout.setVisibility(View.VISIBLE);
            } else {
                holder.timeLayout.setVisibility(View.GONE);
            }

            if (listType.equals("1")) {

                // Locked rows put the overlay above the image and the lock icon above the overlay;
                // both branches reset the overlay to transparent, so a recycled row carries over
                // no tint.
                if (item.status.equals("locked")) {
                    holder.lockedImage.setVisibility(View.VISIBLE);
                    holder.unlockedImage.setVisibility(View.GONE);
                    holder.overlay.bringToFront();
                    holder.lockedImage.bringToFront();
                    holder.overlay.setBackgroundColor(ContextCompat.getColor
                            (activity, android.R.color.transparent));
                } else {
                    holder.lockedImage.setVisibility(View.GONE);
                    holder.unlockedImage.setVisibility(View.VISIBLE);
                    holder.overlay.setBackgroundColor(ContextCompat.getColor
                            (activity, android.R.color.transparent));
                }
            } else {

                // This strip exists only in the services row, so it is looked up only in this
                // branch.
                holder.rateTimeLayout = contentView
                        .findViewById(R.id.rate_time_linearlayout);

                holder.rateTimeLayout.bringToFront();

                // The literal text "NULL" is treated like an empty rating and hides the rating
                // block.
                if (item.rating.equals("") || item.rating.equals("NULL")) {
                    holder.rateLayout.setVisibility(View.GONE);
                } else {

                    holder.rateLayout.bringToFront();
                    holder.rateText.setText(item.rating);
                    holder.rateLayout.setVisibility(View.VISIBLE);
                }

                if (item.status.equals("locked")) {

                    holder.lockedImage.setVisibility(View.VISIBLE);
                    holder.unlockedImage.setVisibility(View.GONE);
                } else {
                    holder.lockedImage.setVisibility(View.GONE);
                    holder.unlockedImage.setVisibility(View.VISIBLE);
                }
            }

            // Badge codes: "0" hides the badge, and "1", "2" and "3" show the newservice, hot and
            // free drawables; any other value leaves the badge as it was on a recycled row.
            if (item.isHotNew.equals("0")) {

                holder.newServiceImage.setVisibility(View.GONE);

            } else if (item.isHotNew.equals("1")) {

                holder.newServiceImage.setVisibility(View.VISIBLE);
                holder.newServiceImage.setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.newservice));

            } else if (item.isHotNew.equals("2")) {

                holder.newServiceImage.setVisibility(View.VISIBLE);
                holder.newServiceImage.setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.hot));

            } else if (item.isHotNew.equals("3")) {

                holder.newServiceImage.setVisibility(View.VISIBLE);
                holder.newServiceImage.setImageDrawable(
                        ContextCompat.getDrawable(activity, R.drawable.free));

            }
        } catch (Exception e) {
            // Any failure during binding is logged, and the row is returned filled only up to the
            // step that failed.
            Log.e("ServicesListAdapter GetView", "Error!", e);
        }

        return contentView;
    }
}

/*
 * Fills a favorites list with rows for saved services and videos, each sized from the screen width
 * and marked with lock and badge images. getView takes the item at the position and inflates the
 * favorites_row layout when no view is passed in. It then computes a width and height, binds the
 * texts and the logo image, and shows lock and badge markers by status. Its remove button reports
 * the favorite's id to the SingleStringResultListener given to the constructor. The item list is
 * the caller's own list held by reference, so getCount and getView follow whatever the caller puts
 * in it.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.servercalls.SingleStringResultListener;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Replaced in the constructor by the caller's list; rows read it directly by position.
     */
    private ArrayList<models.FavoriteItem> items = new ArrayList<>();
    SingleStringResultListener listener;
    LayoutInflater inflater;
    /**
     * Written by getView for the row being built; each call resets both to the screen width before
     * scaling, so no size carries over from an earlier row.
     */
    int itemWidth, itemHeight;
    /**
     * Shared by every row's remove button, so the one-second guard spans the whole list rather
     * than each row.
     */
    private long lastClickTime = 0;
    /**
     * getView creates a new holder on each call and never attaches it to the row, so every child
     * view is looked up again on each bind.
     */
    public class FavoriteRowHolder {
        TextView serviceId, serviceName, description;
        ImageView serviceImage, lockedImage, unlockedImage, newService, remove;
        View itemView;
        FrameLayout frameLayout;
    }

    public FavoritesAdapter(Activity activity, ArrayList<models.FavoriteItem> items, SingleStringResultListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or stable id is offered; callers must use the list passed to the
        // constructor to find what a position holds.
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
        // -1 matches AdapterView.ITEM_VIEW_TYPE_IGNORE, so list views keep no scrap rows of this
        // type to hand back as view.
        return -1;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(int position, View view, final ViewGroup parent) {
        try {
            FavoriteRowHolder holder = new FavoriteRowHolder();
            final models.FavoriteItem item = items.get(position);
            if (view == null) {
                // With a null root the layout root's own size settings are not applied, so the
                // size is set by hand below.
                view = inflater.inflate(R.layout.favorites_row, null);
            }
            holder.serviceId = (TextView)view.findViewById(R.id.serviceid);
            holder.serviceName = (TextView)view.findViewById(R.id.servicename);
            holder.description = (TextView)view.findViewById(R.id.description);
            holder.serviceImage = (ImageView)view.findViewById(R.id.serviceimage);
            holder.remove = (ImageView)view.findViewById(R.id.remove);
            holder.lockedImage = (ImageView)view.findViewById(R.id.lockedimage);
            holder.unlockedImage = (ImageView)view.findViewById(R.id.unlockedimage);
            // Hidden first; the status branch below decides whether the unlocked marker shows.
            holder.unlockedImage.setVisibility(View.GONE);
            holder.newService = (ImageView)view.findViewById(R.id.new_service);
            holder.frameLayout = (FrameLayout) view.findViewById(R.id.framelayout);

            DisplayMetrics metrics = new DisplayMetrics();
            // The display metrics are read on every bind, so the row size follows the default
            // display's width in pixels.
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int width = metrics.widthPixels;
            itemWidth = width;
            itemHeight = width;

            // Example with a 1080-pixel width: 1080 / 2.1 gives 514. A live service or portrait
            // video is then 514 * 1.3 = 668 high, and any other service or video 514 * 0.85 = 436
            // high. An item of another type stays a 1080 by 1080 square.
            if (item.type.equals("service")) {
                if (item.service.type.equals("live")) {
                    int w = itemWidth;
                    itemWidth = (int)((double)w / 2.1);
                    itemHeight = (int)((double)itemWidth * 1.3);
                    // INVISIBLE hides the name but keeps its space in the layout.
                    holder.serviceName.setVisibility(View.INVISIBLE);
                    holder.serviceName.setBackground(null);
                    holder.unlockedImage.setBackground(null);
                } else {
                    int w = itemWidth;
                    itemWidth = (int)((double)w / 2.1);
                    itemHeight = (int)((double)itemWidth * 0.85);
                    holder.serviceName.setVisibility(View.VISIBLE);
                }
            } else if(item.type.equals("video")) {
                int w = itemWidth;
                holder.serviceName.setVisibility(View.VISIBLE);
                if(item.video.portrait.equals("1")){
                    itemWidth = (int)((double)w / 2.1);
                    itemHeight = (int)((double)itemWidth * 1.3);
                }else {
                    itemWidth = (int)((double)w / 2.1);
                    itemHeight = (int)((double)itemWidth * 0.85);
                }
            }

            // Row and frame get the same width and height so both match.
            view.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
            holder.frameLayout.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));

            if (item.type.equals("service")) {
                holder.serviceId.setText(item.service.serviceId);
                holder.serviceName.setText(item.service.name);
                holder.description.setText(item.service.description);

                MainActivity.imageLoader.displayImage(item.service.logo, holder.serviceImage, MainActivity.imageOptions);
                Log.v("ClFavorites.serv.logo", "" + item.service.logo);
                holder.remove.setVisibility(View.VISIBLE);
                // Raised above its sibling views so it is drawn on top of them and can be tapped.
                holder.remove.bringToFront();
            } else if(item.type.equals("video")) {

                holder.serviceId.setText(item.video.videoId);
                holder.serviceName.setText(item.video.videoName);
                holder.description.setText(item.video.videoDescription);
                MainActivity.imageLoader.displayImage(item.video.logo, holder.serviceImage, MainActivity.imageOptions);

                holder.remove.setVisibility(View.VISIBLE);
                holder.remove.bringToFront();
            }

            if (item.type.equals("service")) {
                // A locked service shows the locked image, any other the unlocked marker.
                if(item.service.status.equals("locked")){
                    holder.lockedImage.setVisibility(View.VISIBLE);
                    holder.unlockedImage.setVisibility(View.GONE);
                } else{
                    holder.lockedImage.setVisibility(View.GONE);
                    holder.unlockedImage.setVisibility(View.VISIBLE);
                }

                // Badge codes: "0" hides the badge, and "1", "2" and "3" show the newservice, hot
                // or free drawable. Any other value leaves the badge as the layout or an earlier
                // bind left it.
                if(item.service.isHotNew.equals("0")){
                    holder.newService.setVisibility(View.GONE);
                }else if(item.service.isHotNew.equals("1")){
                    holder.newService.setVisibility(View.VISIBLE);
                    holder.newService.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
                }else if(item.service.isHotNew.equals("2")){
                    holder.newService.setVisibility(View.VISIBLE);
                    holder.newService.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
                }else if(item.service.isHotNew.equals("3")){
                    holder.newService.setVisibility(View.VISIBLE);
                    holder.newService.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
                }

            } else if(item.type.equals("video")){
                // Videos use the same lock rule and badge codes as services.
                if(item.video.status.equals("locked")){
                    holder.lockedImage.setVisibility(View.VISIBLE);
                    holder.unlockedImage.setVisibility(View.GONE);
                } else{
                    holder.lockedImage.setVisibility(View.GONE);
                    holder.unlockedImage.setVisibility(View.VISIBLE);
                }

                if(item.video.isHotNew.equals("0")){
                    holder.newService.setVisibility(View.GONE);
                }else if(item.video.isHotNew.equals("1")){
                    holder.newService.setVisibility(View.VISIBLE);
                    holder.newService.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
                }else if(item.video.isHotNew.equals("2")){
                    holder.newService.setVisibility(View.VISIBLE);
                    holder.newService.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
                }else if(item.video.isHotNew.equals("3")){
                    holder.newService.setVisibility(View.VISIBLE);
                    holder.newService.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
                }
            }

            // A new listener is set on each bind, replacing any earlier one, and it captures this
            // row's item.
            holder.remove.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // ignore repeated taps within one second
                    if(SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    if (item != null) {
                        // Passes the favorite entry's own id, not the service or video id shown in
                        // the row.
                        listener.onResponse(item.id);
                    }
                }
            });

        } catch(java.lang.Exception ex) {
            // Any failure, such as a null field on the item, is logged, and the row is returned
            // with whatever was bound before it.
            Log.v("SearchAdapter", "" + ex.getMessage());
        }
        return view;
    }
}

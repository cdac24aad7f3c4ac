/*
 * Drives a horizontal strip of result tiles for one search category; CategoryAdapter builds one
 * for each section. onCreateViewHolder inflates a tile and sets its width from the screen width
 * and the category given to the constructor. onBindViewHolder fills the title, image, duration,
 * lock and badge state, and installs a click listener that opens a detail activity chosen by the
 * item's own category. Two category values are in play: the adapter-level one shapes the layout,
 * while each ResultItem's category picks the click target. Every launch uses request code 2210
 * through startActivityForResult, so the hosting activity receives the results of all of them
 * through the same code.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.DisplayServicesCategories;
import apli.tv.yabadoo.mobile.DisplayVODServiceDetails;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopBundlesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopServicesDetailsActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import models.ResultItem;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class SearchRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private ArrayList<ResultItem> items;
    Activity activity;
    String category = "";

    /**
     * For a new adapter the field starts null, so any non-null list sets all three fields; passing
     * null leaves activity null and category as the empty string.
     */
    public  SearchRowAdapter(ArrayList<ResultItem> items,Activity activity,String category)
    {
        if(this.items!=items)
        {
            this.items = items;
            this.activity=activity;
            this.category = category;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_new_row, parent, false);

        RowViewHolder rowViewHolder = new RowViewHolder(itemView);






        // The tile width is a fraction of the screen width: 1/3.25 for Bundles, Live and Movies,
        // 1/2.5 for Clips, Series and Plays, and the full width otherwise. At 1080 px these give
        // 332 (from 332.3, truncated) and 432. The height is MATCH_PARENT, so it follows the row
        // height that CategoryAdapter sets.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        int itemWidth;

        if(category.equals("Bundles"))
        {
            itemWidth =(int)((double)width/3.25);
        }
        else if(category.equals("Live"))
        {
            itemWidth =(int)((double)width/3.25);
        }
        else if(category.equals("Clips"))
        {
            itemWidth =(int)((double)width/2.5);
        }
        else if(category.equals("Series"))
        {
            itemWidth =(int)((double)width/2.5);

        }
        else if(category.equals("Plays"))
        {
            itemWidth =(int)((double)width/2.5);

        }
        else if(category.equals("Movies"))
        {
            itemWidth =(int)((double)width/3.25);
        }
        else
        {
            itemWidth=width;
        }


        // RecyclerView.LayoutParams replaces the inflated params because the tile is a direct
        // child of the RecyclerView.
        itemView.setLayoutParams(new RecyclerView.LayoutParams
                (itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        );

        return rowViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        RowViewHolder holder1 = (RowViewHolder)holder;
        ResultItem item = this.items.get(position);

        // A new listener is set on each bind and captures that bind's item, so a click opens the
        // item bound at that moment and ignores the position argument.
        holder1.setListener(new OnRowClickListener() {
            @Override
            public void onRowClick(View view, int position, boolean isLongClick) {
                // Without a network no activity is started; a connection dialog is shown instead.
                if(AppDialogs.isNetworkAvailable(activity))
                {
                    // Routing goes by item.category: Bundles pass bundleid to
                    // ShopBundlesDetailsActivity, Live passes serviceid to
                    // ShopServicesDetailsActivity, Clips, Series and Plays go by detailsType, and
                    // Movies pass serviceid, videoid and a marker extra to ShopVODDetailsActivity.
                    // Any other category does nothing.
                    if (item.category.equals("Bundles"))
                    {
                        Intent intent = new Intent(activity,ShopBundlesDetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("bundleid",item.bundleId);
                        intent.putExtras(b);
                        activity.startActivityForResult(intent,2210);
                    }
                    else if(item.category.equals("Live"))
                    {
                        Intent intent = new Intent(activity,ShopServicesDetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("serviceid",item.serviceId);
                        intent.putExtras(b);
                        activity.startActivityForResult(intent,2210);
                    }
                    else if(item.category.equals("Clips"))
                    {
                        if(item!=null)
                        {
                            // detailsType "0" opens DisplayServicesCategories and any other value
                            // opens DisplayVODServiceDetails, both with only the service id; the
                            // Series and Plays branches below repeat this rule.
                            if(item.detailsType.equals("0"))
                            {
                                Intent intent = new Intent(activity,DisplayServicesCategories.class);
                                Bundle b = new Bundle();
                                b.putString("serviceid",item.serviceId);
                                intent.putExtras(b);
                                activity.startActivityForResult(intent,2210);
                            }
                            else
                            {
                                Intent intent = new Intent(activity,DisplayVODServiceDetails.class);
                                Bundle b = new Bundle();
                                b.putString("serviceid",item.serviceId);
                                intent.putExtras(b);
                                activity.startActivityForResult(intent,2210);
                            }

                        }
                    }
                    else if(item.category.equals("Series"))
                    {
                        if(item!=null)
                        {
                            if(item.detailsType.equals("0"))
                            {
                                Intent intent = new Intent(activity,DisplayServicesCategories.class);
                                Bundle b = new Bundle();
                                b.putString("serviceid",item.serviceId);
                                intent.putExtras(b);
                                activity.startActivityForResult(intent,2210);
                            }
                            else
                            {
                                Intent intent = new Intent(activity,DisplayVODServiceDetails.class);
                                Bundle b = new Bundle();
                                b.putString("serviceid",item.serviceId);
                                intent.putExtras(b);
                                activity.startActivityForResult(intent,2210);
                            }

                        }
                    }
                    else if(item.category.equals("Plays"))
                    {
                        if(item!=null)
                        {
                            if(item.detailsType.equals("0"))
                            {
                                Intent intent = new Intent(activity,DisplayServicesCategories.class);
                                Bundle b = new Bundle();
                                b.putString("serviceid",item.serviceId);
                                intent.putExtras(b);
                                activity.startActivityForResult(intent,2210);
                            }
                            else
                            {
                                Intent intent = new Intent(activity,DisplayVODServiceDetails.class);
                                Bundle b = new Bundle();
                                b.putString("serviceid",item.serviceId);
                                intent.putExtras(b);
                                activity.startActivityForResult(intent,2210);
                            }

                        }
                    }
                    else if(item.category.equals("Movies"))
                    {
                        Intent intent = new Intent(activity,ShopVODDetailsActivity.class);
                        Bundle b = new Bundle();
                        b.putString("serviceid",item.serviceId);
                        b.putString("videoid",item.videoId);
                        // The marker extra's value repeats its key.
                        b.putString("fromSearchMovies","fromSearchMovies");
                        intent.putExtras(b);
                        activity.startActivityForResult(intent,2210);
                    }
                }
                else
                {
                    AppDialogs.showWifiConnectionDialog(activity);
                }
            }
        });




        // Bundles and Live hide the name; other categories show it and give both the name and
        // unlockedImage the name background colour. The lock block below sets the name's
        // visibility again for unlocked tiles.
        holder1.getNameText(holder1).setText(item.title);
        if(category.equals("Bundles"))
        {
            holder1.getNameText(holder1).setVisibility(View.GONE);
        }
        else if(category.equals("Live"))
        {
            holder1.getNameText(holder1).setVisibility(View.GONE);
        }
        else
        {
            holder1.getNameText(holder1).setVisibility(View.VISIBLE);
            holder1.getUnlockedImage(holder1).setBackgroundColor(activity.getResources().getColor(R.color.name_backgroundcolor));
            holder1.getNameText(holder1).setBackgroundColor(activity.getResources().getColor(R.color.name_backgroundcolor));
        }
        MainActivity.imageLoader.displayImage(item.logo, holder1.getImage(holder1), MainActivity.imageOptions);
        // The duration strip appears only for Movies with a non-empty duration; an empty string
        // hides it like any other category.
        if (item.category.equals("Movies"))
        {
            if(!item.duration.equals(""))
            {
                holder1.getTimeLayout(holder1).setVisibility(View.VISIBLE);
                holder1.getTimeText(holder1).setText(item.duration);
            }
            else
            {
                holder1.getTimeLayout(holder1).setVisibility(View.GONE);
            }
        }
        else
        {
            holder1.getTimeLayout(holder1).setVisibility(View.GONE);
        }

        // A locked tile shows only the lock overlay and hides unlockedImage; bringToFront moves
        // the overlay to the top of its parent's drawing order so it sits above its siblings.
        if (item.status.equals("locked"))
        {
            holder1.getLockedImage(holder1).setVisibility(View.VISIBLE);
            holder1.getUnlockedImage(holder1).setVisibility(View.GONE);

            holder1.getLockedImage(holder1).bringToFront();
        }
        else
        {
            // An unlocked tile shows unlockedImage; for Bundles and Live the name becomes
            // INVISIBLE, which keeps its space unlike the earlier GONE, and for the others it is
            // visible. Locked tiles keep the visibility set before the image load.
            holder1.getLockedImage(holder1).setVisibility(View.GONE);
            if(category.equals("Bundles"))
            {
                holder1.getUnlockedImage(holder1).setVisibility(View.VISIBLE);
                holder1.getNameText(holder1).setVisibility(View.INVISIBLE);
            }
            else if(category.equals("Live"))
            {
                holder1.getUnlockedImage(holder1).setVisibility(View.VISIBLE);
                holder1.getNameText(holder1).setVisibility(View.INVISIBLE);
            }
            else
            {
                holder1.getUnlockedImage(holder1).setVisibility(View.VISIBLE);
                holder1.getNameText(holder1).setVisibility(View.VISIBLE);
            }


        }


        // isHotNew chooses a single badge drawable: "0" hides it, "1" shows new, "2" hot and "3"
        // free; any other value keeps the recycled tile's previous badge state.
        if (item.isHotNew.equals("0"))
        {
            holder1.getNewBadge(holder1).setVisibility(View.GONE);
        }
        else if (item.isHotNew.equals("1"))
        {
            holder1.getNewBadge(holder1).setVisibility(View.VISIBLE);
            holder1.getNewBadge(holder1).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
        }
        else if(item.isHotNew.equals("2"))
        {
            holder1.getNewBadge(holder1).setVisibility(View.VISIBLE);
            holder1.getNewBadge(holder1).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
        }
        else if(item.isHotNew.equals("3"))
        {
            holder1.getNewBadge(holder1).setVisibility(View.VISIBLE);
            holder1.getNewBadge(holder1).setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
        }



        holder.itemView.setTag(position);



    }

    @Override
    public int getItemCount() {
        return items.size();
    }




    /**
     * Static, so it holds no reference to the adapter. Every child view is looked up once in the
     * constructor, and the static getters take the holder as an argument so the outer adapter can
     * read its private fields.
     */
    private static class RowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private ImageView image, lockedImage,newBadge,unlockedImage,timeImage;
        private FrameLayout frameLayout;
        private TextView nameText;
        private TextView timeText;
        private RelativeLayout timeLayout;
        private OnRowClickListener listener;



        public RowViewHolder(View view) {
            super(view);
            timeLayout = view.findViewById(R.id.time_relative_layout);
            timeText = view.findViewById(R.id.time);
            nameText = view.findViewById(R.id.servicename);
            timeImage = view.findViewById(R.id.time_image);
            image = view.findViewById(R.id.serviceimage);
            lockedImage = view.findViewById(R.id.lockedimage);
            unlockedImage = view.findViewById(R.id.unlockedimage);
            newBadge = view.findViewById(R.id.new_service);
            frameLayout = view.findViewById(R.id.framelayout);
            view.setOnClickListener(this);



        }


        static ImageView getNewBadge(RowViewHolder holder) {
            return holder.newBadge;
        }

        static ImageView getLockedImage(RowViewHolder holder) {
            return holder.lockedImage;
        }

        static ImageView getImage(RowViewHolder holder) {
            return holder.image;
        }

        static TextView getNameText(RowViewHolder holder) {
            return holder.nameText;
        }
        static TextView getTimeText(RowViewHolder holder) {
            return holder.timeText;
        }
        static RelativeLayout getTimeLayout(RowViewHolder holder) {
            return holder.timeLayout;
        }

        static ImageView getUnlockedImage(RowViewHolder holder) {
            return holder.unlockedImage;
        }

        public void setListener(OnRowClickListener itemClickListener) {
            this.listener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // Delegates to the listener installed by onBindViewHolder, passing the current adapter
            // position and false for isLongClick.
            listener.onRowClick(v, getAdapterPosition(), false);
        }
    }


    public interface OnRowClickListener
    {
        public void onRowClick(View view, int position, boolean isLongClick);
    }
}

/*
 * Shows movie cards in a RecyclerView from a list of video items, each card sized from the screen
 * width. Binding sets the title, duration, poster, lock and badge icons and a play button. It also
 * attaches click handlers that share one lastClickTime across all cards. A card tap opens
 * ShopVODDetailsActivity for a result, or, for items whose serviceId equals
 * AppConfig.FixedIdentifier, hands the item to the DetailsListener. The play button only calls the
 * listener, and only the card path checks network availability.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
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
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.mobile.ShopVODDetailsActivity;
import apli.tv.yabadoo.servercalls.DetailsListener;

import java.util.ArrayList;

public class MoviesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept by reference from the constructor; getItemCount and onBindViewHolder read it directly,
     * so changes to the caller's list show after a notify call.
     */
    private ArrayList<models.VideoItem> items;
    /**
     * A single empty ServiceItem created with the adapter and passed unchanged to every onDetails
     * call.
     */
    models.ServiceItem session = new models.ServiceItem();
    Activity activity;
    DetailsListener listener;
    /**
     * Shared by both click paths on all cards, so any tap within 1000 ms of the previous accepted
     * tap, on any card or play button, is ignored.
     */
    private long lastClickTime = 0;
    String headerText = "";

    public MoviesAdapter(ArrayList<models.VideoItem> mItems, Activity activity, DetailsListener listener) {
        // this.items is still null here, so the fields are set for any non-null list. Passing null
        // leaves activity and listener unset as well.
        if (this.items != mItems) {
            this.items = mItems;
            this.activity=activity;
            this.listener=listener;
        }
    }

    /**
     * Interface for marking when a card in the RecyclerView is clicked.
     */
    public interface OnItemClickListener {
        /**
         * The card's own click path always passes false for andPlay.
         */
        void onItemClick(View view, int position, boolean andPlay);
    }

    // Holder class for the movie RecyclerView cards.
    private static class MovieViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Replaced on every bind by onBindViewHolder, and onClick relies on it being set, which
         * holds once the holder has been bound.
         */
        private OnItemClickListener clickListener;

        private TextView titleView,timeView;
        private RelativeLayout timeLayout;
        private ImageView movieImage,lockedImage,unlockedImage,newServiceImage,playImage,timeImage;
        private View rowView;
        private FrameLayout frameLayout;

        public MovieViewHolder(View itemView) {
            super(itemView);

            timeLayout=(RelativeLayout) itemView.findViewById(R.id.time_relative_layout);
            titleView = (TextView) itemView.findViewById(R.id.title);
            timeView=(TextView) itemView.findViewById(R.id.time);
            movieImage = (ImageView) itemView.findViewById(R.id.movie_image);
            lockedImage = (ImageView) itemView.findViewById(R.id.lockedimage);
            timeImage=(ImageView)itemView.findViewById(R.id.time_image);
            unlockedImage=(ImageView)itemView.findViewById(R.id.unlockedimage);
            newServiceImage = (ImageView) itemView.findViewById(R.id.new_service);
            rowView = itemView.findViewById(R.id.view);
            frameLayout=(FrameLayout)itemView.findViewById(R.id.framelayout);
            playImage=itemView.findViewById(R.id.play);

            // Taps anywhere on the card are routed to this holder, which relays them with the
            // current adapter position.
            itemView.setOnClickListener(this);
        }

        public void setOnItemClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the layout changes.
            // The handler set in onBindViewHolder ignores the position argument and uses the item
            // it captured.
            clickListener.onItemClick(v, getAdapterPosition(), false);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View movieView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.movies_category_row, viewGroup, false);
        final MovieViewHolder holder = new MovieViewHolder(movieView);

        // Card width comes from the current display. A 1080-pixel-wide screen gives (int)(1080 /
        // 3.25) = 332 pixels, so just over three cards fit across.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int displayWidth = displayMetrics.widthPixels;
        int imageWidth = (int)(displayWidth / 3.25);
        int imageHeight = ViewGroup.LayoutParams.MATCH_PARENT;

        // These params replace whatever the inflated root declared, and the height fills the
        // RecyclerView.
        movieView.setLayoutParams(new RecyclerView.LayoutParams(imageWidth, imageHeight));

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int i) {
        MovieViewHolder holder = (MovieViewHolder) viewHolder;
        // Captured as final so both click handlers act on the item bound now, even after the
        // holder is rebound elsewhere.
        final models.VideoItem item =  items.get(i);

        // A new listener is set on each bind and replaces the one left from the holder's previous
        // item.
        holder.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean andPlay) {
                // Mis-clicking prevention, using threshold of 1000 ms

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Without a network, the connection dialog is shown and nothing else happens.
                if(AppDialogs.isNetworkAvailable(activity)){
                    // serviceId must be non-null here, because equals is called on it outside any
                    // try block.
                    if(!item.serviceId.equals(AppConfig.FixedIdentifier)){
                        Intent moviesactivityIntent = new Intent(activity,ShopVODDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("serviceid",item.serviceId);
                        bundle.putString("videoid",item.videoId);
                        moviesactivityIntent.putExtras(bundle);
                        // Request code 4000 identifies this launch when the result comes back to
                        // the activity's onActivityResult.
                        activity.startActivityForResult(moviesactivityIntent,4000);
                    } else {
                        try{
                            if(item!=null){
                                listener.onDetails(item, session, item.serviceId,item.videoId);
                            }
                        } catch (Exception ex){
                            Log.v("holderMovies Ex",""+ex.getMessage());
                        }
                    }
                } else {
                    AppDialogs.showWifiConnectionDialog(activity);
                }
            }
        });

        holder.titleView.setText(item.videoTitle);

        // An empty duration hides the whole time row; videoDuration must be non-null or equals
        // throws.
        if(!item.videoDuration.equals("")){
            holder.timeLayout.setVisibility(View.VISIBLE);
            holder.timeView.setText(item.videoDuration);
        } else {
            holder.timeLayout.setVisibility(View.GONE);
        }

        MainActivity.imageLoader.displayImage(item.logo,holder.movieImage, MainActivity.imageOptions);

        // Only the exact string "locked" shows the lock icon, and bringing the overlay and the
        // lock to the front draws them above the poster.
        if(item.status.equals("locked")){
            holder.lockedImage.setVisibility(View.VISIBLE);
            holder.unlockedImage.setVisibility(View.GONE);
            holder.rowView.bringToFront();
            holder.lockedImage.bringToFront();
            holder.rowView.setBackgroundColor(ContextCompat.getColor(activity,android.R.color.transparent));
        }else{
            holder.lockedImage.setVisibility(View.GONE);
            holder.unlockedImage.setVisibility(View.VISIBLE);
            holder.rowView.setBackgroundColor(ContextCompat.getColor(activity,android.R.color.transparent));
        }

        // Badge code "0" hides the badge, and "1" to "3" choose the newservice, hot and free
        // drawables. Other values keep whatever the recycled holder last showed.
        if(item.isHotNew.equals("0")){
            holder.newServiceImage.setVisibility(View.GONE);
        } else if(item.isHotNew.equals("1")){
            holder.newServiceImage.setVisibility(View.VISIBLE);
            holder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.newservice));
        } else if(item.isHotNew.equals("2")){
            holder.newServiceImage.setVisibility(View.VISIBLE);
            holder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.hot));
        } else if(item.isHotNew.equals("3")){
            holder.newServiceImage.setVisibility(View.VISIBLE);
            holder.newServiceImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.free));
        }

        // The play button is visible only for FixedIdentifier items, the same items the card path
        // sends to the listener instead of the details screen.
        if(item.serviceId.equals(AppConfig.FixedIdentifier)){
            holder.playImage.setVisibility(View.VISIBLE);
        } else {
            holder.playImage.setVisibility(View.GONE);
        }

        // The handler is attached on every bind, but it can only be tapped where the button is
        // visible, and it shares lastClickTime with the card handler.
        holder.playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                try{
                    if(item!=null){
                        listener.onDetails(item, session, item.serviceId,item.videoId);
                    }
                } catch (Exception ex){
                    Log.v("Play Ex",""+ex.getMessage());
                }
            }
        });

        // The bind position is stored as the card view's tag.
        viewHolder.itemView.setTag(i);
    }

    @Override
    public int getItemCount() {return items.size();}
}

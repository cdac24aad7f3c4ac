/*
 * Shows a list of filter entries, each with its name, its id and an icon taken by position from a
 * fixed drawable array, and tracks one selected row. A tap travels from the holder's click handler
 * to the listener installed at bind time. That listener moves the selection, rebinds the old and
 * new rows so their selected state updates, and reports the new index to the StatusListener2
 * owner. The first bind of row 0 also reports the starting selection.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.servercalls.StatusListener2;
import models.FilterItem;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The index of the highlighted row, starting at 0. Every bind compares its position against it
     * to set the row's selected state.
     */
    private int selectedPosition = 0;

    /**
     * Stays true for the adapter's lifetime, so only a new adapter instance reports the initial
     * selection again.
     */
    private boolean initialSelectionReported = false;

    Context context;
    ArrayList<FilterItem> items;
    StatusListener2 listener;


    public FilterAdapter(Activity a, ArrayList<FilterItem> items, StatusListener2 statusListener){
        this.items = items;
        context=a;
        listener=statusListener;

    }

    private static class FilterViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener {

        private TextView idView;
        private TextView nameView;
        private ImageView imageView;

        private LinearLayout parentLayout;
        private OnFilterSelectedListener listener;


        public FilterViewHolder(View v) {
            super(v);

            parentLayout = (LinearLayout) v.findViewById(R.id.parent_lnearlayout);
            idView = (TextView) v.findViewById(R.id.filter_id);
            nameView = (TextView) v.findViewById(R.id.filter_name);
            imageView=(ImageView)v.findViewById(R.id.filter_imageview);
            v.setOnClickListener(this);
        }

        public void setListener(FilterAdapter.OnFilterSelectedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // The position passed here is not used by the bound listener, which reads the holder's
            // layout position instead.
            listener.onItemSelected(v, getAdapterPosition(), false);
        }

    }


    public interface OnFilterSelectedListener {
        void onItemSelected(View view, int position, boolean isLongClick);
    }

    /**
     * Icons are indexed by row position, so rows past the 19th entry throw
     * ArrayIndexOutOfBoundsException. The catch in onBindViewHolder logs it, and that row is left
     * without an icon or tag.
     */
    int[] icons=new int[]{R.drawable.none,R.drawable.whitecat,R.drawable.healthy,
            R.drawable.sweet,R.drawable.sakura,R.drawable.rise,R.drawable.beauty,
            R.drawable.earlybird,R.drawable.evergreen_,R.drawable.n1997,R.drawable.nostalgia,R.drawable.romance,
            R.drawable.sunrise,R.drawable.sunset,R.drawable.tender,R.drawable.toaster2,R.drawable.valencia,
            R.drawable.walden,R.drawable.warm};
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        try
        {
            // This is set on every bind so that a recycled view drops any highlight left from the
            // row it showed before.
            holder.itemView.setSelected(selectedPosition == position);

            final FilterViewHolder viewHolder = (FilterViewHolder)holder;
            FilterItem filterItem=items.get(position);

            // Each bind replaces the holder's listener, so a tap always acts on the holder's
            // current row.
            viewHolder.setListener(new OnFilterSelectedListener() {
                @Override
                public void onItemSelected(View v, int selectedPos, boolean b) {
                    try {
                        // Updating old as well as new positions
                        notifyItemChanged(selectedPosition);
                        selectedPosition = holder.getLayoutPosition();
                        notifyItemChanged(selectedPosition);
                        listener.onFilterSelected(selectedPosition);
                    }
                    catch(Exception e){
                        Log.v("Ex FilterAdapter",e.getMessage()+"");
                    }

                }
            });

            viewHolder.nameView.setText(filterItem.name);
            viewHolder.idView.setText(filterItem.id );
            viewHolder.imageView.setImageResource( icons[position]);

            holder.itemView.setTag(position);
            // The first bind of row 0 reports the initial selection to the owner once, without a
            // tap.
            if(position==0 && !initialSelectionReported) {
                initialSelectionReported = true;
                listener.onFilterSelected(selectedPosition);
            }

        }
        catch(Exception e){
            Log.v("Exception ee",e.getMessage()+"");
        }
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the root's layout params apply.
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.filter_layout, parent, false);

        return new FilterViewHolder(itemView);
    }
    public int getItemCount() {
        // The row count follows the items list, which must not exceed the icon array's length.
        return items.size();
    }
}

/*
 * Shows search results as a vertical list of category sections, each with a localized heading
 * above a horizontal RecyclerView of result tiles. onCreateViewHolder inflates a section layout.
 * onBindViewHolder maps the item's category string to a heading, hides the section when it has no
 * results, sizes the inner list from the screen width, and hands the results and the category to a
 * fresh SearchRowAdapter. The category string drives both this adapter and SearchRowAdapter, so
 * the two must agree on the names "Bundles", "Live", "Series", "Plays", "Clips" and "Movies".
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import apli.tv.yabadoo.R;
import models.CategoryItem2;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * The list is kept by reference and read directly by getItemCount and onBindViewHolder, so
     * changes made by its owner appear only after this adapter is notified.
     */
    ArrayList<CategoryItem2> items;
    Activity activity;


    public CategoryAdapter(ArrayList<CategoryItem2> items,Activity activity)
    {
        this.items = items;
        this.activity = activity;
    }


    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_adapter_new, parent, false);

        CategoryViewHolder categoryViewHolder = new CategoryViewHolder(itemView);

        return categoryViewHolder;
    }






    /**
     * Inner (non-static) so its constructor can read the outer items list; it finds the heading
     * and the nested RecyclerView once, while layoutManager and adapter are filled on each bind.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {

        public final TextView title;
        LinearLayoutManager layoutManager;
        SearchRowAdapter adapter;
        RecyclerView recyclerView;
        private OnItemClickListener listener;



        public CategoryViewHolder(View view)
        {
            super(view);

            title = view.findViewById(R.id.servicename);
            int len = items.size();
            view.setOnClickListener(this);

            recyclerView = view.findViewById(R.id.listview1);





        }

        public void setListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current adapter position, and false for isLongClick, to the
            // listener installed in onBindViewHolder.
            listener.onItemClick(v, getAdapterPosition(), false);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        CategoryViewHolder holder1 = (CategoryViewHolder)holder;
        CategoryItem2 item = items.get(position);

        // The installed callback has an empty body, so tapping a section row itself has no effect.
        holder1.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, boolean isLongClick) {
            }
        });


        // Categories are matched exactly and case-sensitively; an unmatched category leaves the
        // title text as the layout or the previous bind left it.
        if(item.category.equals("Bundles"))
        {
            holder1.title.setText(activity.getResources().getString(R.string.bundles));

        }
        else if(item.category.equals("Live"))
        {
            holder1.title.setText(activity.getResources().getString(R.string.channel));
        }
        else if(item.category.equals("Series"))
        {
            holder1.title.setText(activity.getResources().getString(R.string.series));

        }
        else if(item.category.equals("Plays"))
        {
            holder1.title.setText(activity.getResources().getString(R.string.plays));

        }
        else if(item.category.equals("Clips"))
        {
            holder1.title.setText(activity.getResources().getString(R.string.clip));
        }
        else if(item.category.equals("Movies"))
        {
            holder1.title.setText(activity.getResources().getString(R.string.movie));
        }

        // A section with no results is collapsed with GONE, which takes no space, so empty
        // categories leave no gap in the outer list.
        if(item.results.size()>0)
        {
            holder1.title.setVisibility(View.VISIBLE);
            holder1.recyclerView.setVisibility(View.VISIBLE);
        }
        else
        {
            holder1.title.setVisibility(View.GONE);
            holder1.recyclerView.setVisibility(View.GONE);
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;




        // The base height is a third of the screen width, and tiles that need more room get 1.2
        // times that; for example, 1080 px gives 360, or 432 scaled.
        int height = width/3;
        int scaledHeight = (int) (height*1.2);

        // Clips, Series and Plays rows keep the unscaled height
        if(item.category.equals("Bundles"))
        {
            height=scaledHeight;
        }
        else if(item.category.equals("Live"))
        {
            height=scaledHeight;
        }
        else if(item.category.equals("Clips"))
        {
        }
        else if(item.category.equals("Series"))
        {

        }
        else if(item.category.equals("Plays"))
        {

        }
        else if(item.category.equals("Movies"))
        {
            height=scaledHeight;
        }
        else
        {
            // Categories not matched above also get the scaled height.
            height=scaledHeight;
        }

        // The width stays WRAP_CONTENT and only the computed pixel height is applied to the inner
        // list.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.height = height;


        holder1.recyclerView.setLayoutParams(params);


        // A new layout manager and a new SearchRowAdapter are built on every bind, so a recycled
        // section never shows the previous category's tiles; SearchRowAdapter uses the category to
        // set its tile width and styling.
        holder1.layoutManager=new LinearLayoutManager(activity,RecyclerView.HORIZONTAL,false);
        holder1.recyclerView.setLayoutManager(holder1.layoutManager);
        holder1.adapter =new SearchRowAdapter(item.results,activity,item.category);
        holder1.recyclerView.setAdapter(holder1.adapter);

        if(holder1.adapter!=null)
        {
            holder1.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position, boolean isLongClick);
    }

}

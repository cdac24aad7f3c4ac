/*
 * Fills list rows from string arrays, one array per row. It picks an Arabic row layout when the
 * saved language preference is exactly "ar", and the plain layout otherwise. The language is read
 * once in the constructor from the app's private preferences, so a later change needs a new
 * adapter. getView writes the id, the name and the image from the first three array slots, then
 * uses slot 3 for the lock icons and slot 4 for the badge.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;

import java.util.ArrayList;

public class MayAlsoLikeAdapter extends BaseAdapter {
    private Activity activity;
    /**
     * Each row array needs at least five entries: id, name, image address for the image loader,
     * lock status and badge code. A shorter array makes getView throw
     * ArrayIndexOutOfBoundsException.
     */
    ArrayList<String[]> rows = new ArrayList<>();
    SharedPreferences prefs;
    String language;
    private String heading;

    /**
     * The passed list replaces the empty default by reference, so rows added to it later appear
     * after notifyDataSetChanged.
     */
    public MayAlsoLikeAdapter(Activity activity, ArrayList<String[]> mRows, String header){
        this.activity = activity;
        this.rows = mRows;
        this.heading=header;
        prefs = activity.getSharedPreferences(AppConfig.PreferencesName, Activity.MODE_PRIVATE);
        // A missing key yields "", which falls through to the non-Arabic layout.
        language = prefs.getString(AppConfig.LanguagesKey,"");
    }

    @Override
    public int getCount() {
        return rows.size();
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
        RowHolder holder = new RowHolder();

        // A recycled view keeps the layout it was inflated with, and the language choice is fixed
        // for this adapter's lifetime.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            if(language.equals("ar")){
                convertView = inflater.inflate(R.layout.may_also_like_movies_arabic, null);
            } else {
                convertView = inflater.inflate(R.layout.may_also_like_movies, null);
            }
        }

        // Views are looked up again on every call rather than cached in the view's tag, so the
        // holder only groups them for this call.
        holder.serviceIdView = (TextView) convertView.findViewById(R.id.serviceid);
        holder.serviceNameView = (TextView) convertView.findViewById(R.id.service_name);
        holder.serviceImage = (ImageView) convertView.findViewById(R.id.serviceimage);
        holder.lockedImage = (ImageView) convertView.findViewById(R.id.lockedimage);
        holder.unlockedImage = (ImageView) convertView.findViewById(R.id.unlockedimage);
        holder.badgeImage = (ImageView) convertView.findViewById(R.id.new_service);
        holder.rowView = convertView.findViewById(R.id.view);

        holder.serviceIdView.setText(rows.get(position)[0]);
        holder.serviceNameView.setText(rows.get(position)[1]);
        MainActivity.imageLoader.displayImage(rows.get(position)[2], holder.serviceImage, MainActivity.imageOptions);

        // Any status other than exactly "locked", including an empty string, shows the unlocked
        // icon. Bringing the overlay and the lock to the front draws them above their siblings.
        if(rows.get(position)[3].equals("locked")){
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

        // Badge code "0" hides the badge, and "1", "2" and "3" pick the newservice, hot and free
        // drawables. Any other value leaves the badge as the recycled view last had it.
        if(rows.get(position)[4].equals("0")){
            holder.badgeImage.setVisibility(View.GONE);
        } else if(rows.get(position)[4].equals("1")){
            holder.badgeImage.setVisibility(View.VISIBLE);
            holder.badgeImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.newservice));
        } else if(rows.get(position)[4].equals("2")){
            holder.badgeImage.setVisibility(View.VISIBLE);
            holder.badgeImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.hot));
        } else if(rows.get(position)[4].equals("3")){
            holder.badgeImage.setVisibility(View.VISIBLE);
            holder.badgeImage.setImageDrawable(ContextCompat.getDrawable(activity,R.drawable.free));
        }

        return convertView;
    }
    /**
     * Holds the view references found during a single getView call.
     */
    public class RowHolder {
        TextView serviceIdView;
        private TextView serviceNameView;
        private ImageView serviceImage,lockedImage,unlockedImage,badgeImage;
        private View rowView;
    }

}

/*
 * Fills a grid with one package tile per PackageType in the list given to the constructor,
 * choosing each tile's label and icon from the entry's type code. getView inflates
 * packages_layout_gridview_row when no row is passed in and looks up its text and image views. For
 * type codes "0" to "3" it builds a label from the quantity and a per-type string, then sets the
 * matching drawable. The adapter keeps the caller's list object rather than a copy, so changes to
 * that list show once the grid asks for its views again. Any exception while filling a row is
 * logged, and the row is returned as far as it got.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import models.PackageType;

import java.util.ArrayList;

public class PackageGridAdapter extends BaseAdapter {
    /**
     * Supplies the inflater service, the strings and the drawables for every row.
     */
    private Activity activity;
    /**
     * The constructor replaces this empty list with its argument, so a null argument makes
     * getCount throw.
     */
    private ArrayList<PackageType> packages= new ArrayList<>();

public PackageGridAdapter(Activity activity, ArrayList<PackageType> packageTypes){
    this.activity = activity;
    this.packages = packageTypes;
}
    /**
     * The grid shows one tile per list entry, including entries whose type code matches none of
     * the four branches in getView.
     */
    public int getCount() {
        return packages.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }
    /**
     * -1 equals AdapterView.ITEM_VIEW_TYPE_IGNORE, so the grid does not keep rows of this type in
     * its recycler for later reuse.
     */
    @Override
    public int getItemViewType(int position) {
        return -1;
    }
    @Override
    public int getViewTypeCount() {
        return 1;
    }
    /**
     * Inflating with a null parent means the XML root's layout_ attributes are not applied to the
     * tile.
     */
    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        // vi starts as the passed-in row, so an existing view is refilled in place rather than
        // replaced.
        View vi=convertView;
        try {
            // A new holder is made on every call and only groups this row's two views; it is not
            // stored on the row, so both lookups run each time.
            PackageViewHolder holder = new PackageViewHolder();
            if(convertView==null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                vi = inflater.inflate(R.layout.packages_layout_gridview_row, null);
            }
                // get throws for a position outside the list; the catch below logs that and
                // returns vi unfilled.
                final PackageType  c =packages.get(position);

                //Set the value to the holder

                holder.title =(TextView)vi.findViewById(R.id.textview);
                holder.image = (ImageView)vi.findViewById(R.id.imageview_grid);
                // The type code is compared as text, so only the exact strings "0" to "3" pick a
                // branch. Any other code leaves the text and image as the layout or the row's last
                // use set them.
                if(c.type.equals("0")){
                    //clips
                    //Set Title
                    SpannableString spannableStringTxt;
                    String numberOfPackages ="";
                    // parseInt throws on a non-integer quantity such as "5.0", which ends the row
                    // before the title is set. At or above AppConfig.ShortIntervalMs the unlimited
                    // string shows with the label on a new line. Below it, the number and the
                    // label share one line, as in "5 " followed by the clip_package string.
                    if (Integer.parseInt(c.quantity) >= AppConfig.ShortIntervalMs) {
                        numberOfPackages = activity.getResources().getString(R.string.unlimited);
                        spannableStringTxt = new SpannableString(numberOfPackages+"\n"+activity.getString(R.string.clip_package));

                    } else  {
                        numberOfPackages = ""+c.quantity;
                        spannableStringTxt = new SpannableString(numberOfPackages + " "+activity.getString(R.string.clip_package));

                    }
                    // Both spans cover only the leading count or unlimited word. For "5 ..." the
                    // range is 0 to 1, so only "5" is drawn 1.5 times larger and in white, while
                    // the label keeps the view's own style.
                    spannableStringTxt.setSpan(new RelativeSizeSpan(1.5f), 0, numberOfPackages.length(), 0);
                    spannableStringTxt.setSpan(new ForegroundColorSpan(Color.WHITE), 0, numberOfPackages.length(), 0);
                    holder.title.setText(spannableStringTxt);
                    Drawable img = ContextCompat.getDrawable(activity,R.drawable.package_clips);
                    holder.image.setImageDrawable(img);
                }else if(c.type.equals("1")){
                    //movie
                    //Set Title
                    SpannableString spannableStringTxt;

                    String numberOfPackages ="";
                    // Uses the same threshold, line break and spans as the clip branch, with the
                    // movies label.
                    if (Integer.parseInt(c.quantity) >= AppConfig.ShortIntervalMs) {
                        numberOfPackages = activity.getResources().getString(R.string.unlimited);
                        spannableStringTxt = new SpannableString(numberOfPackages+"\n"+activity.getString(R.string.movies));

                    } else  {
                        numberOfPackages = ""+c.quantity;
                        spannableStringTxt = new SpannableString(numberOfPackages + " "+activity.getString(R.string.movies));

                    }
                    spannableStringTxt.setSpan(new RelativeSizeSpan(1.5f), 0, numberOfPackages.length(), 0);
                    spannableStringTxt.setSpan(new ForegroundColorSpan(Color.WHITE), 0, numberOfPackages.length(), 0);
                    holder.title.setText(spannableStringTxt);

                    Drawable img = ContextCompat.getDrawable(activity,R.drawable.package_movie);
                    holder.image.setImageDrawable(img);
                }else if(c.type.equals("2")){
                    //serie
                    //Set Title
                    SpannableString spannableStringTxt;
                    String numberOfPackages ="";
                    // Follows the same rules as the clip branch, with the series_package label and
                    // icon.
                    if (Integer.parseInt(c.quantity) >= AppConfig.ShortIntervalMs) {
                        numberOfPackages = activity.getResources().getString(R.string.unlimited);
                        spannableStringTxt = new SpannableString(numberOfPackages+"\n"+activity.getString(R.string.series_package));

                    } else  {
                        numberOfPackages = ""+c.quantity;
                        spannableStringTxt = new SpannableString(numberOfPackages + " "+activity.getString(R.string.series_package));

                    }
                    spannableStringTxt.setSpan(new RelativeSizeSpan(1.5f), 0, numberOfPackages.length(), 0);
                    spannableStringTxt.setSpan(new ForegroundColorSpan(Color.WHITE), 0, numberOfPackages.length(), 0);
                    holder.title.setText(spannableStringTxt);

                    Drawable img = ContextCompat.getDrawable(activity,R.drawable.package_series);
                    holder.image.setImageDrawable(img);
                }else if(c.type.equals("3")){
                    //Play
                    //Set Title
                    SpannableString spannableStringTxt;
                    String numberOfPackages ="";
                    // Follows the same rules as the clip branch, with the plays_package label and
                    // icon.
                    if (Integer.parseInt(c.quantity) >= AppConfig.ShortIntervalMs) {
                        numberOfPackages = activity.getResources().getString(R.string.unlimited);
                        spannableStringTxt = new SpannableString(numberOfPackages+"\n"+activity.getString(R.string.plays_package));

                    } else  {
                        numberOfPackages = ""+c.quantity;
                        spannableStringTxt = new SpannableString(numberOfPackages + " "+activity.getString(R.string.plays_package));

                    }
                    spannableStringTxt.setSpan(new RelativeSizeSpan(1.5f), 0, numberOfPackages.length(), 0);
                    spannableStringTxt.setSpan(new ForegroundColorSpan(Color.WHITE), 0, numberOfPackages.length(), 0);
                    holder.title.setText(spannableStringTxt);

                    Drawable img = ContextCompat.getDrawable(activity,R.drawable.package_plays);
                    holder.image.setImageDrawable(img);
                }
        } catch (Exception ex) {
            // Any failure in this row, such as a bad quantity or a position outside the list, is
            // only logged, and the grid still receives vi.
            Log.e("PackagesVODAdapter GetView", "Error!", ex);
        }
        return vi;
    }

    /**
     * Groups the title and icon views of one tile; it exists only for the length of a single
     * getView call.
     */
    public class PackageViewHolder{
        TextView title;
        ImageView image;

    }
}

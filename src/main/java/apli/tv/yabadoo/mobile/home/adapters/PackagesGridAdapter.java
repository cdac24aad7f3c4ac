/*
 * Lists purchasable packages, inflating one cell per package that holds a buy button and a nested
 * grid. Tapping the button passes the package id, user id, price and duration to the
 * QuadStringResultListener. The nested grid is filled by a PurchasedPackagesAdapter built from the
 * package's types and the type string given to this adapter.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.ExpandableHeightGridView;
import apli.tv.yabadoo.servercalls.QuadStringResultListener;

import java.util.ArrayList;

public class PackagesGridAdapter extends BaseAdapter {
    private ArrayList<models.PackageItem> packages = new ArrayList<>();
    private ArrayList<models.PackageType> gridItems = new ArrayList<>();

    private Activity activity;
    /**
     * Reassigned in every getView, so it only refers to the adapter of the most recently bound
     * cell.
     */
    PurchasedPackagesAdapter rowAdapter;
    QuadStringResultListener purchaseCall;
    String type;

    public PackagesGridAdapter(Activity activity, ArrayList<models.PackageItem> array,QuadStringResultListener purchaseCall,String type) {
        this.activity = activity;
        packages = array;
        this.purchaseCall = purchaseCall;
        this.type = type;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getView(final int position, View convertView, ViewGroup parent) {

        try {

            // A new holder is built on every call and is not stored on the view, so the lookups
            // below run on each bind.
            PackageGridHolder holder = new PackageGridHolder();

            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.purchased_packages_gridview, null);
            }
            final models.PackageItem packageItem = packages.get(position);

            holder.container = convertView.findViewById(R.id.linearlayout);
            holder.buttonView = convertView.findViewById(R.id.buttonView);
            holder.watchButton = convertView.findViewById(R.id.watch);
            holder.gridView = convertView.findViewById(R.id.packages_gridview);
            holder.gridView.setExpanded(true);


            // bringToFront moves the button to the end of its parent's child order, so it draws
            // over the grid and gets touches first.
            holder.buttonView.bringToFront();



            holder.buttonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the four values in this order, and nothing is sent for
                    // a null item.
                    if (packageItem != null) {
                        purchaseCall.onResult(packageItem.id, packageItem.packageUserId, packageItem.price, packageItem.duration);
                    }
                    Log.v("setOnClickListener","setOnClickListener");
                }
            });

            // A new nested adapter is created per bind and given type, so the nested cells can
            // highlight the matching package type.
            rowAdapter = new PurchasedPackagesAdapter(activity, packageItem.packageTypes,type);
            holder.gridView.setAdapter(rowAdapter);



        } catch (Exception ex) {
            Log.e("PackagesVODAdapter GetView", "Error!", ex);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // No item or id is exposed here, so callers must work from the list they passed in.
        return null;
    }

    @Override
    public int getCount() {
        return packages.size();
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
        // -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the host view does not recycle these cells
        // and convertView normally arrives null.
        return -1;
    }

    public class PackageGridHolder {
        LinearLayout container;
        Button buttonView, watchButton;
        ExpandableHeightGridView gridView;
    }
}

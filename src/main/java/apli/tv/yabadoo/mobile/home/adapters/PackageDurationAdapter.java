/*
 * Binds PackageItem rows in one of two modes, chosen by the purchased flag given at construction.
 * When the flag is true, a row shows the buy button, the name and a validity text worked out from
 * the duration in hours. It also shows a balance label, the price with a currency found from the
 * stored operator and country, and a list of quantities. When the flag is false, those views are
 * hidden, the name comes from the package stored in the database under the same id, and the list
 * shows remaining amounts against totals. Any failure is logged with its stack trace.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.database.VodPackageDao;

import models.PackageItem;
import models.PackageType;

import java.util.ArrayList;

public class PackageDurationAdapter extends BaseAdapter {
    /**
     * The constructor replaces this with the caller's list, which is never copied or changed.
     */
    private ArrayList<PackageItem> packages = new ArrayList<PackageItem>();
    private Activity activity;
    /**
     * Fixed for the adapter's lifetime; it decides which of the two row forms getView fills.
     */
    boolean purchased;

    public PackageDurationAdapter(Activity activity, ArrayList<PackageItem> packages, boolean purchased) {
        this.activity = activity;
        this.packages = packages;
        this.purchased = purchased;
    }

    @Override
    public int getCount() {
        return packages.size();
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

        PackageDurationHolder holder = null;

        try {

            // Built new on each bind and not attached to the view, so every call repeats the view
            // lookups.
            holder = new PackageDurationHolder();
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.package_duration_row, null);
            }

            PackageItem p = packages.get(position);

            holder.packageName = (TextView) convertView.findViewById(R.id.package_name);
            holder.duration = (TextView) convertView.findViewById(R.id.duration);
            holder.balance = (TextView) convertView.findViewById(R.id.balance);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.description = (TextView) convertView.findViewById(R.id.package_description);
            holder.buy = (TextView) convertView.findViewById(R.id.buy);

            // p.duration is split into whole multiples of 24 and a remainder. For example, "50" gives 50
            // / 24 = 2.083, so myInt is 2 and value is 0.083 * 24, about 2, shown as 2 days 2
            // hours. "12" gives 0.5, shown as 12 hours. "48" gives exactly 2 days with no hours
            // part.
            float dValue = Float.parseFloat(p.duration);
            // The duration is parsed above, before the mode check, so a null or non-numeric value
            // throws and skips the rest of the bind in either mode.
            float Fractionvalue = dValue / 24;
            int myInt = (int) Fractionvalue;

            String duration = String.valueOf(myInt);
            float value = (Fractionvalue - myInt) * 24;

            // Rounded to whole hours only for display, while the value > 0 test below uses the
            // unrounded remainder. For "24.3" the remainder is about 0.3, so the text gets a days
            // part of 1 and an hours part of "0".
            String RealValue = String.format("%.0f", value);

            if (purchased) {

                holder.buy.setVisibility(View.VISIBLE);
                holder.packageName.setText(p.name);

                // Only an exact 0 selects permanent access. "0.1" gives a fraction below 1, so the
                // next branch shows it as 0 hours after rounding.
                if(Fractionvalue==0){
                    holder.duration.setText(activity.getResources().getString(R.string.validity)+" "+activity.getResources().getString(R.string.permanent_access));
                } else if (Fractionvalue<1){
                    holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + RealValue
                            + " " + activity.getResources().getString(R.string.hours));
                } else if (Fractionvalue>=1){

                    if(value>0) { // day and hours
                        holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + duration + " "
                                + activity.getResources().getString(R.string.days) + " " + RealValue + " "
                                + activity.getResources().getString(R.string.hours));
                    } else {

                        holder.duration.setText(activity.getResources().getString(R.string.validity) + " " + duration + " "
                                + activity.getResources().getString(R.string.days));

                    }
                }

                // The currency comes from the stored country and operator names, read again on
                // each bind; empty strings are passed when nothing is stored.
                SharedPreferences preferences = activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
                String operator = preferences.getString(AppConfig.OperatorNameKey, "");
                String country = preferences.getString(AppConfig.CountryNameKey, "");
                String currency = AppDialogs.getCurrencyName(activity, country, operator);

                // The balance view gets only the label; the amount goes into the separate price
                // view, after a leading space.
                holder.balance.setText(activity.getResources().getString(R.string.userbalance));
                holder.price.setText(" " + p.price +" "+currency);

                String desc = activity.getResources().getString(R.string.Quantity) + ": ";
                // Entries are added only when p.isPurchased equals "0". Each Packages.type code from "0" to "4"
                // appends its label and Packages.quantity, and any other code adds nothing. The text is
                // set after each entry, so it ends up holding all matched entries. With no
                // entries, or another p.isPurchased, it is never set here.
                for (int i = 0; i < p.packageTypes.size(); i++) {

                    PackageType Packages = p.packageTypes.get(i);
                    if (p.isPurchased.equals("0")) {

                        // Each entry ends with a space. A clip quantity of 3 followed by a movie
                        // quantity of 2 gives the quantity label, the clip label with 3, then the
                        // movie label with 2.
                        if (Packages.type.equals("0")) { // Clip
                            desc = desc + activity.getResources().getString(R.string.clip) + ": " + Packages.quantity + " " ;
                        }

                        if (Packages.type.equals("1")) {  // movie
                            desc = desc + activity.getResources().getString(R.string.movie) + ": " + Packages.quantity + " " ;
                        }

                        if (Packages.type.equals("2")) { // series
                            desc = desc + activity.getResources().getString(R.string.series) + ": " + Packages.quantity + " ";
                        }


                        if (Packages.type.equals("3")) { // play

                            desc = desc + activity.getResources().getString(R.string.plays) + ": " + Packages.quantity + " ";
                        }

                        if (Packages.type.equals("4")) {  // vod

                            desc = desc + activity.getResources().getString(R.string.vod) + ": " + Packages.quantity + " ";
                        }

                        holder.description.setText(desc);
                    }
                }

            } else if (!purchased) {

                // The database is opened and closed on every bind of such a row. The name shown
                // comes from the stored package found by p.id, not from p.
                VodPackageDao VodPackageDBCon = new VodPackageDao(activity);
                // getPackageById must find p.id. A null result makes the name lookup below throw,
                // so the hiding steps that follow are skipped for this row.
                VodPackageDBCon.open();
                PackageItem storedPackage = VodPackageDBCon.getPackageById(p.id);
                VodPackageDBCon.close();

                holder.packageName.setText(storedPackage.name);
                holder.packageName.setVisibility(View.VISIBLE);

                holder.buy.setVisibility(View.GONE);
                holder.duration.setText("");
                holder.duration.setVisibility(View.GONE);
                holder.balance.setText("");
                holder.balance.setVisibility(View.GONE);
                holder.price.setText("");
                holder.price.setVisibility(View.GONE);
                // Each matched entry ends with a newline, so two entries give three lines: the
                // access heading, then one line per entry.
                String desc = activity.getResources().getString(R.string.you_have_access) + "\n";
                // Same walk as above, but gated on p.isPurchased equal to "1". Each match adds one line
                // reading Packages.remaining, the label, "out of", then Packages.quantity.
                for (int i = 0; i < p.packageTypes.size(); i++) {

                    PackageType Packages = p.packageTypes.get(i);
                    if (p.isPurchased.equals("1")) {

                        if (Packages.type.equals("0")) { // Clip
                            desc = desc + Packages.remaining + " " + activity.getResources().getString(R.string.clip) + " " +
                                    activity.getResources().getString(R.string.out_of) + " " + Packages.quantity + " " + "\n";

                        }

                        if (Packages.type.equals("1")) {  // movie
                            desc = desc + Packages.remaining + " " + activity.getResources().getString(R.string.movie) + " " +
                                    activity.getResources().getString(R.string.out_of) + " " + Packages.quantity + " " + "\n";

                        }

                        // In this mode type "2" uses the episodes label, while the other mode
                        // labels it as series.
                        if (Packages.type.equals("2")) {  // Series
                            desc = desc + Packages.remaining + " " + activity.getResources().getString(R.string.episodes) + " " +
                                    activity.getResources().getString(R.string.out_of) + " " + Packages.quantity + " " + "\n";

                        }

                        if (Packages.type.equals("3")) {  // play

                            desc = desc + Packages.remaining + " " + activity.getResources().getString(R.string.plays) + " " +
                                    activity.getResources().getString(R.string.out_of) + " " + Packages.quantity + " " + "\n";

                        }

                        if (Packages.type.equals("4")) {  // vod

                            desc = desc + Packages.remaining + " " + activity.getResources().getString(R.string.vod) + " " +
                                    activity.getResources().getString(R.string.out_of) + " " + Packages.quantity + " " + "\n";
                        }

                        holder.description.setText(desc);
                    }
                }
            }

        } catch (Exception ex) {
            // Logged with the stack trace; the row is returned as far as binding got.
            Log.e("PackagesVODAdapter GetView", "Error!", ex);
        }
        return convertView;
    }

    /**
     * View references for one row, used only within a single getView call.
     */
    public class PackageDurationHolder {
        TextView packageName, duration, balance, price, description, buy;
    }
}

/*
 * A list adapter that turns a list of services into cards. It sizes each card from the screen
 * width and the item's type, and shows the service text, logo, a locked or unlocked marker and an
 * optional badge. setServices swaps in a new list and redraws the cards. Cards are only drawn
 * here; no click handling is attached.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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

import java.util.ArrayList;

public class ServicesAdapter2 extends BaseAdapter {

	/**
	 * Replaced, not copied, by setServices; getCount reads its size directly.
	 */
	ArrayList<models.ServiceItem> services;
	Activity activity;
	LayoutInflater inflater;
	/**
	 * Recomputed on every getView call, so they hold only the last bound row's size.
	 */
	int itemHeight,itemWidth;
	String categoryName;

	public ServicesAdapter2(ArrayList<models.ServiceItem> services, Activity activity, String categoryName) {
		new ArrayList<>();
		this.services = services;
		this.activity = activity;
		this.categoryName=categoryName;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}
	
	/**
	 * Swaps the backing list reference and asks the view to rebind all visible rows.
	 */
	public void setServices(ArrayList<models.ServiceItem> services) {
		this.services = services;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return services.size();
	}

	@Override
	public Object getItem(int index) {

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
	/**
	 * A new holder is made per getView call and not stored on the view, so every bind looks up all
	 * child views again.
	 */
	public class ServiceViewHolder {
		ImageView serviceImage;
		ImageView newBadge;
		TextView serviceId;
		TextView serviceName;
		TextView description;
		FrameLayout frameLayout;
		ImageView lockedImage;
		ImageView unlockedImage;
		View overlay;
	}


	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {

			ServiceViewHolder viewHolder = new ServiceViewHolder();

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_card_services_category, null);
			}

			final models.ServiceItem current = services.get(position);

			// Card size follows the current display width. For example, at 1080 px wide a "vod"
			// item is 540×540. Any other item is 1080/2.1 = 514 px wide and 514×1.3 = 668 px tall,
			// after int truncation.
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			itemHeight=itemWidth=metrics.widthPixels ;
			// "vod" items are square at half the screen width, the others are portrait cards
			if(current.type.equals("vod")) {
				itemWidth /= 2;
				itemHeight = itemWidth;
			}
			else {
				itemWidth = (int) (itemWidth / 2.1);
				itemHeight = (int) (itemWidth * 1.3);
			}


			// The outer view and the inner frame are both given the same computed size.
			convertView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, itemHeight));
			viewHolder.frameLayout = convertView.findViewById(R.id.framelayout);
			viewHolder.serviceId =  convertView.findViewById(R.id.serviceid);
			viewHolder.serviceName = convertView.findViewById(R.id.servicename);
			viewHolder.description = convertView.findViewById(R.id.description);
			viewHolder.newBadge = convertView.findViewById(R.id.new_service);
			viewHolder.serviceImage = convertView.findViewById(R.id.serviceimage);
			viewHolder.lockedImage = convertView.findViewById(R.id.lockedimage);
			viewHolder.unlockedImage = convertView.findViewById(R.id.unlockedimage);
			viewHolder.overlay = convertView.findViewById(R.id.view);

			viewHolder.serviceId.setText(current.serviceId);
			viewHolder.serviceName.setText(current.name);
			viewHolder.description.setText(current.description);
			MainActivity.imageLoader.displayImage(current.logo, viewHolder.serviceImage,MainActivity.imageOptions);
			viewHolder.frameLayout.setLayoutParams(new AbsListView.LayoutParams(itemWidth,itemHeight));
			// Only the exact status "locked" shows the lock icon, brought to the front so it draws
			// above its siblings. Any other status shows the unlocked icon. Both branches make the
			// overlay transparent.
			if(current.status.equals("locked")){
				viewHolder.lockedImage.setVisibility(View.VISIBLE);
				viewHolder.unlockedImage.setVisibility(View.GONE);
				viewHolder.lockedImage.bringToFront();
				viewHolder.overlay.setBackgroundColor(ContextCompat.getColor(activity,  android.R.color.transparent));
			}
			else {
				viewHolder.lockedImage.setVisibility(View.GONE);
				viewHolder.unlockedImage.setVisibility(View.VISIBLE);
				viewHolder.overlay.setBackgroundColor(ContextCompat.getColor(activity,  android.R.color.transparent));
			}
			// "0" hides the badge, and "1", "2" and "3" each choose a badge drawable. Any other
			// value leaves the badge as the layout or a recycled row left it.
			if (current.isHotNew.equals("0")) {
				viewHolder.newBadge.setVisibility(View.GONE);
			}
			else if(current.isHotNew.equals("1")){
				viewHolder.newBadge.setVisibility(View.VISIBLE);
				viewHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.newservice));
			}
			else if(current.isHotNew.equals("2")){
				viewHolder.newBadge.setVisibility(View.VISIBLE);
				viewHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.hot));
			}
			else if(current.isHotNew.equals("3")){
				viewHolder.newBadge.setVisibility(View.VISIBLE);
				viewHolder.newBadge.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.free));
			}
			return convertView;
		} catch (Exception e) {

			// A null field on the item, for example, makes the equals calls throw. The error is
			// logged with the row position, and the possibly null or half-bound view is returned.
			Log.e("ServicesListAdapter GetView", "Failed to bind row " + position, e);

		}

		return convertView;
	}



}

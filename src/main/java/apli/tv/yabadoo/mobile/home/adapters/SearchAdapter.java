/*
 * Binds a list of SearchItem into search_row views. Each row shows an id, a name, a description,
 * an image loaded through MainActivity's shared image loader, a lock marker and at most one badge.
 * setItems swaps the whole backing list and triggers a redraw, and getView reads whichever list is
 * current. Only one view type is declared, so every recycled row is a search_row.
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
import android.widget.ImageView;
import android.widget.TextView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.mobile.MainActivity;
import models.SearchItem;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {
	private Activity activity;
	ArrayList<SearchItem> items = new ArrayList<SearchItem>();
	LayoutInflater inflater;

	public SearchAdapter(Activity a, ArrayList<SearchItem> listItems) {
		activity = a;
		items = listItems;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the list rather than copying it, then notifies the AdapterView so it asks for
	 * getCount and getView again.
	 */
	public void setItems(ArrayList<SearchItem> items) {
        this.items = items;
        // and notifies for the data change
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
		// Both branches return the list size, so an empty list gives 0.
		if (this.items.size() == 0)
			return 0;
		else
			return this.items.size();
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			SearchViewHolder holder = new SearchViewHolder();

			// Inflates only when no recycled view is passed; the holder is not stored on the view,
			// so the child lookups below run on every call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_row, null);
			}

			SearchItem item = items.get(position);

			holder.serviceId = (TextView) convertView.findViewById(R.id.serviceid);
			holder.serviceName = (TextView) convertView.findViewById(R.id.servicename);
			holder.description = (TextView) convertView.findViewById(R.id.description);
			holder.image = (ImageView) convertView.findViewById(R.id.serviceimage);
			holder.lockedImage = (ImageView) convertView.findViewById(R.id.lockedimage);
			holder.newService = (ImageView) convertView.findViewById(R.id.new_service);
			holder.hotService=(ImageView) convertView.findViewById(R.id.hot_service);
			holder.freeService=(ImageView) convertView.findViewById(R.id.free_service);
			
			holder.serviceId.setText(item.serviceId);
			holder.serviceName.setText(item.serviceName);
			holder.description.setText(item.description);

			// Relies on the static imageLoader and imageOptions on MainActivity being set before
			// any row binds.
			MainActivity.imageLoader.displayImage(item.imageUrl, holder.image, MainActivity.imageOptions);
			
			// Only the exact string "locked" shows the marker; INVISIBLE hides it while keeping
			// its space.
			if (item.lockStatus.equals("locked")) {
				holder.lockedImage.setVisibility(View.VISIBLE);
			} else {
				holder.lockedImage.setVisibility(View.INVISIBLE);
			}
			
			// "0" hides all three badges, with newService left INVISIBLE so it still reserves
			// space; "1", "2" and "3" show the new, hot and free badge respectively; any other
			// value leaves the badges as the recycled view had them.
			if (item.badgeType.equals("0")) {
				holder.newService.setVisibility(View.INVISIBLE);
				holder.hotService.setVisibility(View.GONE);
				holder.freeService.setVisibility(View.GONE);
			} else if (item.badgeType.equals("1")) {
				holder.newService.setVisibility(View.VISIBLE);
				holder.hotService.setVisibility(View.GONE);
				holder.freeService.setVisibility(View.GONE);
			} else if(item.badgeType.equals("2")){
				holder.newService.setVisibility(View.GONE);
				holder.hotService.setVisibility(View.VISIBLE);
				holder.freeService.setVisibility(View.GONE);
			} else if(item.badgeType.equals("3")){
				holder.newService.setVisibility(View.GONE);
				holder.hotService.setVisibility(View.GONE);
				holder.freeService.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			// Binding errors, such as a null field on the item, are only logged, and the partly
			// filled view is still returned.
			Log.v("SearchAdapter", String.valueOf(e.getMessage()));
		}
		return convertView;
	}

	public class SearchViewHolder {
		ImageView image, lockedImage,newService,hotService,freeService;
		TextView serviceName, serviceId, description;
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
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

}

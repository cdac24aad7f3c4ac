/*
 * Binds String arrays into grid cells, reading each array by index as id, name, image URL and lock
 * status. The layoutType set at construction picks between two cell layouts, with "1" choosing the
 * movies variant. No setter changes it, so recycled cells keep a matching layout. getView fills
 * each cell and loads its image through MainActivity's shared loader.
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

import java.util.ArrayList;

public class ServicesGridAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Each array needs at least four entries; a shorter one throws inside getView, where the
	 * exception is caught and logged and the cell is left partly filled.
	 */
	private ArrayList<String[]> items = new ArrayList<String[]>();
	private String layoutType = "";

	public ServicesGridAdapter(Activity a, ArrayList<String[]> listItems, String type) {
		activity = a;
		items = listItems;
		layoutType=type;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		try {
	    	 
	    	 ServiceViewHolder holder = new ServiceViewHolder();
			 // The layout choice happens only when inflating; a recycled convertView is reused as
			 // it is.
			 if(convertView == null) 
			 {
				 LayoutInflater inflater =
			            (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				 if(this.layoutType.equals("1"))
				 {
					 convertView = inflater.inflate(R.layout.suggestion_grid_view_vod_cell_movies, null);
				 }
				 else
				 {
					 convertView = inflater.inflate(R.layout.suggestion_grid_view_vod_cell, null);
				 }
			 }
	    	 
	    	holder.serviceId = (TextView)convertView.findViewById(R.id.serviceid);
	        holder.serviceName = (TextView)convertView.findViewById(R.id.servicename);
	        holder.image=(ImageView)convertView.findViewById(R.id.serviceimage);
	        holder.lockedImage=(ImageView)convertView.findViewById(R.id.lockedimage);

			holder.serviceId.setText(this.items.get(position)[0]);
			holder.serviceName.setText(this.items.get(position)[1]);
			MainActivity.imageLoader.displayImage(this.items.get(position)[2], holder.image, MainActivity.imageOptions);
			// A status of "locked" hides lockedImage; any other value sets a fixed drawable
			// resource id on it and shows it.
			if(this.items.get(position)[3].equals("locked"))
		     {
				 holder.lockedImage.setVisibility(View.GONE);
		     }
		     else
		     {
		    	 holder.lockedImage.setImageResource(2131231550);
		    	 holder.lockedImage.setVisibility(View.VISIBLE);
		     }
	    }
	    catch(Exception e)
	    {
	    	 // Binding errors are only logged, and convertView is returned in whatever state it
	    	 // reached.
	    	 Log.v("ServicesListAdapter GetView",String.valueOf(e.getMessage()));
	    }
		return convertView;
	}

	public class ServiceViewHolder {
		ImageView image , lockedImage;
			TextView serviceName;
			TextView serviceId;
	}
	
	@Override
	public int getCount() {
		return this.items.size();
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
		return -1;
    }

    @Override
    public int getViewTypeCount() {
    	return 1;
    }
	
	
}

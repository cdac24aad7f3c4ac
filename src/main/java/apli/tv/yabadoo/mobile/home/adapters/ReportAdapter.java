/*
 * Fills a ListView with one row per ChatClient, showing its title and id. getCount reports the
 * list size, while getItem and getItemId return the fixed values null and 0, so any caller that
 * needs an item must index the backing list itself. Every call to these methods is logged at
 * verbose level.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import apli.tv.yabadoo.R;
import models.ChatClient;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {
    Activity activity;
	LayoutInflater inflater;
    ArrayList<ChatClient> items;
	private long lastItemId = 0;
	AnimationDrawable animation;

	public ReportAdapter(Activity context, ArrayList<ChatClient> items) {
		this.activity = context;
		this.items = items;
		this.inflater = (LayoutInflater) this.activity.getSystemService(

				Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		Log.v("getCount", "1");

		return this.items.size();
	}

	public Object getItem(int position) {
		Log.v("getItem", "1");

		return null;
	}

	public long getItemId(int position) {
		Log.v("getItemId", "1");

		return 0;
	}

	/**
	 * Reuses convertView when one is passed and looks up both TextViews again on every call. Any
	 * exception while binding is only logged, and the view is returned as it stands; it is null if
	 * the inflation itself threw.
	 */
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
	     try  
	     {
	    	 ChatClient item = items.get(position);
	    	 ReportViewHolder holder = new ReportViewHolder();
	    	 if(convertView == null) 
		       {
		            // Get a new instance of the row layout view
	    		 convertView = inflater.inflate(R.layout.report_row_layout, null);
			    	
			       
		        }
			   
	    	 	holder.title = (TextView)convertView.findViewById(R.id.title);
	    	 	holder.eventId = (TextView)convertView.findViewById(R.id.eventid);
	    	 	holder.eventId.setText(this.items.get(position).id);

				holder.title.setText(this.items.get(position).title);
				
				Log.v("getView", this.items.get(position).title);
				Log.v("getView", this.items.get(position).id);

	        }
	        
	     
	        catch(Exception ex)
			 {
			   Log.v("Report Ex", String.valueOf(ex.getMessage()));
			 }
	return convertView;
	}
	 

	 
	class ReportViewHolder {
		TextView title , eventId;
	}


}

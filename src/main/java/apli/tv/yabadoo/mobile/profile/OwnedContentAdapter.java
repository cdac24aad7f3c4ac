/*
 * Feeds an expandable list of owned content, where each group is a GroupItem whose type keys a
 * list of two-element Object arrays in the children map: slot 0 holds a BundleItem, ServiceItem or
 * VideoItem depending on the type, and slot 1 holds its OwnedContent. getChildView fills a row
 * with id, name, logo, a remaining-disconnection label and an expiry text counted against
 * ProfileFragment.currentDateTime. It also binds a renewal switch whose changes go to the
 * ResultListener. updateData swaps in new groups, children and listener and redraws, and errors
 * while building a row are logged rather than thrown.
 */
package apli.tv.yabadoo.mobile.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.servercalls.ResultListener;

import models.BundleItem;
import models.GroupItem;
import models.OwnedContent;
import models.ServiceItem;
import models.VideoItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class OwnedContentAdapter extends BaseExpandableListAdapter {
	Activity activity;
	ArrayList<GroupItem> groups;
	/**
	 * Receives every accepted switch change as onResult(flag, order id, group type), with flag "1"
	 * for on and "0" for off.
	 */
	ResultListener serverCalls;
	/**
	 * Keyed by GroupItem.type, each value holds that group's rows as {content item, OwnedContent}
	 * pairs, so every group's type needs an entry or getChild and getChildrenCount throw.
	 */
	HashMap<String, ArrayList<Object[]>> children;

	public OwnedContentAdapter(Activity activity, ArrayList<GroupItem> groups,
			HashMap<String, ArrayList<Object[]>> children, ResultListener serverCallsListener) {
		this.serverCalls = serverCallsListener;
		this.activity = activity;
		this.groups = groups;
		this.children = children;
	}

	/**
	 * Replaces the references rather than copying them, then notifyDataSetChanged makes the list
	 * rebuild group and child views from the new data.
	 */
	public void updateData(ArrayList<GroupItem> groups,
			HashMap<String, ArrayList<Object[]>> children, ResultListener serverCallsListener){
		this.serverCalls = serverCallsListener;
		this.groups = groups;
		this.children = children;
		notifyDataSetChanged();
	}

	/**
	 * Returns the whole Object[] pair, not just the content item.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return children.get(groups.get(groupPosition).type).get(childPosition);
	}

	/**
	 * Ids are plain positions, which matches hasStableIds returning false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@SuppressLint({ "InflateParams", "SimpleDateFormat" })
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final GroupItem groupItem;
		ImageView list_image;
		TextView services_id, service_name, disconnect_time;
		// The empty defaults leave the row text blank when the group type matches none of "0" to
		// "3".
		String disconnectionTime = "", service_id = "", servie_name = "", image = "", expiryText = "";;
		try {
			OwnedContent item = new OwnedContent();
			float hours=0,minutes=0;
			groupItem = groups.get(groupPosition);
			// Types "0" to "3" pick a bundle, two kinds of service and a video; every branch reads
			// the same OwnedContent slot and differs only in which id, name and logo fields it
			// copies.
			if (groupItem.type.equals("0")) {
				BundleItem bundle = (BundleItem)children.get(groupItem.type).get(childPosition)[0];
				service_id = bundle.bundleId;
				servie_name = bundle.name;
				image = bundle.logo;
				item = (OwnedContent) children.get(groupItem.type).get(childPosition)[1];
				disconnectionTime = item.disconnectTime;	
				// disconnectTime is read as seconds: 5400 gives minutes = 90 and hours = 1.5,
				// while 1800 gives minutes = 30 and hours = 0.5. A non-numeric value throws and
				// the outer catch abandons the row.
				hours = Float.parseFloat(item.disconnectTime);
				minutes = Float.parseFloat(item.disconnectTime);
				minutes = minutes / 60;
				hours =hours / 3600;
			}else if (groupItem.type.equals("1")) {
				ServiceItem service = (ServiceItem)children.get(groupItem.type).get(childPosition)[0];
				service_id = service.serviceId;
				servie_name = service.name;
				image = service.logo;
				item = (OwnedContent) children.get(groupItem.type).get(childPosition)[1];
				disconnectionTime = item.disconnectTime;	
				hours = Float.parseFloat(item.disconnectTime);
				minutes = Float.parseFloat(item.disconnectTime);
				minutes = minutes / 60;
				hours =hours / 3600;
			} else if (groupItem.type.equals("2")) {
				ServiceItem service = (ServiceItem)children.get(groupItem.type).get(childPosition)[0];
				service_id = service.serviceId;
				servie_name = service.name;
				image = service.logo;
				item = (OwnedContent) children.get(groupItem.type).get(childPosition)[1];
				disconnectionTime = item.disconnectTime;	
				hours = Float.parseFloat(item.disconnectTime);
				minutes = Float.parseFloat(item.disconnectTime);
				minutes = minutes / 60;
				hours =hours / 3600;
			} else if (groupItem.type.equals("3")) {	
				VideoItem videoObj = (VideoItem)children.get(groupItem.type).get(childPosition)[0];
				service_id = videoObj.videoId;
				servie_name = videoObj.videoTitle;
				image = videoObj.logo;
				item = (OwnedContent) children.get(groupItem.type).get(childPosition)[1];
				disconnectionTime = item.disconnectTime;	
				hours = Float.parseFloat(item.disconnectTime);
				minutes = Float.parseFloat(item.disconnectTime);
				minutes = minutes / 60;
				hours =hours / 3600;
			}
			// Recycled rows arrive in convertView and are reused, so each widget below has its
			// text and visibility set again instead of relying on the inflated defaults.
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this.activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.ownedcontent_row,
						null);
			}
			services_id = (TextView) convertView.findViewById(R.id.service_id);
			service_name = (TextView) convertView
					.findViewById(R.id.service_name);
			list_image = (ImageView) convertView.findViewById(R.id.list_image);
			TextView duration = (TextView) convertView.findViewById(R.id.duration);
			disconnect_time = (TextView) convertView.findViewById(R.id.disconnect_time);
			// Under an hour the rounded minutes are shown; otherwise hours are rounded to one
			// decimal, so 5400 s gives round(15) / 10 = 1.5 hours.
			if(hours < 1){
			disconnect_time.setText(activity.getResources().getString(R.string.remaining_duration)+" "+String.valueOf(Math.round(minutes))+" "+activity.getResources().getString(R.string.minutes));
			}else{
			disconnect_time.setText(activity.getResources().getString(R.string.remaining_duration)+" "+String.valueOf((double)Math.round(hours*10)/10)+" "+activity.getResources().getString(R.string.hours));
			}
			// The label starts hidden and appears only when isDisconnect is "1", and groups "2"
			// and "3" hide it again further down.
			disconnect_time.setVisibility(View.GONE);
			final SwitchCompat sw = (SwitchCompat) convertView.findViewById(R.id.switch1);
			TextView text = (TextView) convertView.findViewById(R.id.text);

			// The switch text holds the disconnection time, and the listener passes the item's order id.
			sw.setText(disconnectionTime);
			final String itemId = item.orderId;
			// Detaching the old listener before setChecked keeps a recycled switch from firing the
			// previous row's listener with this row's renewal state.
			sw.setOnCheckedChangeListener(null);
			if(item.isDisconnect.equals("1")){
				disconnect_time.setVisibility(View.VISIBLE);	
			}
			if (item.isRenew.equals("1")) {
				sw.setChecked(true);
			} else {
				sw.setChecked(false);
			}
			sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Without a network the switch is flipped back and a dialog is shown, so no
					// request goes out.
					if (!AppDialogs.isNetworkAvailable(activity)) {
						sw.setChecked(!isChecked);
						AppDialogs.showWifiConnectionDialog(activity);
					} else {
						if(isChecked) serverCalls.onResult("1", itemId, groupItem.type);
						else serverCalls.onResult("0", itemId, groupItem.type);
					}
				}
			});	

			duration.setVisibility(View.VISIBLE);
			OwnedContent ownedItem = (OwnedContent) children.get(groupItem.type).get(childPosition)[1];
			// Only group "3" hides the renewal switch and its label; the other groups show both.
			if (groupItem.type.equals("2")) {
				duration.setVisibility(View.VISIBLE);
				sw.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				disconnect_time.setVisibility(View.GONE);
			}else if (groupItem.type.equals("3")) {
				duration.setVisibility(View.VISIBLE);
				sw.setVisibility(View.GONE);
				text.setVisibility(View.GONE);
				disconnect_time.setVisibility(View.GONE);
			} else {
				duration.setVisibility(View.VISIBLE);
				sw.setVisibility(View.VISIBLE);
				text.setVisibility(View.VISIBLE);
				}
			try {
				 // Cleared first so that a failed parse below leaves a blank expiry instead of a
				 // recycled row's text.
				 duration.setText("");
				SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
				Date expireDate = formatter.parse(ownedItem.expires);
				Calendar expireCal = Calendar.getInstance();
				expireCal.setTime(expireDate);
				// ProfileFragment.currentDateTime must hold a time in the same pattern; if it is
				// null or malformed the parse throws and the inner catch leaves the expiry blank.
				Date currentDate = formatter.parse(ProfileFragment.currentDateTime);
				Calendar currentDateTime = Calendar.getInstance();
				currentDateTime.setTime(currentDate);

				// Integer division truncates. An expiry 53 h 20 min ahead gives days = 2, hoursLeft
				// = 53 and minuts = 3200.
				long diffInDays = (expireCal.getTimeInMillis() - currentDateTime
				.getTimeInMillis()) / (1000L * 60 * 60 * 24);
				long diffInHours = (expireCal.getTimeInMillis() - currentDateTime
				.getTimeInMillis()) / (1000L * 60 * 60);
				long diffInminutes = (expireCal.getTimeInMillis() - currentDateTime
				.getTimeInMillis()) / (1000L * 60);

				long hoursLeft = diffInHours;
				long days = diffInDays;
				long minuts = diffInminutes;
				// Only items whose own type is "video" test for the all-zero expiry, which means
				// permanent access and hides the duration line.
				if (ownedItem.type.equals("video")) {
				if (ownedItem.expires.equals("0000-00-00 00:00:00")) {
				expiryText = activity.getResources().getString(
				R.string.permanent_access);
				duration.setVisibility(View.GONE);
				} else if (days == 0) {

				// For the same day, 45 minutes ahead gives hoursLeft = 0 and "45 minutes". 5 h 20
				// min ahead gives minuts % 60 = 20 and "5 hours 20 minutes". Exactly 3 h gives
				// minuts = 180, remainder 0, and "3 hours".
				if (hoursLeft < 1) {
				expiryText = activity.getResources().getString(
				R.string.expiered_within)
				+ " "
				+ minuts
				+ " "
				+ activity.getResources().getString(
				R.string.minutes);

				} else if (minuts % 60 > 0) {
				expiryText = activity.getResources().getString(
				R.string.expiered_within)
				+ " "
				+ hoursLeft
				+ " "
				+ activity.getResources().getString(
				R.string.hours) + " " + (minuts % 60)
				+ " "
				+ activity.getResources().getString(
				R.string.minutes);
				} else {
				expiryText = activity.getResources().getString(
				R.string.expiered_within)
				+ " "
				+ hoursLeft
				+ " "
				+ activity.getResources().getString(
				R.string.hours);
				}

				} else if (days > 0) {
				// Full days are shown with leftover hours only, and minutes are dropped, e.g.
				// hoursLeft = 53 gives "2 days 5 hours".
				if (hoursLeft % 24 > 0) {
				expiryText = activity.getResources().getString(
				R.string.expiered_within)			
				+ " "
				+ days
				+ " "
				+ activity.getResources().getString(
				R.string.days)
				+ " "
				+ (hoursLeft % 24)
				+ " "
				+ activity.getResources().getString(
				R.string.hours);				
				} else {
				expiryText = activity.getResources().getString(
				R.string.expiered_within)
				+ " "
				+ days
				+ " "
				+ activity.getResources().getString(
				R.string.days);		
				}

				} 
				} else {
				// When the expiry passed a day or more ago, days is negative, no branch matches,
				// and expiryText stays empty.
				if (days == 0) {
				// Non-video items get the same wording without the permanent case. Because
				// division truncates toward zero, an expiry less than a day past also reaches here
				// with days == 0. Since hoursLeft < 1 then holds, the negative minute count is
				// shown.
				if (hoursLeft < 1) {
				expiryText = activity.getResources().getString(
				R.string.expiered_within)
				+ " "
				+ minuts		
				+ " "
				+ activity.getResources().getString(
				R.string.minutes);
				} else if (minuts % 60 > 0) {
				expiryText = activity.getResources().getString(
				R.string.expiered_within)
				+ " "
				+ hoursLeft
				+ " "
				+ activity.getResources().getString(
				R.string.hours) + " " + (minuts % 60)
				+ " "
				+ activity.getResources().getString(
				R.string.minutes);
				} else {
				expiryText = activity.getResources().getString(
				R.string.expiered_within)			
				+ " "
				+ hoursLeft
				+ " "
				+ activity.getResources().getString(
				R.string.hours);
				}

				} else if (days > 0) {
				if (hoursLeft % 24 > 0) {
				expiryText = activity.getResources().getString(
				R.string.expiered_within)
				+ " "
				+ days
				+ " "
				+ activity.getResources().getString(
				R.string.days)
				+ " "
				+ (hoursLeft % 24)
				+ " "
				+ activity.getResources().getString(
				R.string.hours);	
				} else {
				expiryText = activity.getResources().getString(
				R.string.expiered_within)
				+ " "
				+ days
				+ " "
				+ activity.getResources().getString(
				R.string.days);	
				}
				} 
				}
				// This is set even for a permanent video, whose duration line is already hidden.
				duration.setText(expiryText);

			} catch (Exception e) {
			// Date errors stay inside this catch, so the id, name and logo below are still filled.
			Log.v("Convert date Exception", e.getMessage() + "");
			}

			services_id.setText(service_id);
			service_name.setText(servie_name);
			// Uses the image loader and display options held statically on MainActivity.
			MainActivity.imageLoader.displayImage(image, list_image, MainActivity.imageOptions);
		} catch (Exception e) {
			// Any failure above is logged and convertView is returned as it stands, which is still
			// null if the failure came before inflation.
			Log.v("profile expandable left_list_slide", "" + e.getMessage());
		}
		return convertView;
	}

	/**
	 * The map lookup is used directly, so a group type with no list in children throws here.
	 */
	public int getChildrenCount(int groupPosition) {
		GroupItem groupItem = groups.get(groupPosition);
		return children.get(groupItem.type).size();

	}

	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);

	}

	public int getGroupCount() {
		return groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@SuppressLint("InflateParams")
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupItem groupItem;
		try {
			groupItem = groups.get(groupPosition);

			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) this.activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.ownedcontent_header,
						null);
			}
			TextView lblListHeader = (TextView) convertView
					.findViewById(R.id.lblListHeader);
			lblListHeader.setText(groupItem.title);

			ImageView iView = (ImageView) convertView
					.findViewById(R.id.arrow_indicater);
			// The arrow drawable is set on every bind, because a recycled header may still carry
			// the other state's arrow.
			if (isExpanded) {
				iView.setImageResource(R.drawable.arrow);

			} else {
				iView.setImageResource(R.drawable.red_arrow);
			}

		} catch (Exception e) {
			Log.v("getgroupview", String.valueOf(e.getMessage()));
		}
		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}

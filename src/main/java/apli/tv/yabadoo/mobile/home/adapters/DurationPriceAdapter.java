/*
 * Turns a list of BundlePrice plans into list rows that show a duration, a price with the
 * operator's currency, an optional streaming-time line, a discount or action label and an
 * auto-renew label. getView does all the work: it inflates the row when no view is passed in,
 * looks up the child views, and then picks the texts by planModel ("0" or "1"), disconnectTime and
 * the plan duration in hours. The gift flag only switches the action wording between gift and buy.
 * The currency name is resolved on every call from the shared preferences, through
 * AppDialogs.getCurrencyName. Any exception while filling a row is logged and the view is returned
 * as filled so far.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import models.BundlePrice;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.ArrayList;

/**
 * An Adapter to show list of Duration and Price.
 * 
 */
public class DurationPriceAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this empty list with the caller's list itself, not a copy, so
	 * changes the caller makes to that list show up in getCount and getView.
	 */
	private ArrayList<BundlePrice> plans = new ArrayList<BundlePrice>();
	/**
	 * When true, the buy label and the discount label use the gift string instead of the buy
	 * string.
	 */
	boolean gift;
	/**
	 * Used to inflate rows, read string resources and open the shared preferences that hold the
	 * operator and country names.
	 */
	private Activity activity;

	public DurationPriceAdapter(Activity a, ArrayList<BundlePrice> p,
			boolean gift) {
		this.activity = a;
		this.plans = p;
		this.gift = gift;
	}

	@Override
	public int getCount() {
		return plans.size();
	}

	/**
	 * Always returns null, so callers cannot read a plan back through the adapter and must index
	 * their own list.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Groups the child views of one row; getView builds a fresh holder on every call and does not
	 * store it on the view, so every view lookup runs each time.
	 */
	public class PriceRowHolder {
		TextView duration;
		TextView price;
		TextView streamingTime;
		TextView discount;
		TextView buy;
		TextView doublePlay;
		TextView autoRenew;
		LinearLayout timeLayout;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		PriceRowHolder holder = null;
		try {
			holder = new PriceRowHolder();
			// A new row is inflated only when no view was passed in; a passed-in view is reused
			// and its children are overwritten below.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.prices_duration_day_row_new, null);
			}

			BundlePrice prc = plans.get(position);

			holder.duration = (TextView) convertView
					.findViewById(R.id.duration);

			holder.price = (TextView) convertView.findViewById(R.id.price);

			holder.timeLayout = (LinearLayout) convertView
					.findViewById(R.id.time_linearlayout);

			holder.streamingTime = (TextView) convertView
					.findViewById(R.id.straming_time);

			holder.discount = (TextView) convertView
					.findViewById(R.id.discount_percentage);

			holder.autoRenew = (TextView) convertView
					.findViewById(R.id.auto_renew_label);

			holder.buy = (TextView) convertView.findViewById(R.id.buy);

			holder.doublePlay = (TextView) convertView
					.findViewById(R.id.double_play);

			// A doublePlay value that is blank after trimming hides the label; any other text is
			// shown as is.
			if (prc.doublePlay.trim().isEmpty()) {
				holder.doublePlay.setText("");
				holder.doublePlay.setVisibility(View.GONE);
			} else {
				holder.doublePlay.setVisibility(View.VISIBLE);
				holder.doublePlay.setText("" + prc.doublePlay);
			}

			if (gift) {
				holder.buy.setText(activity.getResources().getString(
						R.string.gift));
			} else {
				holder.buy.setText(activity.getResources().getString(
						R.string.buy));
			}
			// The buy label gets its text but is then always hidden; the visible action wording is
			// written into the discount label further down.
			holder.buy.setVisibility(View.GONE);
			// oneTime "1" wins over isRenew; otherwise any isRenew other than "0" shows the
			// auto-renew label. For example, oneTime "0" with isRenew "1" gives auto-renew, and
			// isRenew "0" gives not auto-renew.
			if (prc.oneTime.equals("1")) {
				holder.autoRenew.setText(activity.getResources().getString(
						R.string.not_autorenewel_lable));
			} else if (!prc.isRenew.equals("0")) {
				holder.autoRenew.setText(activity.getResources().getString(
						R.string.autorenewel_lable));
			} else {
				holder.autoRenew.setText(activity.getResources().getString(
						R.string.not_autorenewel_lable));
			}

			// Prints at most four decimals and drops trailing zeros, so 90.0 prints as "90" and
			// 1.5 as "1.5".
			Format durationFormat = new DecimalFormat("#.####");

			// disconnectTime is divided by 60 here and by 3600 below, so it is handled as seconds:
			// "5400" gives 90 minutes and 1.5 hours.
			Double durationInMinute = (Double
					.parseDouble(prc.disconnectTime)) / (double) 60;

			Double durationInHours = (Double
					.parseDouble(prc.disconnectTime)) / (double) (60 * 60);

			// Rounds to whole minutes before formatting, so 5430 seconds (90.5 minutes) prints as
			// "91".
			String roundOffDurationInMinute = durationFormat
					.format(Double.valueOf(String.valueOf(Math
							.round(durationInMinute))));

			// Multiplying by ten, rounding and dividing back keeps one decimal: 4000 seconds is
			// 1.111 hours, then 11.11, then 11, then 1.1.
			double valueDurationInHours = Math.round(durationInHours * 10);
			valueDurationInHours = valueDurationInHours / 10;

			String roundOffDurationInHours = durationFormat
					.format(Double.valueOf(String
							.valueOf(valueDurationInHours)));

			Log.v("Service disconnect_time", "" + roundOffDurationInHours);

			// plan duration in days
			float value = Float.parseFloat(prc.duration) / 24;
			BigDecimal bd = new BigDecimal(value);

			// The cast truncates toward zero, giving the whole days. For duration "30", value is
			// 1.25, so days is "1" and the remainder below is 0.25 * 24 = 6 hours.
			int actualDays = (int) value;
			String days = String.valueOf(actualDays);
			// hours left over after the whole days
			float remainderHours = (value - actualDays) * 24;
			// "%.0f" rounds to a whole number, so a remainder under half an hour prints as "0",
			// and float error such as 5.9999 still prints as "6".
			String hours = String.format("%.0f", remainderHours);
			// Both prices are parsed as floats; a missing or non-numeric balance throws, and the
			// catch at the end leaves the row with only the texts set so far.
			float plan_price = Float.parseFloat(prc.balance);
			float mrp_price = Float.parseFloat(prc.oldBalance);

			float discount = mrp_price - plan_price;

			// A discount is shown only when the old price is higher than the current one; an equal
			// or lower old price shows the plain action word.
			if (discount > 0) {

				// The percentage is the share saved, rounded to a whole number: a price of 75
				// against 100 gives 25, and 2 against 3 gives 33.33, shown as 33.
				int discountPercentage = Integer.parseInt(String
						.format("%.0f", 100 - ((100 * plan_price) / mrp_price)));
				// Only this branch makes the discount label visible; the else branch sets its text
				// and leaves its visibility as it was.
				holder.discount.setVisibility(View.VISIBLE);
				if (!gift) {
					holder.discount.setText(activity.getResources().getString(
							R.string.buy)
							+ " " + discountPercentage + "%");
				} else {
					holder.discount
							.setText(activity.getResources().getString(
									R.string.gift)
									+ " " + discountPercentage + "%");
				}

			} else {
				if (!gift) {
					holder.discount.setText(activity.getResources().getString(
							R.string.buy));
				} else {
					holder.discount.setText(activity.getResources().getString(
							R.string.gift));
				}
			}

			SharedPreferences pref = activity.getSharedPreferences(
					AppConfig.PreferencesName, 0); // 0 - for private mode
			// Both lookups default to an empty string when the keys were never saved.
			String operatorName = pref.getString(AppConfig.OperatorNameKey, "");
			String operatorCountryName = pref.getString(
					AppConfig.CountryNameKey, "");

			// This name is appended after the balance in every price text set below.
			String CurrencyName = AppDialogs.getCurrencyName(activity,
					operatorCountryName, operatorName);

			// planModel "0" shows a validity period, plus a streaming-time line when
			// disconnectTime is not "0". planModel "1" shows additional disconnect time. Any other
			// value leaves the duration and price texts unchanged.
			if (prc.planModel.equals("0")) {

				if (prc.disconnectTime.equals("0")) {

					// A duration of zero hours is shown as permanent access, with no streaming
					// line.
					if (value == 0) {
						String permanent = activity.getResources().getString(
								R.string.permanent_access);
						holder.duration.setText(permanent);
						holder.price.setText(" " + prc.balance + " " + CurrencyName);

						holder.streamingTime.setText("");
						holder.timeLayout.setVisibility(View.GONE);
						holder.streamingTime.setVisibility(View.GONE);

					} else if (value < 1) {
						// A duration under one day shows only the rounded hours, e.g. "12" gives
						// value 0.5 and hours "12"; the spans enlarge and whiten just the number
						// that follows the prefix.
						String valid = activity.getResources().getString(
								R.string.valid_for)
								+ " ";
						String hoursLabel = " "
								+ activity.getResources().getString(
										R.string.hours);
						SpannableString word_valid = new SpannableString(valid
								+ hours + hoursLabel);
						word_valid.setSpan(new RelativeSizeSpan(1.25f),
								valid.length(),
								valid.length() + hours.length(), 0);
						word_valid.setSpan(new ForegroundColorSpan(Color.WHITE),
								valid.length(), valid.length() + hours.length(), 0);
						holder.duration.setText(word_valid);

						holder.price.setText(" " + prc.balance + " " + CurrencyName);

						holder.streamingTime.setText("");
						holder.timeLayout.setVisibility(View.GONE);
						holder.streamingTime.setVisibility(View.GONE);

					} else if (value >= 1) {

						// A duration with a part-day remainder shows both days and hours. Each
						// number's span starts after the text before it, so a change to a label's
						// spacing must also move these offsets.
						if (remainderHours > 0) {

							String valid = activity.getResources().getString(
									R.string.valid_for)
									+ " ";
							String daysLabel = " "
									+ activity.getResources().getString(
											R.string.days) + " ";
							String hoursLabel = " "
									+ activity.getResources().getString(
											R.string.hours);

							SpannableString word_valid = new SpannableString(
									valid + days + daysLabel + hours + hoursLabel);

							word_valid.setSpan(new RelativeSizeSpan(1.25f),
									valid.length(),
									valid.length() + days.length(), 0);
							// daysLabel ends with a space in this form, so the hours number starts
							// right after it.
							word_valid.setSpan(new RelativeSizeSpan(1.25f),
									valid.length() + days.length()
											+ daysLabel.length(), valid.length()
											+ days.length() + daysLabel.length()
											+ hours.length(), 0);
							// Only the days number is coloured white; the hours number is only
							// enlarged.
							word_valid.setSpan(
									new ForegroundColorSpan(Color.WHITE), valid.length(),
									valid.length() + days.length(), 0);
							holder.duration.setText(word_valid);
							holder.price.setText(" " + prc.balance + " "
									+ CurrencyName);
							holder.streamingTime.setText("");
							holder.timeLayout.setVisibility(View.GONE);
							holder.streamingTime.setVisibility(View.GONE);

						} else {

							// Whole days only, e.g. duration "48" gives value 2.0, remainder 0 and
							// the text for "2" days.
							String valid = activity.getResources().getString(
									R.string.valid_for)
									+ " ";
							String daysLabel = " "
									+ activity.getResources().getString(
											R.string.days);

							SpannableString word_valid = new SpannableString(
									valid + days + daysLabel);
							word_valid.setSpan(new RelativeSizeSpan(1.25f),
									valid.length(),
									valid.length() + days.length(), 0);
							word_valid.setSpan(
									new ForegroundColorSpan(Color.WHITE), 0,
									days.length(), 0);
							holder.duration.setText(word_valid);

							holder.price.setText(" " + prc.balance + " "
									+ CurrencyName);

							holder.streamingTime.setText("");
							holder.timeLayout.setVisibility(View.GONE);
							holder.streamingTime.setVisibility(View.GONE);

						}

					}

				} else if (value != 0) {

					// With disconnectTime set, the validity text is built the same way as above,
					// but the price and the streaming line are set once after both branches.
					if (value < 1) {

						String valid = activity.getResources().getString(
								R.string.valid_for)
								+ " ";

						String hoursLabel = " "
								+ activity.getResources().getString(
										R.string.hours);
						SpannableString word_valid = new SpannableString(valid
								+ hours + hoursLabel);
						word_valid.setSpan(new RelativeSizeSpan(1.25f),
								valid.length(),
								valid.length() + hours.length(), 0);
						word_valid.setSpan(new ForegroundColorSpan(Color.WHITE),
								valid.length(), valid.length() + hours.length(), 0);
						holder.duration.setText(word_valid);

					} else if (value >= 1) {

						if (remainderHours > 0) {

							String valid = activity.getResources().getString(
									R.string.valid_for)
									+ " ";
							String daysLabel = " "
									+ activity.getResources().getString(
											R.string.days) + " ";
							String hoursLabel = " "
									+ activity.getResources().getString(
											R.string.hours);

							SpannableString word_valid = new SpannableString(
									valid + days + daysLabel + hours + hoursLabel);

							word_valid.setSpan(new RelativeSizeSpan(1.25f),
									valid.length(),
									valid.length() + days.length(), 0);
							word_valid.setSpan(new RelativeSizeSpan(1.25f),
									valid.length() + days.length()
											+ daysLabel.length(), valid.length()
											+ days.length() + daysLabel.length()
											+ hours.length(), 0);
							word_valid.setSpan(
									new ForegroundColorSpan(Color.WHITE), 0,
									days.length(), 0);
							holder.duration.setText(word_valid);

						} else {

							String valid = activity.getResources().getString(
									R.string.valid_for)
									+ " ";
							String daysLabel = " "
									+ activity.getResources().getString(
											R.string.days);

							SpannableString word_valid = new SpannableString(
									valid + days + daysLabel);
							word_valid.setSpan(new RelativeSizeSpan(1.25f),
									valid.length(),
									valid.length() + days.length(), 0);
							word_valid.setSpan(
									new ForegroundColorSpan(Color.WHITE), 0,
									days.length(), 0);
							holder.duration.setText(word_valid);

						}

					}

					// This branch sets the price and the streaming text, but does not change the
					// visibility of timeLayout or streamingTime.
					holder.price.setText(" " + prc.balance + " " + CurrencyName);

					// Under one hour the streaming time is given in whole minutes, otherwise in
					// hours with one decimal: 1800 seconds gives "30" minutes, 5400 gives "1.5"
					// hours.
					if (durationInHours < 1) {

						String minutesLabel = " "
								+ activity.getResources().getString(
										R.string.minutes);

						SpannableString word_valid = new SpannableString(
								roundOffDurationInMinute + minutesLabel);
						word_valid.setSpan(new RelativeSizeSpan(1.25f), 0, 0
								+ roundOffDurationInMinute.length(), 0);
						word_valid.setSpan(new ForegroundColorSpan(Color.WHITE),
								0, roundOffDurationInMinute.length(), 0);
						holder.streamingTime.setText(word_valid);

					} else {

						String hoursLabel = " "
								+ activity.getResources().getString(
										R.string.hours);

						SpannableString word_valid = new SpannableString(
								roundOffDurationInHours + hoursLabel);
						word_valid.setSpan(new RelativeSizeSpan(1.25f), 0, 0
								+ roundOffDurationInHours.length(), 0);
						word_valid.setSpan(new ForegroundColorSpan(Color.WHITE),
								0, roundOffDurationInHours.length(), 0);
						holder.streamingTime.setText(word_valid);

					}

				} else {

					// Reached when disconnectTime is not "0" and the duration is zero: the plan is
					// shown as permanent access while the streaming line still shows the
					// disconnect time.
					String permanent = activity.getResources().getString(
							R.string.permanent_access);
					holder.duration.setText(permanent);
					holder.price.setText(" " + prc.balance + " " + CurrencyName);

					// At one hour or more the streaming line carries the valid-for prefix before
					// the hours; the minutes form below has no prefix.
					if (!(durationInHours < 1)) {

						String valid = activity.getResources().getString(
								R.string.valid_for)
								+ " ";
						String hoursLabel = " "
								+ activity.getResources().getString(
										R.string.hours);
						SpannableString word_valid = new SpannableString(valid
								+ roundOffDurationInHours + hoursLabel);
						word_valid.setSpan(new RelativeSizeSpan(1.25f),
								valid.length(),
								valid.length()
										+ roundOffDurationInHours.length(), 0);
						word_valid.setSpan(new ForegroundColorSpan(Color.WHITE),
								valid.length(), valid.length()
										+ roundOffDurationInHours.length(), 0);
						holder.streamingTime.setText(word_valid);

					} else {

						String minutesLabel = " "
								+ activity.getResources().getString(
										R.string.minutes);

						SpannableString word_valid = new SpannableString(
								roundOffDurationInMinute + minutesLabel);
						word_valid.setSpan(new RelativeSizeSpan(1.25f), 0, 0
								+ roundOffDurationInMinute.length(), 0);
						word_valid.setSpan(new ForegroundColorSpan(Color.WHITE),
								0, roundOffDurationInMinute.length(), 0);
						holder.streamingTime.setText(word_valid);

					}

				}

			} else if (prc.planModel.equals("1")) {

				// With a non-zero disconnectTime the duration field always shows the additional
				// disconnect time; the duration "0" branch and its else branch produce the same
				// texts.
				if (!prc.disconnectTime.equals("0")) {

					if (prc.duration.equals("0")) {

						// The time layout and streaming line are hidden, since the disconnect time
						// is already in the duration field.
						holder.timeLayout.setVisibility(View.GONE);
						holder.streamingTime.setVisibility(View.GONE);
						holder.price.setText(" " + prc.balance + " " + CurrencyName);

						// The same minutes-or-hours rule as the streaming line: under one hour,
						// whole minutes; otherwise hours with one decimal.
						if (durationInHours < 1) {

							String valid = activity.getResources().getString(
									R.string.additional_disconnect_time)
									+ " ";
							String minutesLabel = " "
									+ activity.getResources().getString(
											R.string.minutes);
							SpannableString word_valid = new SpannableString(
									valid + roundOffDurationInMinute + minutesLabel);
							word_valid
									.setSpan(
											new RelativeSizeSpan(1.25f),
											valid.length(),
											valid.length()
													+ roundOffDurationInMinute
															.length(), 0);
							word_valid
									.setSpan(new ForegroundColorSpan(Color.WHITE),valid.length(),
											valid.length() + roundOffDurationInMinute.length(),0);
							holder.duration.setText(word_valid);

						} else {

							String valid = activity.getResources().getString(
									R.string.additional_disconnect_time)
									+ " ";
							String hoursLabel = " "
									+ activity.getResources().getString(
											R.string.hours);
							SpannableString word_valid = new SpannableString(
									valid + roundOffDurationInHours + hoursLabel);
							word_valid
									.setSpan(
											new RelativeSizeSpan(1.25f),
											valid.length(),
											valid.length()
													+ roundOffDurationInHours
															.length(), 0);
							word_valid
									.setSpan(new ForegroundColorSpan(Color.WHITE),0,
											roundOffDurationInHours.length(),0);
							holder.duration.setText(word_valid);

						}

					} else {

						// Same output as the duration "0" case above; the plan's own duration is
						// not shown here.
						holder.timeLayout.setVisibility(View.GONE);
						holder.streamingTime.setVisibility(View.GONE);
						holder.price.setText(" " + prc.balance + " " + CurrencyName);

						if (durationInHours < 1) {

							String valid = activity.getResources().getString(
									R.string.additional_disconnect_time)
									+ " ";
							String minutesLabel = " "
									+ activity.getResources().getString(
											R.string.minutes);
							SpannableString word_valid = new SpannableString(
									valid + roundOffDurationInMinute + minutesLabel);
							word_valid
									.setSpan(
											new RelativeSizeSpan(1.25f),
											valid.length(),
											valid.length()
													+ roundOffDurationInMinute
															.length(), 0);
							word_valid
									.setSpan(new ForegroundColorSpan(Color.WHITE),valid.length(),
											valid.length() + roundOffDurationInMinute.length(),0);
							holder.duration.setText(word_valid);

						} else {

							String valid = activity.getResources().getString(
									R.string.additional_disconnect_time)
									+ " ";
							String hoursLabel = " "
									+ activity.getResources().getString(
											R.string.hours);
							SpannableString word_valid = new SpannableString(
									valid + roundOffDurationInHours + hoursLabel);
							word_valid
									.setSpan(
											new RelativeSizeSpan(1.25f),
											valid.length(),
											valid.length()
													+ roundOffDurationInHours
															.length(), 0);
							word_valid
									.setSpan(new ForegroundColorSpan(Color.WHITE),0,
											roundOffDurationInHours.length(),0);
							holder.duration.setText(word_valid);

						}

					}

				} else if (value == 0) {

					// disconnectTime "0" with a zero duration: the permanent-access text is set
					// and then hidden, so only the price is visible.
					String permanent = activity.getResources().getString(
							R.string.permanent_access);
					holder.duration.setText(permanent);
					// In every planModel "1" case with disconnectTime "0", the duration view ends
					// up hidden, so only the price is visible there.
					holder.duration.setVisibility(View.GONE);
					holder.price.setText(" " + prc.balance + " " + CurrencyName);

					holder.streamingTime.setText("");
					holder.timeLayout.setVisibility(View.GONE);
					holder.streamingTime.setVisibility(View.GONE);

				} else if (value < 1) {

					// The text is built from the leftover hours, as for planModel "0", and then
					// hidden below.
					String valid = activity.getResources().getString(
							R.string.additional_disconnect_time)
							+ " ";
					String hoursLabel = " "
							+ activity.getResources().getString(R.string.hours);
					SpannableString word_valid = new SpannableString(valid
							+ hours + hoursLabel);
					word_valid.setSpan(new RelativeSizeSpan(1.25f),
							valid.length(),
							valid.length() + hours.length(), 0);
					word_valid.setSpan(new ForegroundColorSpan(
							Color.WHITE), 0, hours.length(), 0);
					holder.duration.setText(word_valid);

					holder.price.setText(" " + prc.balance + " " + CurrencyName);

					holder.streamingTime.setText("");
					// The duration is hidden after its text is set, as in the other planModel "1"
					// cases with no disconnect time.
					holder.duration.setVisibility(View.GONE);
					holder.timeLayout.setVisibility(View.GONE);
					holder.streamingTime.setVisibility(View.GONE);

				} else if (value >= 1) {

					// Days with a part-day remainder: the text is built as in the planModel "0"
					// form, then hidden along with the streaming line.
					if (remainderHours > 0) {

						String valid = activity.getResources().getString(
								R.string.additional_disconnect_time)
								+ " ";
						String daysLabel = " "
								+ activity.getResources().getString(
										R.string.days) + " ";
						String hoursLabel = " "
								+ activity.getResources().getString(
										R.string.hours);

						SpannableString word_valid = new SpannableString(valid
								+ days + daysLabel + hours + hoursLabel);

						word_valid.setSpan(new RelativeSizeSpan(1.25f),
								valid.length(),
								valid.length() + days.length(), 0);
						word_valid.setSpan(new RelativeSizeSpan(1.25f),
								valid.length() + days.length() + daysLabel.length(),
								valid.length() + days.length() + daysLabel.length()
										+ hours.length(), 0);
						word_valid.setSpan(new ForegroundColorSpan(Color.WHITE),
								0, days.length(), 0);
						holder.duration.setText(word_valid);
						holder.price.setText(" " + prc.balance + " " + CurrencyName);
						holder.streamingTime.setText("");
						holder.duration.setVisibility(View.GONE);
						holder.timeLayout.setVisibility(View.GONE);
						holder.streamingTime.setVisibility(View.GONE);

					} else {

						// Whole days only; the text is built and then hidden like the other
						// branches here.
						String valid = activity.getResources().getString(
								R.string.additional_disconnect_time)
								+ " ";
						String daysLabel = " "
								+ activity.getResources().getString(
										R.string.days);

						SpannableString word_valid = new SpannableString(valid
								+ days + daysLabel);
						word_valid.setSpan(new RelativeSizeSpan(1.25f),
								valid.length(),
								valid.length() + days.length(), 0);
						word_valid.setSpan(new ForegroundColorSpan(
								Color.WHITE), 0, days.length(), 0);
						holder.duration.setText(word_valid);

						holder.price.setText(" " + prc.balance + " " + CurrencyName);

						holder.streamingTime.setText("");
						holder.duration.setVisibility(View.GONE);
						holder.timeLayout.setVisibility(View.GONE);
						holder.streamingTime.setVisibility(View.GONE);

					}

				}
			}

			// Logs the raw duration, the balance and the rounded disconnect hours for each row
			// that is filled without an error.
			Log.v("Services Duration", prc.duration + " " + prc.balance + " "
					+ roundOffDurationInHours);

		} catch (Exception e) {
			// Any exception, such as a parse failure or a null field, stops the filling here; the
			// row keeps the texts already set.
			Log.e("BndlPriceAdap Ex", "Error!", e);

		}
		return convertView;
	}

	/**
	 * -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, which tells the list not to recycle these rows, so
	 * getView normally inflates a new row.
	 */
	@Override
	public int getItemViewType(int position) {
		return -1;
	}

	/**
	 * Only one row type is declared, matching the single layout that getView inflates.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}
}

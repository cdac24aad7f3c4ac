/*
 * Binds a list of ChatMessage objects to chat rows, and each row shows either a sent bubble with
 * the user's own avatar or a received bubble with the sender's avatar. getView chooses the side by
 * comparing the message sender with the number stored in the app's preferences. It then styles
 * both bubbles, loads the avatar, starts a slide animation and wires avatar taps to the
 * PairResultHandler. The chats list is held by reference, so changes made through setChats, or by
 * the caller followed by notifyDataSetChanged, appear on the next redraw. The overridden
 * notifyDataSetChanged also sets the animation flag that getView reads and clears.
 */
package apli.tv.yabadoo.mobile.home.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import apli.tv.yabadoo.CameraFiles.MyCircleImageView;
import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.servercalls.PairResultHandler;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;

import de.hdodenhof.circleimageview.CircleImageView;

import models.ChatMessage;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself rather than a copy; the constructor replaces this initial
     * empty list.
     */
    ArrayList<ChatMessage> chats = new ArrayList<ChatMessage>();
    LayoutInflater inflater;
    PairResultHandler listener;

    /**
     * Preferences file named by AppConfig.PreferencesName, read on every bind for the user's
     * number and the profile image base, and in the popup for the test flag.
     */
    SharedPreferences prefs;
    Animation lastAnimation;
    private Activity activity;
    /**
     * Set by notifyDataSetChanged and by every bind except one: binding the last row while it is
     * set clears it. See the animation step in getView.
     */
    private boolean animateNext = false;

    public ChatAdapter(Activity activity, ArrayList<ChatMessage> chats, PairResultHandler listener) {
        this.activity = activity;
        this.chats = chats;
        this.listener = listener;
        this.inflater = (LayoutInflater) this.activity.getSystemService(this.activity.LAYOUT_INFLATER_SERVICE);
        prefs = this.activity.getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
    }

    /**
     * Opens a dialog with no title that reuses the drawable already shown in imageView, so no
     * image is loaded again. name and desc must be non-null because equals is called on them, and
     * an empty string hides its text view. The number is shown only when the stored test flag is
     * "1"; otherwise the usernumber view keeps the visibility set in the layout.
     */
    private void showPhotoPopup(CircleImageView imageView, String usermsisdn, String name, String desc) {

        final Dialog settingsDialog = new Dialog(activity);
        settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(R.layout.photopopup_load_chat);


        MyCircleImageView userImage = (MyCircleImageView) settingsDialog.findViewById(R.id.imageview);
        TextView usernumber = (TextView) settingsDialog.findViewById(R.id.usernumber);

        TextView Username = (TextView) settingsDialog.findViewById(R.id.name);
        if (!name.equals("")) {
            Username.setVisibility(View.VISIBLE);
            Username.setText(name);
        } else {
            Username.setVisibility(View.GONE);
        }
        TextView Description = (TextView) settingsDialog.findViewById(R.id.desc);
        if (!desc.equals("")) {
            Description.setVisibility(View.VISIBLE);
            Description.setText(desc);
        } else {
            Description.setVisibility(View.GONE);
        }
        String test = prefs.getString(AppConfig.IsTestKey, "");
        if (test.equals("1")) {

            usernumber.setVisibility(View.VISIBLE);
            usernumber.setText(usermsisdn);
        }
        userImage.setImageDrawable(imageView.getDrawable());
        // Removes the dialog window's default background so only the layout's own content is
        // drawn.
        settingsDialog.getWindow().setBackgroundDrawable(null);
        settingsDialog.show();
    }

    /**
     * Swaps in the caller's list without copying it, then redraws through the overridden
     * notifyDataSetChanged, which also sets the last-row animation flag.
     */
    public void setChats(ArrayList<ChatMessage> chats) {
        this.chats = chats;
        notifyDataSetChanged();
    }

    /**
     * One row layout serves both sent and received messages, and getView switches between its two
     * halves.
     */
    public int getViewTypeCount() {
        return 1;
    }

    public int getItemViewType(int position) {
        return 1;
    }

    public int getCount() {
        return chats.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Accepts any string Color.parseColor understands, for example "#RRGGBB", "#AARRGGBB" or a
     * color name such as "red".
     */
    private static void setBorderColor(CircleImageView view, String color) {
        try {
            view.setBorderColor(Color.parseColor(color));
        } catch (RuntimeException e) {
            Log.v("Exception chat adapter", "" + e.getMessage());
        }
    }

    /**
     * Shared by both avatar listeners of every row, so one accepted tap anywhere in the list
     * blocks all avatar taps for the next second.
     */
    private long lastClickTime = 0;

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            // A new holder is built on each call and is not stored on the view, so every bind
            // looks up all child views again.
            ChatHolder holder = new ChatHolder();

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_chat_row, null);
            }

            // position must be below chats.size(). An index out of range throws into the outer
            // catch, which still returns convertView.
            final ChatMessage chat = chats.get(position);

            holder.idView = (TextView) convertView.findViewById(R.id.id);
            holder.receivedLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_recieved);
            holder.receivedMsg = (TextView) convertView.findViewById(R.id.msg_recieved);
            holder.receivedImage = (CircleImageView) convertView.findViewById(R.id.user_image_recieved);

            holder.sentLayout = (LinearLayout) convertView.findViewById(R.id.linearlayout_sent);
            holder.sentMsg = (TextView) convertView.findViewById(R.id.msg_sent);
            holder.sentImage = (CircleImageView) convertView.findViewById(R.id.user_image_sent);


            holder.idView.setText(chat.id);

            // Both bubble backgrounds are rebuilt on every bind, even though only one side is
            // visible; the corner radius of 40 is in pixels.
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(Color.parseColor("#0f5d82"));
            shape.setCornerRadius(40);
            holder.receivedMsg.setBackground(shape);


            GradientDrawable sentshape = new GradientDrawable();
            sentshape.setColor(ContextCompat.getColor(activity, R.color.yellow));
            sentshape.setCornerRadius(40);
            holder.sentMsg.setBackground(sentshape);

            try {
                // A message counts as sent when chat.sender equals the stored "msisdn" value. With
                // nothing stored, only an empty chat.sender matches.
                if (prefs.getString("msisdn", "").equals(chat.sender)) {
                    holder.receivedLayout.setVisibility(View.GONE);
                    holder.sentLayout.setVisibility(View.VISIBLE);
                    holder.sentMsg.setText(chat.text);
                    // When chat.color is not a color string it is logged and the border is left as
                    // it was; the rest of this block, including the click listeners, still runs.
                    setBorderColor(holder.sentImage, chat.color);
                    // The avatar URL is the stored base string with the user's number appended.
                    // The memory and network policies make Picasso skip its memory and disk
                    // caches, so the image is fetched again on each bind.
                    String imageBaseUrl = prefs.getString(AppConfig.ProfileImageKey, "");
                    Picasso.with(activity).load(imageBaseUrl + prefs.getString("msisdn", "")).resize(330, 330).centerCrop().rotate(0f, 200f, 100f).error(R.drawable.ppppp).placeholder(R.drawable.ppppp).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(holder.sentImage);

                } else {
                    holder.sentLayout.setVisibility(View.GONE);
                    holder.receivedLayout.setVisibility(View.VISIBLE);
                    holder.receivedMsg.setText(chat.text);
                    setBorderColor(holder.receivedImage, chat.color);
                    // Received avatars use the message's own imageUrl and go through the static
                    // loader and options held on MainActivity.
                    MainActivity.placeholderImageLoader.displayImage(chat.imageUrl, holder.receivedImage, MainActivity.placeholderImageOptions);
                }


                // Trace with 5 chats: after notifyDataSetChanged sets the flag, binding rows 0 to
                // 3 keeps it true, and row 4 takes this branch and clears it; any later bind of
                // rows 0 to 3 sets it again. For any position below getCount(), the ternary in the
                // else branch selects down_from_top_chatlist, so both branches start the same
                // animation.
                if (position == (getCount() - 1) && animateNext) {

                    lastAnimation = AnimationUtils.loadAnimation(activity, R.anim.down_from_top_chatlist);
                    convertView.startAnimation(lastAnimation);
                    animateNext = false;
                } else {
                    lastAnimation = AnimationUtils.loadAnimation(activity, position > getCount() - 1 ? R.anim.up_from_botton_chatlist : R.anim.down_from_top_chatlist);
                    convertView.startAnimation(lastAnimation);
                    animateNext = true;
                }


                // Listeners are attached again on every bind, so a recycled row reports its
                // current message. Both avatars pass chat.sender and chat.imageUrl, so a tap on
                // the user's own avatar reports the user's own sender value.
                holder.receivedImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Example: a tap at 5000 ms is accepted, one at 5600 ms is ignored, and
                        // one at 6100 ms is accepted again.
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        if (chat != null) {
                            listener.onResult(chat.sender, chat.imageUrl);
                        }

                    }

                });

                holder.sentImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        if (chat != null) {
                            listener.onResult(chat.sender, chat.imageUrl);
                        }

                    }

                });

            } catch (Exception e) {
                Log.v("Exception chat adapter", "" + e.getMessage());
            }


        } catch (Exception ex) {
            Log.v("SearchAdapter", String.valueOf(ex.getMessage()));
        }
        // Returned even after a failure, in whatever state binding had reached.
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Sets the last-row animation flag for the redraw that this call requests.
        animateNext = true;
    }

    /**
     * View references for one row, kept only for the length of a single getView call.
     */
    public class ChatHolder {
        TextView idView, sentMsg, receivedMsg;
        CircleImageView receivedImage, sentImage;
        LinearLayout receivedLayout, sentLayout;
    }
}

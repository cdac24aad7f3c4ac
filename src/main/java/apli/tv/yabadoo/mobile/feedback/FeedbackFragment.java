/*
 * Lets the user pick one of three ratings and type feedback, then sends both through
 * FeedbackTask2, passing itself as the listener whose onResponse handles the reply. The rating
 * field holds the choice as a string code: "0" for none, "1" dislike, "2" like, "3" awesome. The
 * radio listener, the submit handler and onResponse all share that field. A submit needs a network
 * connection and at least a rating or some text. A 200 reply shows a dialog whose OK button leaves
 * the screen, and other codes show error dialogs.
 */
package apli.tv.yabadoo.mobile.feedback;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;
import apli.tv.yabadoo.mobile.MainActivity;
import apli.tv.yabadoo.servercalls.FeedbackTask2;
import apli.tv.yabadoo.servercalls.ResponseListener;

public class FeedbackFragment extends Fragment implements ResponseListener {
    SharedPreferences prefs, prefsCopy;
    RadioGroup ratingGroup;
    RadioButton likeButton, awesomeButton, dislikeButton;
    EditText feedbackInput;
    Button submitButton;
    /**
     * rating starts at "0", the code for no choice, and goes back to it on each view creation and
     * after a successful send.
     */
    String feedbackText = "", unusedText = "", rating = "0";

    @SuppressLint("InflateParams")
    public void showSuccessDialog(Context c, String title, String subtitle) {
        final AlertDialog.Builder builderPurchase = new AlertDialog.Builder(c);

        View view = getActivity().getLayoutInflater().inflate(R.layout.showalertdialog_purchase_confirmation1, null);
        // Set above view in alert dialog.
        builderPurchase.setView(view);
        final android.app.AlertDialog dialog = builderPurchase.create();
        dialog.show();
        dialog.setCancelable(false);
        TextView titleText = (TextView) view.findViewById(R.id.icon_type_description);
        TextView subtitleText = (TextView) view.findViewById(R.id.name);

        Button dismiss = (Button) view.findViewById(R.id.cancel);
        // Only the OK button is used; the layout's cancel button is hidden.
        dismiss.setVisibility(View.GONE);
        Button ok = (Button) view.findViewById(R.id.confirmed);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
                dialog.dismiss();
            }
        });

        titleText.setText(title);
        subtitleText.setText(subtitle);
    }

    @SuppressLint("InflateParams")
    public void showInfoDialog(Context c, String title, String subtitle) {
        final AlertDialog.Builder builderPurchase = new AlertDialog.Builder(c);

        View view = getActivity().getLayoutInflater().inflate(R.layout.showalertdialog_purchase_confirmation1, null);
        // Set above view in alert dialog.
        builderPurchase.setView(view);
        final android.app.AlertDialog dialog = builderPurchase.create();
        dialog.show();
        TextView titleText = (TextView) view.findViewById(R.id.icon_type_description);
        TextView subtitleText = (TextView) view.findViewById(R.id.name);

        Button dismiss = (Button) view.findViewById(R.id.cancel);
        dismiss.setVisibility(View.GONE);
        Button ok = (Button) view.findViewById(R.id.confirmed);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        titleText.setText(title);
        subtitleText.setText(subtitle);
    }

    @Override
    public void onResponse(String requestName, int responseCode, String responseString) {
        // Replies for any other request name are ignored.
        if (requestName.equals(FeedbackTask2.requestName)) {
            try {
                // Status codes map to dialogs: 200 shows success, 401 a logout dialog, 500 and 400
                // the same server-issue message, and every other code the not-connected dialog.
                if (responseCode == 200) {
                    //Display info to user
                    showSuccessDialog(getActivity(), getResources().getString(R.string.feedback_title),
                            getResources().getString(R.string.feedback_subtitle));
                    // Clearing text and rating makes an immediate second tap hit the empty-form
                    // check; the radio button itself stays checked on screen.
                    feedbackInput.setText("");
                    rating = "0";
                } else if (responseCode == 401) {
                    AppDialogs.showLogoutDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
                } else if (responseCode == 500) {
                    AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else if (responseCode == 400) {
                    AppDialogs.showInfoMessageDialog(getActivity(), getResources().getString(R.string.server_issue),
                            getResources().getString(R.string.please_try_again_later));
                } else {
                    AppDialogs.showNotConnectedDialog(getActivity());
                }
            } catch (Exception e) {
                Log.v("Exception", e.getMessage());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        //Set up toolbar
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
        ((MainActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.feedback));
        ((MainActivity) getActivity()).setToolbarColor(R.color.ToolbarcolorPrimary);

        //get access to stored shared preference
        prefs = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        //get access to stored shared preference
        prefsCopy = getActivity().getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
        //fetching stored shared preference value
        String languageID = prefs.getString(AppConfig.LanguagesKey, "");
        // Reset on every view creation so a rating from an earlier view does not carry over.
        rating = "0";

        ratingGroup = (RadioGroup) rootView.findViewById(R.id.radioGroup);
        likeButton = (RadioButton) rootView.findViewById(R.id.like);
        awesomeButton = (RadioButton) rootView.findViewById(R.id.awsome);
        dislikeButton = (RadioButton) rootView.findViewById(R.id.dislike);
        feedbackInput = (EditText) rootView.findViewById(R.id.feedback_title);
        submitButton = (Button) rootView.findViewById(R.id.submit);

        ratingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case shows the selected drawable on the checked button and the plain one on
                // the other two, so exactly one of the three looks selected.
                switch (checkedId) {
                    case R.id.like:
                        likeButton.setBackgroundResource(R.drawable.like_selected);
                        awesomeButton.setBackgroundResource(R.drawable.awsome);
                        dislikeButton.setBackgroundResource(R.drawable.dislike);
                        rating = "2";
                        break;
                    case R.id.awsome:
                        likeButton.setBackgroundResource(R.drawable.like);
                        awesomeButton.setBackgroundResource(R.drawable.awsome_selected);
                        dislikeButton.setBackgroundResource(R.drawable.dislike);
                        rating = "3";
                        break;
                    case R.id.dislike:
                        likeButton.setBackgroundResource(R.drawable.like);
                        awesomeButton.setBackgroundResource(R.drawable.awsome);
                        dislikeButton.setBackgroundResource(R.drawable.dislike_selected);
                        rating = "1";
                        break;
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time and sent as is, so text made only of spaces counts
                // as filled.
                feedbackText = feedbackInput.getText().toString();
                // The network check comes first, so an offline user gets the no-internet dialog
                // even with an empty form.
                if(AppDialogs.isNetworkAvailable(getActivity())) {
                    // Only a form with neither text nor a rating is rejected; a rating with empty
                    // text, or text with rating "0", is sent.
                    if (feedbackText.equals("") && rating.equals("0")) {
                        //Display info to user
                        showInfoDialog(getActivity(), getResources().getString(R.string.uh_oh),
                                getResources().getString(R.string.fill_feilds));
                    } else {
                        //Execute network request
                        new FeedbackTask2(getActivity(), FeedbackFragment.this).execute(rating, feedbackText);
                    }
                }
                else {
                    AppDialogs.showNoInternetDialog(getActivity());
                }

            }
        });

        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }


    /**
     * Adds nothing to the lifecycle beyond the superclass, as onStart above also does.
     */
    @Override
    public void onStop() {
        super.onStop();

    }
}

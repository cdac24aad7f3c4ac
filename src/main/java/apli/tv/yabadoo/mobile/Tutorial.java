/*
 * Routes a user on launch: on the first run it stores a language code taken from the device
 * display language, then either starts the one-page tutorial (tutorial flag empty), registration
 * (flag set, no stored user) or the splash screen. When the tutorial returns RESULT_OK,
 * onActivityResult stores the flag and opens LanguageActivity, passing the referral extras along;
 * any other result just finishes. onResume finishes this screen whenever the flag is stored, which
 * also closes it after registration has been started. Both preference fields read the same file.
 */
package apli.tv.yabadoo.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import apli.tv.yabadoo.R;
import apli.tv.yabadoo.classes.AppConfig;
import apli.tv.yabadoo.classes.AppDialogs;

import java.util.ArrayList;
import java.util.Locale;

import za.co.riggaroo.materialhelptutorial.TutorialItem;
import za.co.riggaroo.materialhelptutorial.tutorial.MaterialTutorialActivity;

public class Tutorial extends AppCompatActivity {
 SharedPreferences appPrefs, userPrefs;
 String languageCode = "", displayLanguage="";
 String countryName ="";
 String operatorName ="";
 String firstTimeFlag = "";
 String tutorialFlag;
 Bundle intentExtras;
 private static final int TUTORIAL_REQUEST_CODE = 1234;
 private static final int SECOND_REQUEST_CODE = 1235;

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  appPrefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
  userPrefs = getSharedPreferences(AppConfig.PreferencesName, Context.MODE_PRIVATE);
  countryName = userPrefs.getString(AppConfig.CountryNameKey, "");
  operatorName = userPrefs.getString(AppConfig.OperatorNameKey, "");
  //Register Firebase Token with fields
  AppDialogs.registerFirebaseToken(this);

  setContentView(R.layout.tutorial);
  Log.v("Numb of entrance", "1");
  // getting the language code and display language
  languageCode = appPrefs.getString(AppConfig.LanguagesKey, "");
  // This name is in the default locale's own language, so a French device gives "français"; only
  // these exact strings are matched, and any other language falls back to "en".
  displayLanguage = Locale.getDefault().getDisplayLanguage();
  // languageCode keeps the value read above, so on the first run it stays empty in this method's
  // logs.
  if (languageCode.equals("")) {
   if (displayLanguage.equals("English")) {
    SharedPreferences.Editor editor = appPrefs.edit();
    editor.putString(AppConfig.LanguagesKey, "en");
    editor.apply();
   } else if (displayLanguage.equals("français")) {
    SharedPreferences.Editor editor = appPrefs.edit();
    editor.putString(AppConfig.LanguagesKey, "fr");
    editor.apply();
   } else if (displayLanguage.equals("português")) {
    SharedPreferences.Editor editor = appPrefs.edit();
    editor.putString(AppConfig.LanguagesKey, "pt");
    editor.apply();
   } else {
    SharedPreferences.Editor editor = appPrefs.edit();
    editor.putString(AppConfig.LanguagesKey, "en");
    editor.apply();
   }
  }

  // Empty until setTutorialFlag stores "1" after the tutorial is completed.
  tutorialFlag = userPrefs.getString(AppConfig.TutorialFlagKey,"");
  String checkPhoneNumb = userPrefs.getString("phonenumb","");
  String user = userPrefs.getString("user","");
  Log.v("Locale", ""+languageCode);
  // tutorial not yet completed: show it
  if (tutorialFlag.equals("")) {
   if (tutorialFlag.equals("")) {
    startTutorial();
   }
  } else {
   // tutorial already completed: go to registration if no user is stored
   if (user.equals("")) {
    // start registration
    Intent RegistrationIntent = new Intent(getBaseContext(), RegistrationActivity.class);
    // pass the referral code on through the bundle extras
    intentExtras = getIntent().getExtras();
    // The whole extras bundle is forwarded, not only the referral code, but only when that key is
    // present.
    if (intentExtras != null) {
     if (intentExtras.containsKey("referralCode")) {
      intentExtras.putString("referralCode", intentExtras.getString("referralCode"));
      RegistrationIntent.putExtras(intentExtras);
     }
    }
   if (getIntent().hasExtra("fromLogout_button")) {
     RegistrationIntent.putExtra("fromLogout_button", "fromLogout_button");
   }

    startActivity(RegistrationIntent);
    Log.v("2311111 eee", " " + languageCode);
   } else {
    // start login

    Intent intent = new Intent(getBaseContext(), SplashScreenActivity.class);
    startActivity(intent);
    finish();
    Log.v("2311111s eee", " " + languageCode);
   }
  }
 }

 @Override
 public void onBackPressed() {
  Log.v("onbackpressed", "1");
  super.onBackPressed();
 }


 public void startTutorial() {
  Intent i = new Intent(this, MaterialTutorialActivity.class);
  // Request code 1234 is what onActivityResult matches to detect that the tutorial has finished.
  i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  i.putParcelableArrayListExtra("tutorial_items", buildTutorialItems(this));
  startActivityForResult(i, TUTORIAL_REQUEST_CODE);
 }

 public void clearFirstTimeFlag() {
  SharedPreferences.Editor editor = userPrefs.edit();
  editor.remove("FirstTimeFlagYabadoo");
  editor.apply();
  // apply() updates the in-memory preferences at once, so this read already sees the removal.
  firstTimeFlag = userPrefs.getString("FirstTimeFlagYabadoo", "");
 }


 public void setFirstTimeFlag() {
  SharedPreferences.Editor editor = userPrefs.edit();
  editor.putString("FirstTimeFlagYabadoo", "1");
  editor.apply();
  firstTimeFlag = userPrefs.getString("FirstTimeFlagYabadoo", "");
 }


 public void setTutorialFlag() {
  SharedPreferences.Editor editor = userPrefs.edit();
  editor.putString(AppConfig.TutorialFlagKey, "1");
  editor.apply();
  tutorialFlag = userPrefs.getString(AppConfig.TutorialFlagKey, "");
 }

 /**
  * Builds a single tutorial page whose image is chosen by the same display-language match as the
  * language setup, with English as the default.
  */
 private ArrayList<TutorialItem> buildTutorialItems(Context context) {
  TutorialItem item;
  if (displayLanguage.equals("English")) {
   item = new TutorialItem(R.string.tutorial_popup_title, R.string.tutorial_popup_subtitle, R.color.ToolbarcolorPrimary, R.drawable.daysfreeen);
  } else if (displayLanguage.equals("français")) {
   item = new TutorialItem(R.string.tutorial_popup_title, R.string.tutorial_popup_subtitle, R.color.ToolbarcolorPrimary, R.drawable.daysfreefr);
  } else if (displayLanguage.equals("português")) {
   item = new TutorialItem(R.string.tutorial_popup_title, R.string.tutorial_popup_subtitle, R.color.ToolbarcolorPrimary, R.drawable.daysfreepor);
  } else {
   item = new TutorialItem(R.string.tutorial_popup_title, R.string.tutorial_popup_subtitle, R.color.ToolbarcolorPrimary, R.drawable.daysfreeen);
  }
  ArrayList<TutorialItem> items = new ArrayList<>();
  items.add(item);
  return items;
 }

 @Override
 protected void onResume() {
  super.onResume();
  Log.v("Numb\u00a0of\u00a0entrance", "2");
  // Once the flag is stored, returning to this screen (for example after registration was started)
  // closes it.
  if(!userPrefs.getString(AppConfig.TutorialFlagKey,"").equals("")){
   finish();
  }
 }

 @Override
 protected void onPause() {
  super.onPause();
  Log.v("Numb\u00a0of\u00a0entrance", "3");
 }

 @Override
 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  super.onActivityResult(requestCode, resultCode, data);
  // Backing out of the tutorial returns a result other than OK and finishes without setting the
  // flag, so the next launch shows the tutorial again.
  if ((resultCode == RESULT_OK) && requestCode == TUTORIAL_REQUEST_CODE) {
   setTutorialFlag();
   Intent intent = new Intent(Tutorial.this, LanguageActivity.class);
   intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
   // pass the referral code on through the bundle extras
   intentExtras = getIntent().getExtras();
   if (intentExtras != null) {
    if (intentExtras.containsKey("referralCode")) {
     intentExtras.putString("referralCode", intentExtras.getString("referralCode"));
     intent.putExtras(intentExtras);
    }
   }
   tutorialFlag = userPrefs.getString(AppConfig.TutorialFlagKey,"");
   startActivity(intent);

   finish();

   return;
  } else {
   Log.v("onn", "1");
   finish();
  }

 }
}

/*
 * Screen for creating a chef: the user types a name, flips among the avatar views, and taps the
 * doors button, which stores the name and the avatar index through DBHelper. The result starts as
 * RESULT_CANCELED and becomes RESULT_OK only after the insert succeeds, so the caller knows
 * whether a chef was added. A SQLiteConstraintException from the insert is logged to Flurry and
 * shown as a user-already-exists toast. The select-chef button goes to SelectChefActivity only
 * when at least one user is stored.
 */
package com.priridex.android.myplaychef;

import android.content.Intent;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.utils.controls.TouchFlipper;
import com.priridex.utils.font.Gothic;
import com.priridex.utils.screen.FullScreenActivity;
import com.flurry.android.FlurryAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class CreateChefActivity extends FullScreenActivity
{

   final int[] avatars = { R.id.chef_avatar1, R.id.chef_avatar2, R.id.chef_avatar3, R.id.chef_avatar4 };

   int current_avatar = 0;

   TouchFlipper flipper = null;

   private EditText chef_name;

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      // Set first so that leaving by back or by back_to_profiles reports that no chef was created.
      setResult(RESULT_CANCELED);
      setContentView(R.layout.create_chef);

      ((Button) findViewById(R.id.doors)).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v)
         {
            createUser();
         }
      });

      flipper = ((TouchFlipper) findViewById(R.id.flipper));

      ((Button) findViewById(R.id.chef_left_btn)).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v)
         {
            flipper.scrollNext();
         }
      });

      ((Button) findViewById(R.id.chef_right_btn)).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v)
         {
            flipper.scrollPrevious();
         }
      });

      ((Button) findViewById(R.id.select_chef)).setOnClickListener(new View.OnClickListener() {

         @Override
         public void onClick(View v)
         {
            back_to_profiles();
         }
      });

      chef_name = (EditText) findViewById(R.id.chef_name);
      chef_name.setTypeface(Gothic.getTypeface(this));
      chef_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
      chef_name.setBackgroundResource(R.drawable.background_chef_name);
      (findViewById(R.id.chef_left_btn)).bringToFront();
      (findViewById(R.id.chef_right_btn)).bringToFront();
   }

   /**
    * Creates a user from the entered name and the selected avatar.
    * 
    */
   void createUser()
   {
      try {
         String strName = chef_name.getText().toString();
         // The name is not trimmed, so a single space passes this check and is stored.
         if (strName.length() <= 0) {
            Toast.makeText(getBaseContext(), R.string.please_enter_name, Toast.LENGTH_SHORT).show();
         }
         else {
            int avatar_id = getSelectedAvatar();
            // If this throws, the Flurry event, setResult and finish below are skipped, and the
            // screen stays open with RESULT_CANCELED.
            DBHelper.get().createUser(strName, avatar_id);

            Map<String, String> flurryMap = new HashMap<String, String>();
            flurryMap.put("item_selected", "chef avatar selected: " + avatar_id);
            flurryMap.put("button_tapped", "new avatar saved: " + avatar_id);
            FlurryAgent.onEvent(Constants.FLURRY_NEW_VIEW, flurryMap);

            // The result is set before finish so that the caller receives RESULT_OK.
            setResult(RESULT_OK);
            finish();
         }
      }
      catch (SQLiteConstraintException e) {
         // The stack trace is written to a string because FlurryAgent.onError takes the trace as
         // text.
         final Writer sw = new StringWriter();
         e.printStackTrace(new PrintWriter(sw));
         String stacktrace = sw.toString();

         // Flurry: Log error
         FlurryAgent.onError(Constants.FLURRY_SQLITECONSTRAINTEXCEPTION, stacktrace,
                  Constants.FLURRY_SQLITECONSTRAINTEXCEPTION);
         Toast.makeText(getBaseContext(), R.string.user_already_exists, Toast.LENGTH_SHORT).show();
      }
   }

   private int getSelectedAvatar()
   {
      // Maps the id of the view the flipper is showing to an index from 0 to 3. For example,
      // chef_avatar3 gives 2. An id that matches no case falls to the default and gives 0.
      int avatar_id = 0;
      switch (flipper.getCurrentView().getId()) {
      case R.id.chef_avatar1:
         avatar_id = 0;
         break;
      case R.id.chef_avatar2:
         avatar_id = 1;
         break;
      case R.id.chef_avatar3:
         avatar_id = 2;
         break;
      case R.id.chef_avatar4:
         avatar_id = 3;
         break;
      default:
         break;
      }
      return avatar_id;
   }

   public void back_to_profiles()
   {
      // With no stored users there is no profile to pick, so the toast is shown and the screen
      // stays open.
      if (DBHelper.get().users().size() <= 0) {
         Toast.makeText(getBaseContext(), R.string.no_users, Toast.LENGTH_SHORT).show();
      }
      else {
         // Flurry: Tapped on create a chef back to profiles
         Map<String, String> flurryMap = new HashMap<String, String>();
         flurryMap.put("button_tapped", "create a chef back to profiles");
         FlurryAgent.onEvent(Constants.FLURRY_NEW_VIEW, flurryMap);

         // The finish that follows removes this screen from the back stack, so back from
         // SelectChefActivity does not return here.
         startActivity(new Intent(this, SelectChefActivity.class));
         finish();
      }
   }

   @Override
   protected void onBack()
   {
      // Finishing here keeps the RESULT_CANCELED set in onCreate.
      finish();
   }

   @Override
   protected boolean audio_supported()
   {
      return false;
   }

   // Flurry Hooks:
   @Override
   protected void onStart()
   {
      // Paired with onEndSession in onStop, so each visible period of the screen is one Flurry
      // session.
      FlurryAgent.onStartSession(this, Constants.FLURRY_API_KEY);
      super.onStart();
   }

   @Override
   protected void onStop()
   {
      FlurryAgent.onEndSession(this);
      super.onStop();
   }

   @Override
   protected void onResume()
   {
      FlurryAgent.onPageView();
      super.onResume();
   }

}

/*
 * Lets the user pick which chef profile is active: one avatar per stored user in a flipper, with
 * the shown chef's name beneath. initFlipper builds the avatars from DBHelper users, tags each
 * view with its User and shows the one stored as current_user. The arrow buttons change the
 * displayed child, and the scroll callbacks refresh the name from that child's tag. Confirming, or
 * pressing back, writes the shown user's id to current_user and finishes with RESULT_OK. Deleting
 * trashes the chef's creations and user row, then rebuilds, moving on to chef creation when no
 * users remain.
 */
package com.priridex.android.myplaychef;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priridex.android.myplaychef.creations.Creation;
import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.utils.controls.TouchFlipper;
import com.priridex.utils.font.Gothic;
import com.priridex.utils.screen.FullScreenActivity;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.obdarix.util.gui.AlertDialogs;

public class SelectChefActivity extends FullScreenActivity implements TouchFlipper.FlipperListener
{
	/**
	 * Holds the name of the user whose avatar is displayed; initFlipper and both scroll callbacks
	 * keep it in step with the flipper.
	 */
	private TextView chef_name;			
	Button left_button=null;
	Button right_button =null;
	Button delete_button    =null;
	Button create_button    =null;
	TouchFlipper flipper=null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_chef);

        Button doorsbtn = (Button)findViewById(R.id.doors);
        
        doorsbtn.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
				selectUser();
			}
		});
		flipper = (TouchFlipper)findViewById(R.id.flipper);
		left_button 	=	(Button)findViewById(R.id.chef_left_btn);
		right_button 	=	(Button)findViewById(R.id.chef_right_btn);
		delete_button    =(Button)findViewById(R.id.delete_chef);
		create_button    =(Button)findViewById(R.id.create_chef);
		delete_button.setBackgroundResource(R.drawable.btn_orange);
		create_button.setBackgroundResource(R.drawable.btn_orange);
		left_button.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				flipper.scrollNext();
			}
		});
		right_button.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				flipper.scrollPrevious();
			}
		});
		delete_button.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{
				delete_chef();					
			}
		});
		create_button.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View v)
			{			    
				Map<String, String> parameters = new HashMap<String, String>();
				parameters.put("button_tapped","choose a chef create a chef"); 
				FlurryAgent.onEvent("Open New View", parameters);				
				// Finishing after starting creation means this screen is not returned to;
				// initFlipper clicks this same button when no users exist.
				startActivity(new Intent(SelectChefActivity.this,CreateChefActivity.class));
				SelectChefActivity.this.finish();					
			}
		});
		
		chef_name = (TextView)findViewById(R.id.chef_name);
		chef_name.setTypeface(Gothic.getTypeface(this));
		chef_name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		chef_name.setBackgroundResource(R.drawable.background_chef_name);
		
		// Must run after chef_name and the buttons are bound, since initFlipper sets the name,
		// toggles the arrows and may click create_button.
		initFlipper();
		
    }

	protected void delete_chef()
	{
		AlertDialogs.createAlert(this, getString(R.string.warning), android.R.drawable.ic_dialog_alert , getString(R.string.delete_chef_prompt), 

				getString(R.string.yes), new DialogInterface.OnClickListener() 
		{
			 
	        public void onClick(DialogInterface dialog, int which) 
	        {
				Map<String, String> parameters= new HashMap<String,String>();
				parameters.put("button_tapped","choose a chef delete a chef"); 
				FlurryAgent.onEvent("User Creations", parameters);
				// The user id is read from the displayed view before initFlipper rebuilds the
				// views, and creations are trashed before the user row goes. With no chef left,
				// initFlipper runs the create path, as the create button does.
				int chef = getSelectedUser().id;
				delete_creations(chef);
				DBHelper.get().removeUser(chef);
				initFlipper();
	        	
	        }}, 		
	        getString(R.string.no), on_no, 
	        
	        on_cancel, true).show();
	}
	/**
	 * Trashes every creation of the given chef.
	 */
	private void delete_creations(int chef)
	{
		for(Integer creation_id:DBHelper.get().creations(chef))
		{
			Creation.trash(this, creation_id);
		}
	
	}
	/**
	 * Adds one avatar per user, in list order, and shows the stored current user. Falls back to
	 * the first user when none matches. With no user stored, chef creation opens instead, as the
	 * create button opens it.
	 */
	private void initFlipper()
	{
		// The selected_ values record the avatar whose user id matches the stored current_user;
		// the first_ values keep the first avatar as the fallback.
		View selected_view = null;
		DBHelper.User selected_user = null;
		
		DBHelper.User first_user = null;
		ImageView first_child = null;
		int selected_child=0;
		
		int index=0;
		
		List<DBHelper.User> users = DBHelper.get().users();	
		// The empty case returns before touching the flipper, so the code below always has at
		// least one user and a non-null first_user.
		if (users.isEmpty())
		{
			create_button.performClick();
			return;
		}
		// A rebuild after a delete starts from an empty flipper, so no deleted chef stays on it.
		flipper.removeAllViews();
		
		Map<String, String> parameters = new HashMap<String,String>();
		parameters.put("page_view","number of chef characters " + String.valueOf(users.size())); 
		FlurryAgent.onEvent("User Creations", parameters);
		
		for(DBHelper.User user: users)
		{
			ImageView avatar = new ImageView(getBaseContext());
			
	        BitmapFactory.Options options= new BitmapFactory.Options();

	        options.inInputShareable = false;
	        options.inPurgeable = true;
	        Bitmap image = BitmapFactory.decodeResource(this.getResources(), 
					getAvatarResourse(user.avatar), options);			

			avatar.setImageBitmap(image);
			flipper.addView(avatar);
						
			// current_user is read on every pass, defaulting to 0 when unset; a match records both
			// the view and its child index for setDisplayedChild.
			if (user.id == 
				DBHelper.get().getInt("current_user", 0))
			{
				selected_view 	= avatar;
				selected_user	= user;
				selected_child = index;	
			}
			// getSelectedUser casts this tag back, so every child added to the flipper must carry
			// its User.
			avatar.setTag(user);
			
			if ( first_child == null)
			{
				first_child = avatar;
				first_user = user;
			}
			index++;
		}
		
		// no stored current user among the chefs: fall back to the first one
		if ( selected_view == null )
		{
			selected_user = first_user;
			selected_child = 0;
			// Example: users with ids 4 and 7 and a stored current_user of 9 match nothing, so
			// child 0 is shown and current_user becomes 4.
			DBHelper.get().setInt("current_user", selected_user.id);
		}
		
		flipper.setDisplayedChild(selected_child);
		chef_name.setText(selected_user.name);
		flipper.setup(this);
		
		// The arrows show only for two or more avatars; bringToFront moves each to the top of its
		// parent's drawing order.
		if(users.size() > 1){
			
			left_button.setVisibility(View.VISIBLE);
			right_button.setVisibility(View.VISIBLE);
		   left_button.bringToFront();
		   right_button.bringToFront();
		}
		else{
			left_button.setVisibility(View.GONE);
			right_button.setVisibility(View.GONE);
		}
		
	   
		
	}
	
	/**
	 * Maps a stored avatar index to a drawable: 1, 2 and 3 give chef_char2 to chef_char4, and any
	 * other value, such as 0 or 5, keeps chef_char1.
	 */
	private int getAvatarResourse(int avatar)
	{
		int rv = R.drawable.chef_char1;

		switch(avatar)
		{
		case 1:
			rv = R.drawable.chef_char2;
			break;
		case 2:
			rv = R.drawable.chef_char3;
			break;
		case 3:
			rv = R.drawable.chef_char4;
			break;
		}
		return rv;
	
	}
	
	/**
	 * Saves the displayed chef as current_user and finishes with RESULT_OK, so the starting
	 * activity sees a confirmed choice.
	 */
	void selectUser()
	{
		Map<String, String> parameters = new HashMap<String,String>();
		parameters.put("button_tapped","choose a chef get cooking"); 
		FlurryAgent.onEvent("Open New View", parameters);
		DBHelper.get().setInt("current_user", getSelectedUser().id);
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	protected boolean audio_supported()
	{
		return false;
	}
	
	@Override
	protected void onBack()
	{
		selectUser();
	}

	
	/**
	 * Returns the User tag set in initFlipper on the child being shown; delete, confirm and both
	 * scroll callbacks rely on it.
	 */
	private DBHelper.User getSelectedUser()
	{
		return (DBHelper.User) flipper.getCurrentView().getTag();
	}
	
	public void onScrollPrevious()
	{
		chef_name.setText(getSelectedUser().name);		 
	}

	public void onScrollNext()
	{
		chef_name.setText(getSelectedUser().name);		
	}
	@Override
	protected void onStart()
	{	
		FlurryAgent.onStartSession(this,"YOUR_FLURRY_API_KEY");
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

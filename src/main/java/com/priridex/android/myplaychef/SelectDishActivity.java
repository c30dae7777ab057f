/*
 * Serves as the main menu: picks a dish and launches its cooking activity, or opens chef
 * selection, saved creations or the store. onCreate opens the user database and, with no chef,
 * starts chef creation for a result, finishing if it is not RESULT_OK. Each onResume reads
 * purchased and available recipe SKUs from PurchaseDatabase on a background thread. It then posts
 * to the main thread to merge them into the item sets and rebuild the extra recipe pages. onClick
 * routes every button, rebuilt pages included, by view id and by the displayed page's
 * RecipeViewObject.
 */
package com.priridex.android.myplaychef;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.priridex.android.myplaychef.creations.CreationsActivity;
import com.priridex.android.myplaychef.cupcake.CupcakeBowlActivity;
import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.android.myplaychef.pancake.PancakesBowlActivity;
import com.priridex.android.myplaychef.pasta.PastaBoilingActivity;
import com.priridex.android.myplaychef.sandwich.SandwichesActivity;
import com.priridex.utils.controls.AudioButton;
import com.priridex.utils.controls.TouchFlipper;
import com.priridex.utils.screen.FullScreenActivity;
import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.obdarix.util.gui.AlertDialogs;

public class SelectDishActivity extends FullScreenActivity implements View.OnClickListener
{

	/**
	 * Request codes for startActivityForResult; onActivityResult acts only on REQUEST_CODE_CHEF
	 * and passes the others to the superclass.
	 */
	private static final int REQUEST_CODE_CHEF 			= 100;
	protected static final int REQUEST_CODE_SANDWICHES 	= 101;		    
	protected static final int REQUEST_CODE_PANCAKES 	= 102;
	protected static final int REQUEST_CODE_PASTA 		= 103;
	protected static final int REQUEST_CODE_CUPCAKE 	= 104;
	
	private Button select_chef;
	private Button view_store;
	private Button view_creations;	
	private Button select_dish_sandwiches;
	private Button select_dish_pancakes;
	private Button select_dish_dinner;
	private Button select_dish_dessert;
	private TouchFlipper flipper;
	private ImageView screenIndicator;
	/**
	 * currentScreen is a 1-based page number kept in 1..TOTAL_NUMBER_OF_DISHES and shown as the
	 * level of screenIndicator.
	 */
	private int TOTAL_NUMBER_OF_DISHES = 5;	
	private int currentScreen = 1;
	private Button mNextBtn;
	private Button mPreviousBtn;
	private String packageName;
	private Resources resources;
	

	private PurchaseDatabase mPurchaseDatabase;
	/**
	 * These sets are only filled inside runnables posted to mHandler, so they change on the main
	 * thread; mCatalogItems gathers owned plus available SKUs and drives the rebuilt pages.
	 */
	private Set<String> mOwnedItems = new HashSet<String>();
	private Set<String> mCatalogItems = new HashSet<String>();
	private Set<String> mAvailCatalogItems = new HashSet<String>();
	private Handler mHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_dish);
		setResult(RESULT_OK);
		// DBHelper must be initialised before any DBHelper.get() call, including the users lookup
		// on the next line.
		DBHelper.init(this.getBaseContext());
		List<DBHelper.User> users = DBHelper.get().users();

		boolean needsToCreateChef= users==null||users.isEmpty();
		
		// Created on the main thread, so runnables posted to it from the loader thread run on the
		// UI thread.
		mHandler = new Handler();
		mPurchaseDatabase = new PurchaseDatabase(this);
		screenIndicator  = (ImageView)findViewById(R.id.next_screen);
		screenIndicator.setImageLevel(currentScreen);
		flipper = (TouchFlipper)findViewById(R.id.flipper);
		
		mPreviousBtn = (Button)findViewById(R.id.chef_left_btn);
		mPreviousBtn.setOnClickListener(this);
		
		mNextBtn = (Button)findViewById(R.id.chef_right_btn);
		mNextBtn.setOnClickListener(this);
		
		select_chef = (Button)findViewById(R.id.select_chef);
		select_chef.setOnClickListener(this);
		view_creations = (Button)findViewById(R.id.view_creations);
		view_creations.setOnClickListener(this);
		view_store = (Button)findViewById(R.id.view_store);
		view_store.setOnClickListener(this);
		
		select_dish_pancakes = (Button)findViewById(R.id.select_dish_pancakes);
		select_dish_pancakes.setOnClickListener(this);
		select_dish_dinner = (Button)findViewById(R.id.select_dish_dinner);
		select_dish_dinner.setOnClickListener(this);
		select_dish_dessert = (Button)findViewById(R.id.select_dish_dessert);
		select_dish_dessert.setOnClickListener(this);
		select_dish_sandwiches = (Button)findViewById(R.id.select_dish_sandwiches);
		select_dish_sandwiches.setOnClickListener(this);
		
	    if(needsToCreateChef)	    
	    	startActivityForResult(new Intent(this, CreateChefActivity.class), REQUEST_CODE_CHEF);
	    packageName = getPackageName();
	    resources = getApplicationContext().getResources();
	}
	
	public void onClick(View view)
	{
		Class<?> cls = null;		
		boolean returnResult = true;
		boolean moveToActivity = true;
		int returnResultValue =0;
		
		Map<String, String> parameters = new HashMap<String,String>();
		
		int clickedViewId = view.getId();
		// Added recipe pages carry a RecipeViewObject tag and use their drawable id as view id,
		// which is how the displayed page is matched to the clicked view.
		RecipeViewObject recipeViewObject = (RecipeViewObject)flipper.getCurrentView().getTag();
		// Clicking a recipe page whose SKU is not owned opens the store without expecting a
		// result.
		if (recipeViewObject != null && recipeViewObject.productViewId == clickedViewId && !mOwnedItems.contains(recipeViewObject.productSKU))
		{
			returnResult = false;
			// go to market place 
			parameters.put("button_tapped","main view view store"); 
			cls = MyPlayMarket.class;
		} else if (recipeViewObject != null && recipeViewObject.productViewId == clickedViewId) {
			parameters.put("button_tapped","main view selected " + recipeViewObject.productSKU); 
			try {
				// productRecipeActivity holds a fully qualified class name looked up at run time;
				// every purchased recipe is started with REQUEST_CODE_SANDWICHES.
				cls = Class.forName(recipeViewObject.productRecipeActivity);
				Log.d("MyTag","class found");
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
			returnResultValue = REQUEST_CODE_SANDWICHES;
		} else {
		switch(clickedViewId)
		{
		case R.id.chef_left_btn:
			// Page numbers wrap: stepping left from 1 gives 0, which becomes
			// TOTAL_NUMBER_OF_DISHES (5); stepping right from 5 gives 6, which becomes 1.
			currentScreen--;
			if (currentScreen < 1)
			{
				currentScreen = TOTAL_NUMBER_OF_DISHES;
			}
			screenIndicator.setImageLevel(currentScreen);
			flipper.scrollPrevious();
			moveToActivity = false;
			break;
		case R.id.chef_right_btn:
			currentScreen++;
			if (currentScreen > TOTAL_NUMBER_OF_DISHES)
			{
				currentScreen = 1;
			}
			screenIndicator.setImageLevel(currentScreen);
			flipper.scrollNext();
			moveToActivity = false;
			break;
		case R.id.select_chef:
			// returnResult false sends these screens through plain startActivity; the dish buttons
			// below keep it true and pass their request code.
			returnResult = false;
			cls = SelectChefActivity.class;
			parameters.put("button_tapped","main view select a chef"); 
			break;
		case R.id.view_creations:
			returnResult = false;
			cls = CreationsActivity.class;
			parameters.put("button_tapped","main view view creations"); 
			break;
		case R.id.view_store:
			returnResult = false;
			cls = MyPlayMarket.class;
			parameters.put("button_tapped","main view view store");  
			break;
		case R.id.select_dish_sandwiches:
			parameters.put("button_tapped","main view selected sandwiches"); 
			cls = SandwichesActivity.class;
			returnResultValue = REQUEST_CODE_SANDWICHES;

			break;
		case R.id.select_dish_pancakes:
			parameters.put("button_tapped","main view selected pancakes"); 
			cls = PancakesBowlActivity.class;
			returnResultValue = REQUEST_CODE_PANCAKES;

			break;
		case R.id.select_dish_dinner:
			parameters.put("button_tapped","main view selected pasta"); 
			cls = PastaBoilingActivity.class;
			returnResultValue = REQUEST_CODE_PASTA;

			break;
		case R.id.select_dish_dessert:
			parameters.put("button_tapped","main view selected cupcakes"); 
			cls = CupcakeBowlActivity.class;
			returnResultValue = REQUEST_CODE_CUPCAKE;			

			break;
		}
		}
		
		if (moveToActivity) {
			FlurryAgent.onEvent("Open New View", parameters);
			if(!returnResult)
				startActivity(new Intent(getBaseContext(), cls));		
			else
				startActivityForResult(new Intent(getBaseContext(), cls), returnResultValue);
		}
	}

	@Override
	protected void onBack()
	{
		// Back asks before leaving; yes finishes this activity, while no and cancel do nothing
		// further.
		AlertDialogs.createAlert(this, getString(R.string.exit), android.R.drawable.ic_dialog_alert , getString(R.string.exit_prompt), 

			getString(R.string.yes), on_done_yes, 		
			getString(R.string.no), on_done_no, on_done_cancel, true).show();	 
	}
	
	DialogInterface.OnClickListener on_done_yes = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			SelectDishActivity.this.finish();
		}
	};
	
	DialogInterface.OnClickListener on_done_no = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			
		}
	};
	
	DialogInterface.OnCancelListener on_done_cancel = new DialogInterface.OnCancelListener() {
		
		public void onCancel(DialogInterface dialog) {
			
		}
	}; 
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (REQUEST_CODE_CHEF == requestCode && RESULT_OK != resultCode )
			finish();
		else
			super.onActivityResult(requestCode, resultCode, data);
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
	protected void onResume() {
		// Runs before super.onResume, so each return to this screen reloads the purchase and
		// catalog rows.
		initializeMarketAndOwnedItems();
		FlurryAgent.onPageView();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mPurchaseDatabase.close();
		TapjoyConnect.getTapjoyConnectInstance(getApplicationContext()).finalize();
	}
	
	private void initializeMarketAndOwnedItems() {
		// Both loads run in this order on one thread, so the owned-items post is queued first; the
		// handler runs posts in order, filling mOwnedItems before initSelectDishUI reads it.
		new Thread(new Runnable() {

			public void run() {
				doInitializeOwnedItems();
				doInitializeMarketAvailItems();
			}
		}).start();
	}

	private void doInitializeMarketAvailItems() {
		Cursor c = mPurchaseDatabase.queryAllAvailableAdditionalRecipes();
		// A null cursor skips the post, so the recipe pages are not rebuilt on this pass.
		if (c == null) {
			return;
		}
		
		final Set<String> availCatalogItems = new HashSet<String>();
		try {
			// getColumnIndexOrThrow throws IllegalArgumentException if _id is absent; the finally
			// block still closes the cursor.
			int productIdCol = c.getColumnIndexOrThrow("_id");
			
			while (c.moveToNext()) {
				String productId = c.getString(productIdCol);
				availCatalogItems.add(productId);
			}
			
		} finally {
			c.close();
		}
		mHandler.post(new Runnable() {
			public void run() {
				// The sets are only added to, never cleared, so SKUs from earlier resumes stay
				// listed.
				mCatalogItems.addAll(availCatalogItems);
				mAvailCatalogItems.addAll(availCatalogItems);
				this.initSelectDishUI();
			}

			// rebuilds the recipe views after the first four built-in dishes
			private void initSelectDishUI() {
				inProgress = ProgressDialog.show(SelectDishActivity.this, "", "Please wait refreshing views", true, false);
				// Keeps the first four children and removes the rest. Example: seven children give
				// operChildCount 3, removing children 4 to 6 before the pages are added again.
				int childCount = flipper.getChildCount();
				int operChildCount = childCount-4;
				flipper.removeViews(4,operChildCount);
				// One page per SKU in HashSet order, so page order is not fixed; owned SKUs get
				// the avail_ drawable and the others the locked_ one.
				for (String productId:mCatalogItems) {
                	int viewId = 0;
					if (mOwnedItems.contains(productId)) {
                		// The SKU android.test.purchased borrows the pizza_001 images and the
                		// breakfastsandwiches_001 activity instead of names built from itself.
                		if (productId.equalsIgnoreCase("android.test.purchased")) {
                			viewId = resources.getIdentifier("drawable/avail_pizza_001", null, packageName);
                		} else {
                			viewId = resources.getIdentifier("drawable/avail_" + productId, null, packageName);
                		}
                	} 
                	else {
                		if (productId.equalsIgnoreCase("android.test.purchased")) {
            				viewId = resources.getIdentifier("drawable/locked_pizza_001", null, packageName);
            			} else {
            				viewId = resources.getIdentifier("drawable/locked_" + productId, null, packageName);
            			}
                	}
                	RecipeViewObject rvo = new RecipeViewObject();
                	rvo.productSKU=productId;
                	rvo.productViewId = viewId;
                	if (productId.equalsIgnoreCase("android.test.purchased")) {
            			rvo.productRecipeActivity = PurchaseDatabase.productToActivity.get("breakfastsandwiches_001");
            		} else {
            			rvo.productRecipeActivity = PurchaseDatabase.productToActivity.get(productId);
            		}

                	Bitmap bitmap = BitmapFactory.decodeResource(resources, viewId);
                	BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);

                	AudioButton recipe = new AudioButton(SelectDishActivity.this);
                	// The drawable id as view id lets onClick match this page to its
                	// RecipeViewObject.
                	recipe.setId(viewId);
                	recipe.setBackgroundDrawable(drawable);
                	recipe.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                	recipe.setTag(rvo);
                	recipe.setOnClickListener(SelectDishActivity.this);
                	
                	flipper.addView(recipe);
                }
				inProgress.dismiss();
			}
		});
	}

	
	/**
	 * Merges purchased SKUs into both mOwnedItems and mCatalogItems on the main thread, so owned
	 * recipes get a page even when absent from the available list.
	 */
	private void doInitializeOwnedItems() {
		Cursor c = mPurchaseDatabase.queryAllPurchasedItems();
		if (c == null) {
			return;
		}
		
		final Set<String> ownedItems = new HashSet<String>();
		try {
			int productIdCol = c.getColumnIndexOrThrow("_id");
			
			while (c.moveToNext()) {
				String productId = c.getString(productIdCol);
				ownedItems.add(productId);
			}
			
		} finally {
			c.close();
		}
		mHandler.post(new Runnable() {
			public void run() {
				mOwnedItems.addAll(ownedItems);
				mCatalogItems.addAll(mOwnedItems);
			}
		});
	}
	/**
	 * Tag on each added recipe page: the activity class name to launch, its SKU, and the drawable
	 * id reused as the page's view id.
	 */
	static class RecipeViewObject
	{
		String productRecipeActivity;
		String productSKU;
		int productViewId;
	}
	/**
	 * Progress dialog shown only while initSelectDishUI rebuilds the pages.
	 */
	ProgressDialog inProgress;
}

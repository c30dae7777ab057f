/*
 * Shows a swipeable catalog of extra recipes and lets the user buy one through in-app billing.
 * onCreate wires up the billing service, purchase observer and purchase database, then starts
 * initializeMarketAndOwnedItems. That reads owned and catalog rows on a background thread, posts
 * them to the UI thread through mHandler, and rebuilds the flipper with one image button per SKU.
 * The arrow buttons move the flipper and a wrapping screen counter; the buy button is enabled only
 * when the visible view's SKU is available and not owned. Billing callbacks on
 * InAppBillingPurchaseObserver post notifications that open NotificationDisplay and re-run the
 * initialization.
 */
package com.priridex.android.myplaychef;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.priridex.utils.controls.AudioButton;
import com.priridex.utils.controls.TouchFlipper;
import com.priridex.utils.screen.FullScreenActivity;
import com.flurry.android.FlurryAgent;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Market screen for browsing and buying additional recipes via in-app billing.
 */
public class MyPlayMarket extends FullScreenActivity implements View.OnClickListener {

	private static final String TAG = "MyPlayMarket";

	/**
	 * Upper bound the screen counter wraps at; it is a fixed 4, not the flipper's child count.
	 */
	private int TOTAL_NUMBER_OF_DISHES = 4;
	/**
	 * One-based position shown by the screen indicator, kept in the range 1 to
	 * TOTAL_NUMBER_OF_DISHES.
	 */
	private int currentScreen=1;

	/**
	 * SKUs read from the purchased-items table; filled only inside runnables posted to the UI
	 * thread.
	 */
	private Set<String> mOwnedItems = new HashSet<String>();
	/**
	 * Every catalog SKU in flipper order; the linked set keeps insertion order, so available SKUs
	 * are added first and come first.
	 */
	private Set<String> mCatalogItems = new LinkedHashSet<String>();
	/**
	 * Catalog SKUs whose stored state is AVAILABLE; only these can enable the buy button.
	 */
	private Set<String> mAvailCatalogItems = new LinkedHashSet<String>();

	// The developer payload to uniquely identify an in-app purchase
	private String mPayloadContents = null;

	/**
	 * Preference flag that stops restoreDatabase from asking for a restore again once one has
	 * succeeded.
	 */
	private static final String DB_INITIALIZED = "inapp_db_initialized";
	private static final int DIALOG_CANNOT_CONNECT_ID = 1;
	private static final int DIALOG_BILLING_NOT_SUPPORTED_ID = 2;
	private static final String INPP_PREFERENCES = "in_app_shared_preferences";

	// The notifications manager that allows us to display user notifications
	private NotificationManager mNotificationManager;
	private InAppBillingPurchaseObserver mPurchaseObserver;
	private BillingService mBillingService;
	private PurchaseDatabase mPurchaseDatabase;
	private Handler mHandler;

	private String packageName;
	private Resources resources;
    private TouchFlipper flipper;
	
	private ImageView screenIndicator;
	
	private Button mBackBtn;
	private Button mNextBtn;
	private Button mPreviousBtn;
	private Button buy_recipe;	
	
	/**
	 * Shown while the flipper views are torn down and rebuilt, and dismissed at the end of the
	 * same runnable.
	 */
	ProgressDialog inProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.myplay_market);

		// Created on the main thread, so runnables posted from the loader thread run on the UI
		// thread.
		mHandler = new Handler();
		mPurchaseObserver = new InAppBillingPurchaseObserver(mHandler);
		mBillingService = new BillingService();
		mBillingService.setContext(this);
		mPurchaseDatabase = new PurchaseDatabase(this);
		
		/* next screen indicator */
		screenIndicator = (ImageView)this.findViewById(R.id.next_screen);
		// The image level picks the indicator frame, so it must track currentScreen.
		screenIndicator.setImageLevel(currentScreen);
		
        /* back button */
        mBackBtn = (Button) findViewById(R.id.back);
        mBackBtn.setOnClickListener(this);
        
		flipper = (TouchFlipper) findViewById(R.id.flipper);

        /* for next / previous recipe */
        mPreviousBtn = (Button) findViewById(R.id.market_left_btn);
        mPreviousBtn.setOnClickListener(this);
        
        mNextBtn = (Button) findViewById(R.id.market_right_btn);
        mNextBtn.setOnClickListener(this);
        
        /* for buying recipe */
        buy_recipe = (Button) findViewById(R.id.buy_recipe);
        buy_recipe.setOnClickListener(this);
        // The buy button starts dimmed (alpha 124) and disabled until the rebuilt catalog shows a
        // buyable SKU; 255 is the enabled look.
        buy_recipe.getBackground().setAlpha(124);
        buy_recipe.setEnabled(false);
		
		packageName = getPackageName();
		resources  = getApplicationContext().getResources();
		
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Registered before the support check so billing responses can reach the observer; onStart
		// registers it again.
		ResponseHandler.register(mPurchaseObserver);
		// Check if billing is supported.
		if (!mBillingService.checkBillingSupported()) {
			showDialog(DIALOG_CANNOT_CONNECT_ID);
		}
		
		this.initializeMarketAndOwnedItems();
	}
	
	@Override
	protected void onStart() {
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		ResponseHandler.register(mPurchaseObserver);
        super.onStart();
    }
	
    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
        // Pairs with the register call in onStart, so the observer is detached while the activity
        // is stopped.
        ResponseHandler.unregister(mPurchaseObserver);
    }     
	
    @Override
    protected void onResume() {
        FlurryAgent.onPageView();
        super.onResume();
    }  
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the database and the billing service binding once the activity is gone.
		mPurchaseDatabase.close();
		mBillingService.unbind();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Unknown ids fall through and return null.
		switch (id) {
		case DIALOG_CANNOT_CONNECT_ID:
			dialog = createDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;
		case DIALOG_BILLING_NOT_SUPPORTED_ID:
			dialog = createDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;
		}
		return dialog;
	}


	@Override
	public void onClick(View v) {
		
        switch (v.getId()) {
        case R.id.market_left_btn:
        	// Wraps left past the first screen: 1 - 1 = 0 < 1, so the counter becomes 4.
        	currentScreen--;
        	if (currentScreen < 1) {
        		currentScreen = TOTAL_NUMBER_OF_DISHES;
        	}
        	screenIndicator.setImageLevel(currentScreen);
        	flipper.scrollPrevious();
			// After scrolling, the new current view's tag gives its SKU. The buy button is enabled
			// only for an available, unowned SKU; owned or unavailable SKUs dim it.
			RecipeViewObject tag=(RecipeViewObject)flipper.getCurrentView().getTag();
			if (mAvailCatalogItems.contains(tag.productSKU)) {
				if (mOwnedItems.contains(tag.productSKU)) {
					buy_recipe.getBackground().setAlpha(124);
					buy_recipe.setEnabled(false);
				}
				else {
					buy_recipe.getBackground().setAlpha(255);
					buy_recipe.setEnabled(true);
				}
			}
			else {
				buy_recipe.getBackground().setAlpha(124);
				buy_recipe.setEnabled(false);
			}
            break;
        case R.id.market_right_btn:
        	// Wraps right past the last screen: 4 + 1 = 5 > 4, so the counter becomes 1.
        	currentScreen++;
        	if (currentScreen > TOTAL_NUMBER_OF_DISHES) {
        		currentScreen = 1;
        	}
        	screenIndicator.setImageLevel(currentScreen);
        	flipper.scrollNext();
        	RecipeViewObject tagView=(RecipeViewObject)flipper.getCurrentView().getTag();
        	if (mAvailCatalogItems.contains(tagView.productSKU)) {
        		if (mOwnedItems.contains(tagView.productSKU)) {
        			buy_recipe.getBackground().setAlpha(124);
        			buy_recipe.setEnabled(false);
        		}
        		else {
        			buy_recipe.getBackground().setAlpha(255);
        			buy_recipe.setEnabled(true);
        		}
        	}
			else {
				buy_recipe.getBackground().setAlpha(124);
				buy_recipe.setEnabled(false);
			}
            break;
        case R.id.buy_recipe: 
        	buyRecipe();
            break;
        case R.id.back: 
            finish();
            break;
        }  		
	}

	private void logProductActivity(String product, String activity) {
	}

	/*
	 * Creates a warning dialog with a "learn more" link to the help page.
	 */
	private Dialog createDialog(int titleId, int messageId) {
		// The help link is localised first, so "learn more" opens the page for the device's
		// language and country.
		String helpUrl = replaceLanguageAndRegion(getString(R.string.help_url));
		final Uri helpUri = Uri.parse(helpUrl);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(R.string.learn_more,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										helpUri);
								startActivity(intent);
							}
						});
		return builder.create();
	}

	/*
	 * Replaces the language and/or country of the device into the given URL.
	 */
	private String replaceLanguageAndRegion(String str) {
		// Placeholders are swapped only when present. For a default locale of en_US, "%lang%"
		// becomes "en" and "%region%" becomes "us".
		if (str.contains("%lang%") || str.contains("%region%")) {
			// Substitute language and or region if present in string
			Locale locale = Locale.getDefault();
			str = str.replace("%lang%", locale.getLanguage().toLowerCase());
			str = str.replace("%region%", locale.getCountry().toLowerCase());
		}
		return str;
	}

	private void buyRecipe() {
		// The SKU comes from the visible view's tag. A purchase is requested only if the SKU is
		// not owned and is in the available set; if requestPurchase returns false, the
		// not-supported dialog appears.
		RecipeViewObject tag=(RecipeViewObject)flipper.getCurrentView().getTag();
		String productSKU = tag.productSKU;
        
		if (!mOwnedItems.contains(productSKU)) {
			if (mAvailCatalogItems.contains(productSKU)) {
				if (!mBillingService.requestPurchase(productSKU,
						mPayloadContents)) {
					showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
				}
			}
		}
		Toast.makeText(this, "Thank you for purchasing our " + tag.productSKU + " recipe! ",
				Toast.LENGTH_LONG).show();
	}

	private void initializeMarketAndOwnedItems() {

		// Runs off the UI thread because both loaders query the database. Owned items are loaded
		// and posted first; the handler runs posts in order, so mOwnedItems is filled before the
		// flipper is rebuilt.
		new Thread(new Runnable() {
			public void run() {
				doInitializeOwnedItems();
				doInitializeMarketItems();
			}
		}).start();		
	}

	private void doInitializeMarketItems() {
		// A null cursor posts nothing, leaving the current flipper views and sets unchanged.
		Cursor c = mPurchaseDatabase.queryAllAdditionalRecipes();

		if (c != null) {
			final Set<String> catalogSet = new HashSet<String>();
			final Set<String> availCatalogSet = new HashSet<String>();
			final Set<String> pendingCatalogSet = new HashSet<String>();
			try {
				// State is compared with MarketRecipeState ordinals. Rows that are neither
				// AVAILABLE nor PENDING are only in catalogSet and later get "soon" artwork.
				int columnID = c.getColumnIndexOrThrow("_id");
				while (c.moveToNext()) {
					String data=c.getString(columnID);
					
					catalogSet.add(data);
					
					if (Consts.MarketRecipeState.AVAILABLE.ordinal() == c.getInt(c.getColumnIndexOrThrow("state"))) {
						availCatalogSet.add(data);
					}
					else if (Consts.MarketRecipeState.PENDING.ordinal() == c.getInt(c.getColumnIndexOrThrow("state"))) {
						pendingCatalogSet.add(data);
					}
				}
			}
			finally {
				// Closed in finally, so a missing column that throws still releases the cursor.
				c.close();
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Available SKUs go in before the rest, so they lead the iteration; re-adding
					// an existing SKU keeps its place, and repeat runs add no duplicates.
					mCatalogItems.addAll(availCatalogSet);
					mCatalogItems.addAll(catalogSet);
					mAvailCatalogItems.addAll(availCatalogSet);
					int resource;
					// Makes the buy button follow only the first SKU iterated, which is the first
					// child added to the flipper.
					boolean initBuyBtn=false;
					
		        	inProgress = ProgressDialog.show(MyPlayMarket.this, "",
		        			"Please wait refreshing views", true, false);
		        	// Every run drops all children and recreates them from the current sets.
		        	flipper.removeAllViews();
					for (String data: mCatalogItems) {
						if (mAvailCatalogItems.contains(data)) {
							if (mOwnedItems.contains(data)) {
								// The drawable name is a state prefix plus the SKU. For example,
								// an owned "pizza_001" resolves "drawable/purchased_pizza_001".
								// The test product maps to fixed pizza artwork.
								if (data.equalsIgnoreCase("android.test.purchased")) {
									// The test product uses the pizza artwork.
									resource = resources.getIdentifier("drawable/purchased_pizza_001", null, packageName);
								}
								else {
									resource = resources.getIdentifier("drawable/purchased_"+data, null, packageName);
								}
								if (!initBuyBtn) {
									buy_recipe.getBackground().setAlpha(124);
						        	buy_recipe.setEnabled(false);
						        	initBuyBtn=true;
								}
							}
							else {
								if (data.equalsIgnoreCase("android.test.purchased")) {
									// The test product uses the pizza artwork.
									resource = resources.getIdentifier("drawable/avail_pizza_001", null, packageName);									
								}
								else {
									resource = resources.getIdentifier("drawable/avail_"+data, null, packageName);
								}
								if (!initBuyBtn) {
									buy_recipe.getBackground().setAlpha(255);
						        	buy_recipe.setEnabled(true);	
						        	initBuyBtn=true;
								}
							}
						}
						
						else if (pendingCatalogSet.contains(data)) {
							if (data.equalsIgnoreCase("android.test.purchased")) {
								// The test product uses the pizza artwork.
								resource = resources.getIdentifier("drawable/avail_pizza_001", null, packageName);
							}
							else {
								resource = resources.getIdentifier("drawable/avail_"+data, null, packageName);
							}
							if (!initBuyBtn) {
								buy_recipe.getBackground().setAlpha(124);
								buy_recipe.setEnabled(false);
								initBuyBtn=true;
							}
						}
						else {
							if (data.equalsIgnoreCase("android.test.purchased")) {
								// The test product uses the pizza artwork.
								resource = resources.getIdentifier("drawable/soon_pizza_001", null, packageName);
							}
							else {
								resource = resources.getIdentifier("drawable/soon_"+data, null, packageName);									
							}
							if (!initBuyBtn) {
								buy_recipe.getBackground().setAlpha(124);
								buy_recipe.setEnabled(false);
								initBuyBtn=true;
							}
						}
						
						// The tag carries the SKU that onClick and buyRecipe read back from the
						// current view.
						RecipeViewObject object = new RecipeViewObject();
						object.productSKU=data;
						object.productViewId=resource;
						
				        Bitmap bm = BitmapFactory.decodeResource(resources, resource);
				        BitmapDrawable bmd = new BitmapDrawable(resources, bm); 								
						AudioButton newView=new AudioButton(MyPlayMarket.this);
						// The view id is the drawable resource id, so it is unique per artwork
						// rather than per SKU.
						newView.setId(resource);
						newView.setBackgroundDrawable(bmd);
						newView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						
						newView.setTag(object);
						flipper.addView(newView);
					}
		        	 inProgress.dismiss();
				}
			});
		}
	}

	private void doInitializeOwnedItems() {
		// Owned SKUs come from the _id column of the purchased-items query; a null cursor leaves
		// mOwnedItems as it is.
		Cursor owned_items_cursor = mPurchaseDatabase.queryAllPurchasedItems();
		if (owned_items_cursor != null) {
			final Set<String> ownedItems = new HashSet<String>();

			try {
				int columnID = owned_items_cursor.getColumnIndexOrThrow("_id");
				while (owned_items_cursor.moveToNext()) {
					String data=owned_items_cursor.getString(columnID);
					ownedItems.add(data);
				}
			}
			finally {
				owned_items_cursor.close();
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Merged on the UI thread and never cleared, so the owned set only grows
					// across refreshes.
					mOwnedItems.addAll(ownedItems);
				}
			});
		}
	}

	/*
	 * Do an initial {@link BillingService#restoreTransactions()} to recover any
	 * previous transactions if the database has not been initialized yet.
	 */
	private void restoreDatabase() {
		// The restore runs on each supported check until onRestoreTransactionsResponse records
		// RESULT_OK under DB_INITIALIZED.
		SharedPreferences prefs = getSharedPreferences(INPP_PREFERENCES,
				Context.MODE_PRIVATE);
		boolean initialized = prefs.getBoolean(DB_INITIALIZED, false);
		if (!initialized) {
			mBillingService.restoreTransactions();
			Toast.makeText(this, R.string.restoring_transactions,
					Toast.LENGTH_LONG).show();
		}
	}

	private PendingIntent makePendingPurchaseIntent(String productId,
			String statusUpdate) {
		// With a fixed request code of 0 and FLAG_UPDATE_CURRENT, one PendingIntent is reused, and
		// its extras are replaced by the latest product and status.
		return PendingIntent.getActivity(this, 0, new Intent(this,
				NotificationDisplay.class).setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("productId",
				productId).putExtra("status", statusUpdate),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}

	/**
	 * A {@link PurchaseObserver} that updates the market screen and shows
	 * notifications for in-app billing events.
	 */
	private class InAppBillingPurchaseObserver extends PurchaseObserver {
		public InAppBillingPurchaseObserver(Handler handler) {
			super(MyPlayMarket.this, handler);
		}

		@Override
		public void onBillingSupported(boolean supported) {
			// Supported billing triggers the one-time restore; unsupported billing hides the buy
			// button and explains why.
			if (supported) {
				restoreDatabase();
			} else {
				buy_recipe.setVisibility(View.GONE);
				showDialog(DIALOG_BILLING_NOT_SUPPORTED_ID);
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
	        // The developer payload is appended to the logged state only when it is present.
	        if (developerPayload == null) {
	        	logProductActivity(itemId, purchaseState.toString());
	        } else {
	        	logProductActivity(itemId, purchaseState + "\n\t" + developerPayload);
	        }
			
			Notification notification = new Notification(
					R.drawable.notification_icon, "In-App Purchase Status",
					System.currentTimeMillis());
			notification.setLatestEventInfo(MyPlayMarket.this,
					"MyPlay Chef", "In-App Purchase Status:"
							+ purchaseState.toString(),
					makePendingPurchaseIntent(itemId, purchaseState.toString()));
			// The notification id is fixed, so each status replaces the previous one;
			// NotificationDisplay cancels the same id.
			mNotificationManager.notify(R.layout.myplay_market,
					notification);

			// Reloads the sets and the flipper so the changed purchase state appears in the
			// artwork and buy button.
			initializeMarketAndOwnedItems();
		}

		@Override
		public void onRequestPurchaseResponse(
				BillingService.RequestPurchase request,
				Consts.ResponseCode responseCode) {
			// Only RESULT_OK posts the pending notification and refreshes; cancels and other codes
			// are just logged.
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				Notification notification = new Notification(
						R.drawable.notification_icon,
						"In-App Purchase Pending",
						System.currentTimeMillis());
				notification.setLatestEventInfo(MyPlayMarket.this,
						"MyPlay Chef", "In-App Purchase Pending",
						makePendingPurchaseIntent(
								request.mProductId, 
								"pending"));
				mNotificationManager.notify(
						R.layout.myplay_market,
						notification);
				
				initializeMarketAndOwnedItems();
				
	            logProductActivity(request.mProductId, "sending purchase request");				
			} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
				 // The user canceled the purchase.
	            logProductActivity(request.mProductId, "dismissed purchase dialog");
			} else {
				// Log any other error codes.
				logProductActivity(request.mProductId, "request purchase returned " + responseCode);
			}
		}

		@Override
		public void onRestoreTransactionsResponse(
				BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode) {
			if (responseCode == Consts.ResponseCode.RESULT_OK) {
				// Update the shared preferences so that we don't perform
				// a RestoreTransactions again.
				SharedPreferences prefs = getSharedPreferences(
						INPP_PREFERENCES, Context.MODE_PRIVATE);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(DB_INITIALIZED, true);
				// commit writes synchronously, so the flag is stored before the callback returns.
				edit.commit();
			}
		}
	}
	
	/**
	 * View tag pairing a flipper child with its SKU and the drawable id used for its artwork.
	 */
	static class RecipeViewObject {
		String productSKU;
		int productViewId;
	}	
}

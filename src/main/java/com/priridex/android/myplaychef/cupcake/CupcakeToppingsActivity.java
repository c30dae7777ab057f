/*
 * Builds the final cupcake decorating screen. onCreate registers five ingredient panels (foils,
 * frosting, decorations, sprinkles, toppers), and each selection comes back through
 * onAnimatorDone, keyed by its resource id. Foil, icing and topper choices swap the image shown in
 * the foil view, the tap area and the topper view. Decoration and sprinkle ids skip the switch and
 * go straight to the superclass. Choosing an icing is the step that enables the done control and
 * changes which top menu items are visible. should_rotate, get_toppings_bitmap_id and
 * render_creation return cupcake-specific values, and the lifecycle overrides wrap the base
 * lifecycle with Flurry session calls.
 */
package com.priridex.android.myplaychef.cupcake;

import android.os.Bundle;
import android.widget.ImageView;

import com.priridex.android.myplaychef.Ingredient;
import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.SelectAnimator;
import com.priridex.android.myplaychef.animators.TapAnimator;
import com.priridex.android.myplaychef.creations.Creation;
import com.flurry.android.FlurryAgent;

public class CupcakeToppingsActivity extends CupcakeBaseActivity{

	/**
	 * Set in onCreate and used by both set_foil and set_icing, so it must be assigned before any
	 * selection callback can run.
	 */
	ImageView foil;
	
    /**
     * Registers the panels in a fixed order: foils, frosting, decorations, sprinkles, toppers.
     * Foil, icing and topper entries use SelectAnimator. Decoration and sprinkle entries use
     * TapAnimator, which is given the same drawable as the ingredient's final drawable.
     */
    public void onCreate(Bundle savedInstanceState) {
    	// The layout is supplied here, so the findViewById calls below only find their views after
    	// this line.
    	super.onCreate(savedInstanceState, R.layout.cupcake_final);
    	
    	// The done control stays disabled until set_icing runs, so a cupcake cannot be finished
    	// without an icing.
    	enable_done(false);

		foil = (ImageView)findViewById(R.id.foil);

		/**
		 * Foil activation => Right menu and left menu out
		 */
		show_top_menu_item(0);
		// Before an icing is chosen only items 0 and 1 are visible; set_icing later hides item 1
		// and shows items 2 to 4.
		show_top_menu_item(1);
		hide_top_menu_item(2);
		hide_top_menu_item(3);
		hide_top_menu_item(4);
		    	
    	/**
    	 * Create foil panel
    	 */
		add_menu_ingredients(R.layout.cupcake_foils, R.id.foils, R.string.foils, new Ingredient[] {
				/**
				 * Chocolate foil
				 */
				new Ingredient(R.id.foils_chocolate, R.string.chocolate, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_foil_chocolate),
				/**
				 * Blue foil
				 */
				new Ingredient(R.id.foils_blue, R.string.blue, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_foil_blue),
				/**
				 * Green foil
				 */
				new Ingredient(R.id.foils_green, R.string.green, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_foil_green),
				/**
				 * Orange foil
				 */
				new Ingredient(R.id.foils_orange, R.string.orange, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_foil_orange),
				/**
				 * Pink foil
				 */
				new Ingredient(R.id.foils_pink, R.string.pink, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_foil_pink),
				/**
				 * Purple foil
				 */
				new Ingredient(R.id.foils_purple, R.string.purple, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_foil_purple),
				/**
				 * Red foil
				 */
				new Ingredient(R.id.foils_red, R.string.red, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_foil_red),
				/**
				 * Silver foil
				 */
				new Ingredient(R.id.foils_silver, R.string.silver, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_foil_silver),
				/**
				 * White foil
				 */
				new Ingredient(R.id.foils_white, R.string.white, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_foil_white),
				/**
				 * Yellow foil
				 */
				new Ingredient(R.id.foils_yellow, R.string.yellow, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_foil_yellow),
				});
		
    	/**
    	 * Create icing panel
    	 */
		add_menu_ingredients(R.layout.cupcake_frosting, R.id.frosting, R.string.frosting, new Ingredient[] {
				/**
				 * Chocolate icing
				 */
				new Ingredient(R.id.icing_chocolate, R.string.chocolate, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_icing_chocolate),
				/**
				 * Blue icing
				 */
				new Ingredient(R.id.icing_blue, R.string.blue, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_icing_blue),
				/**
				 * Green icing
				 */
				new Ingredient(R.id.icing_green, R.string.green, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_icing_green),
				/**
				 * Orange icing
				 */
				new Ingredient(R.id.icing_orange, R.string.orange, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_icing_orange),
				/**
				 * Pink icing
				 */
				new Ingredient(R.id.icing_pink, R.string.pink, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_icing_pink),
				/**
				 * Purple icing
				 */
				new Ingredient(R.id.icing_purple, R.string.purple, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_icing_purple),
				/**
				 * Vanilla icing
				 */
				new Ingredient(R.id.icing_vanilla, R.string.vanilla, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_icing_vanilla),
				/**
				 * Red icing
				 */
				new Ingredient(R.id.icing_red, R.string.red, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_icing_red),
				/**
				 * White icing
				 */
				new Ingredient(R.id.icing_white, R.string.white, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_icing_white),
				/**
				 * Yellow icing
				 */
				new Ingredient(R.id.icing_yellow, R.string.yellow, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_icing_yellow),
				});

		    	
    	/**
    	 * Create decorations panel
    	 */
		add_menu_ingredients(R.layout.cupcake_decorations, R.id.decorations, R.string.decorations, new Ingredient[] {
				/**
				 * Chocolate decorations
				 */
				new Ingredient(R.id.decorations_chocolate, R.string.chocolate, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_decorations_chocolate), R.drawable.final_decorations_chocolate),
				/**
				 * Blue decorations
				 */
				new Ingredient(R.id.decorations_blue, R.string.blue, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_decorations_blue), R.drawable.final_decorations_blue),
				/**
				 * Green decorations
				 */
				new Ingredient(R.id.decorations_green, R.string.green, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_decorations_green), R.drawable.final_decorations_green),
				/**
				 * Orange decorations
				 */
				new Ingredient(R.id.decorations_orange, R.string.orange, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_decorations_orange), R.drawable.final_decorations_orange),
				/**
				 * Pink decorations
				 */
				new Ingredient(R.id.decorations_pink, R.string.pink, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_decorations_pink), R.drawable.final_decorations_pink),
				/**
				 * Purple decorations
				 */
				new Ingredient(R.id.decorations_purple, R.string.purple, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_decorations_purple), R.drawable.final_decorations_purple),
				/**
				 * Lime decorations
				 */
				new Ingredient(R.id.decorations_lime, R.string.lime, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_decorations_lime), R.drawable.final_decorations_lime),
				/**
				 * Red decorations
				 */
				new Ingredient(R.id.decorations_red, R.string.red, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_decorations_red), R.drawable.final_decorations_red),
				/**
				 * White decorations
				 */
				new Ingredient(R.id.decorations_white, R.string.white, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_decorations_white), R.drawable.final_decorations_white),
				/**
				 * Yellow decorations
				 */
				new Ingredient(R.id.decorations_yellow, R.string.yellow, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_decorations_yellow), R.drawable.final_decorations_yellow),
				});


		    	
    	/**
    	 * Create sprinkles panel
    	 */
		add_menu_ingredients(R.layout.cupcake_sprinkles, R.id.sprinkles, R.string.sprinkles, new Ingredient[] {
				/**
				 * Chocolate sprinkles
				 */
				new Ingredient(R.id.sprinkles_chocolate, R.string.chocolate, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_sprinkle_chocolate), R.drawable.final_sprinkle_chocolate),
				/**
				 * Blue sprinkles
				 */
				new Ingredient(R.id.sprinkles_blue, R.string.blue, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_sprinkle_blue), R.drawable.final_sprinkle_blue),
				/**
				 * Green sprinkles
				 */
				new Ingredient(R.id.sprinkles_green, R.string.green, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_sprinkle_green), R.drawable.final_sprinkle_green),
				/**
				 * Orange sprinkles
				 */
				new Ingredient(R.id.sprinkles_orange, R.string.orange, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_sprinkle_orange), R.drawable.final_sprinkle_orange),
				/**
				 * Pink sprinkles
				 */
				new Ingredient(R.id.sprinkles_pink, R.string.pink, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_sprinkle_pink), R.drawable.final_sprinkle_pink),
				/**
				 * Purple sprinkles
				 */
				new Ingredient(R.id.sprinkles_purple, R.string.purple, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_sprinkle_purple), R.drawable.final_sprinkle_purple),
				/**
				 * Lime sprinkles
				 */
				new Ingredient(R.id.sprinkles_lime, R.string.lime, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_sprinkle_lime), R.drawable.final_sprinkle_lime),
				/**
				 * Red sprinkles
				 */
				new Ingredient(R.id.sprinkles_red, R.string.red, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_sprinkle_red), R.drawable.final_sprinkle_red),
				/**
				 * White sprinkles
				 */
				new Ingredient(R.id.sprinkles_white, R.string.white, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_sprinkle_white), R.drawable.final_sprinkle_white),
				/**
				 * Yellow sprinkles
				 */
				new Ingredient(R.id.sprinkles_yellow, R.string.yellow, new TapAnimator(this,Sounds.BUTTON_SOUND,this,R.drawable.final_sprinkle_yellow), R.drawable.final_sprinkle_yellow),
				});

    	
    	/**
    	 * Create toppers panel
    	 */
		add_menu_ingredients(R.layout.cupcake_toppers, R.id.toppers, R.string.toppers, new Ingredient[] {
				/**
				 * Candle topper
				 */
				new Ingredient(R.id.toppers_candle, R.string.candle, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_topper_candle),
				/**
				 * Cherry topper
				 */
				new Ingredient(R.id.toppers_cherry, R.string.cherry, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_topper_cherry),
				/**
				 * Gift topper
				 */
				new Ingredient(R.id.toppers_gift, R.string.gift, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_topper_gift),
				/**
				 * Pumpkin topper
				 */
				new Ingredient(R.id.toppers_pumpkin, R.string.pumpkin, new SelectAnimator(this,Sounds.BUTTON_SOUND), R.drawable.final_topper_pumpkin),
				});


    }
    
	/**
	 * The icing is drawn on the tap area, so this cast assumes getTapArea returns an ImageView;
	 * set_icing writes the icing image through it.
	 */
	@Override
	protected ImageView getPlateView() {
		/**
		 * Return the cupcake
		 */
		return (ImageView) this.getTapArea();
	}
	
    /**
     * Looks up the Ingredient registered under the selected id and applies its final drawable to
     * the matching view. Ids from the decorations and sprinkles panels match no case and only
     * reach the superclass call at the end.
     */
    @Override
    public void onAnimatorDone(int ingredient_id) {
		/**
		 * Analyse the ingredient
		 */
    	switch(ingredient_id) {
    		// The ten foil ids share one branch. An id added to the foils panel but not listed
    		// here would change nothing on the cupcake.
    		case R.id.foils_chocolate:
    		case R.id.foils_blue:
    		case R.id.foils_green:
    		case R.id.foils_orange:
    		case R.id.foils_pink:
    		case R.id.foils_purple:
    		case R.id.foils_red:
    		case R.id.foils_silver:
    		case R.id.foils_white:
    		case R.id.foils_yellow:
    			/**
    			 * A foil was selected => Set the color of the foil
    			 */
    			Ingredient ingredient = this.getIngredients().get(ingredient_id);
    			
    			/**
    			 * Change cupcake foil image
    			 */
    			this.set_foil(ingredient.getFinalDrawable());
    			
    			break;
    		// Example: R.id.icing_chocolate resolves to the ingredient whose final drawable is
    		// R.drawable.final_icing_chocolate. set_icing then puts that image on the tap area,
    		// enables done and shifts the menu.
    		case R.id.icing_chocolate:
    		case R.id.icing_blue:
    		case R.id.icing_green:
    		case R.id.icing_orange:
    		case R.id.icing_pink:
    		case R.id.icing_purple:
    		case R.id.icing_vanilla:
    		case R.id.icing_red:
    		case R.id.icing_white:
    		case R.id.icing_yellow:
    			/**
    			 * An icing was selected => Set the bitmap drawable of the icing
    			 */
    			ingredient = this.getIngredients().get(ingredient_id);
    			
    			/**
    			 * Change plate topping image
    			 */
    			this.set_icing(ingredient.getFinalDrawable());
    			
    			break;
    		// Each topper choice overwrites the topper view's single image, so only the last
    		// topper picked is shown.
    		case R.id.toppers_candle:
    		case R.id.toppers_cherry:
    		case R.id.toppers_gift:
    		case R.id.toppers_pumpkin:
    			/**
    			 * A topper was selected => Set the drawable of the topper
    			 */
    			ingredient = this.getIngredients().get(ingredient_id);
    			
    			/**
    			 * Change topper image
    			 */
    			this.set_topper(ingredient.getFinalDrawable());
    			
    			break;
    	}

		/**
		 * Return back to parent function
		 */
    	super.onAnimatorDone(ingredient_id);
    }
    
    /**
     * Replaces the topper image rather than adding to it, so picking a second topper swaps out the
     * first.
     */
    private void set_topper(int drawable_id) {
		/**
		 * Change topper image
		 */
		this.getTopperView().setImageResource(drawable_id);
    }

    
    /**
     * Looks the view up on every call instead of keeping it in a field like foil; findViewById
     * returns null if the layout has no view with this id.
     */
    private ImageView getTopperView() {
    	return (ImageView) findViewById(R.id.topper);
    }

    /**
     * Besides showing the icing, this is the only place in this class that enables done and
     * changes menu visibility, so every icing choice runs these steps again.
     */
    private void set_icing (int drawable_id) {
		/**
		 * Change plate icing and foil
		 */
		this.getPlateView().setImageResource(drawable_id);
		this.enable_done(true);
		// Asks the foil view to redraw after the icing image changes, even though the foil's own
		// image is not changed here.
		this.foil.invalidate();

		
		// After an icing, item 1 is hidden and items 2, 3 and 4 become visible, reversing what
		// onCreate set for those four items.
		hide_top_menu_item(1);
		show_top_menu_item(2);
		show_top_menu_item(3);
		show_top_menu_item(4);
}
	
	/**
	 * Only the foil image changes. Unlike set_icing, it leaves done and the menu untouched, so
	 * choosing a foil alone does not allow finishing.
	 */
	private void set_foil(int drawable_id) {
		/**
		 * Change foil image
		 */
		this.foil.setImageResource(drawable_id);
		this.foil.invalidate();

	}

	/**
	 * Returns false for the ten decoration drawables and true for any other id, including every
	 * sprinkle drawable. It takes drawable ids, not the R.id values that onAnimatorDone switches
	 * on.
	 */
	protected boolean should_rotate(int id) {
		switch (id) {
			case R.drawable.final_decorations_chocolate:
			case R.drawable.final_decorations_blue:
			case R.drawable.final_decorations_green:
			case R.drawable.final_decorations_lime:
			case R.drawable.final_decorations_orange:
			case R.drawable.final_decorations_pink:
			case R.drawable.final_decorations_purple:
			case R.drawable.final_decorations_red:
			case R.drawable.final_decorations_white:
			case R.drawable.final_decorations_yellow:
			
				return false;
			default:
				return true;
		}
	}
	
	/**
	 * Returns the icing mask drawable no matter which icing is selected.
	 */
	protected int get_toppings_bitmap_id() {
		return R.drawable.final_icing_mask;
	}
	
	/**
	 * Builds a Cupcake creation from the view with id creation in the final layout.
	 */
	@Override
	protected Creation render_creation() {
		/**
		 * Create new Cupcake creation
		 */
		return Creation.make_creation(this,  Creation.Type.Cupcake,
						findViewById(R.id.creation));
	}
	/**
	 * The Flurry session opens before the base onStart runs and is closed in onStop, so the two
	 * calls stay paired across each start and stop cycle.
	 */
	@Override
	protected void onStart() {
		/**
		 * Start flurry
		 */
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	
    	super.onStart();
	}
	
	/**
	 * Ends the session opened in onStart before the base class stops.
	 */
	@Override
	protected void onStop() {
		/**
		 * Stop flurry
		 */
		FlurryAgent.onEndSession(this);
		
		super.onStop();		
	}
	/**
	 * Logs one Flurry page view on every resume, including returns from other activities, then
	 * runs the base resume.
	 */
	@Override
	protected void onResume() {
		/**
		 * Report Activity to flurry
		 */
		FlurryAgent.onPageView();
		super.onResume();
	}
	
}

/*
 * Base activity for screens where the user builds a dish on a plate. Category buttons open a top
 * menu of ingredient buttons. Choosing an ingredient stops any running animator, starts that
 * ingredient's animator and closes the menu after a short delay. onTap, the
 * TapAnimator.TapListener callback, stamps topping images onto a transparent layer over the plate,
 * turned by a random angle and kept inside the plate's opaque area. The ad views are hidden while
 * the menu is open and one of them is shown again when it closes. Subclasses call onCreate(bundle,
 * layout_id, top_bar_id) first, then add_menu_ingredients once per category, and override
 * render_creation so the done button can save and open the result.
 */
package com.priridex.android.myplaychef;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.priridex.android.myplaychef.animators.TapAnimator;
import com.priridex.android.myplaychef.creations.Creation;
import com.priridex.android.myplaychef.creations.ViewCreationActivity;
import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.utils.controls.Animator;
import com.priridex.utils.font.Gothic;
import com.priridex.utils.screen.FullScreenActivity;
import com.rentavik.lib.ui.RentavikView;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import org.obdarix.util.gui.AlertDialogs;
import org.obdarix.util.math.Random;

public abstract class MakeThingBaseActivity extends FullScreenActivity
    implements View.OnClickListener, Animator.OnAnimatorDone, TapAnimator.TapListener
{
    private static final boolean DEBUG = false;
    /**
     * Distance in pixels from the clamped tap point to each of the four plate pixels that onTap
     * samples for transparency.
     */
    private static final int     ALPHA_BORDER = 10;
    /**
     * Rotated topping bitmaps made by random_rotate, keyed by drawable id * 1000 + truncated
     * angle, so each angle of a drawable is rendered once and then reused.
     */
    final      Map<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();
    // the canvas drawable holding the plate's image
    private ImageView  plate_view;
    private View tap_area;
    private static final int HIDE_DELAY = 500; // .5 second
    /**
     * Used when drawing toppings onto toppings_bitmap in onTap.
     */
    protected final Paint  paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * @return the toppings_view
     */
    protected ImageView toppings_view() {
        return toppings_view;
    }

    /**
     * @return the toppings_bitmap
     */
    protected Bitmap toppings_bitmap() {
        return toppings_bitmap;
    }

    protected ViewGroup top_bar;
    protected ViewGroup top_menu;
    protected ViewGroup menu_bar;
    protected TextView menu_label;
    protected Animator  animator;   // the currently running animator
    private   ImageView toppings_view;
    private   Bitmap    toppings_bitmap;
    
    /**
     * Shown by close_menu when showing3rdPartyAd is false; adLinearLayout is shown when it is
     * true.
     */
    protected RentavikView         adView;
    protected LinearLayout        adLinearLayout;
    protected boolean 			  try3rdParty;
    protected boolean 			  showing3rdPartyAd;
    
    protected
    MakeThingBaseActivity() {
        this.top_bar = null;
        this.top_menu = null;
        this.menu_bar = null;
        this.menu_label = null;
        this.animator = null;
        toppings_view = null;
        adView = null;
        adLinearLayout = null;
    }
    
    public void setShowing3rdPartyAd(boolean showing){
    	synchronized (this) {
    		showing3rdPartyAd = showing;	
		}
    }
    
    private final Map<Integer, Ingredient> ingredients = new HashMap<Integer, Ingredient>();
    /**
     * -1 means no category has been picked, so the first category tap always counts as a change
     * and opens the menu.
     */
    protected int current_ingredient_type = -1;

    private
    final Handler handler = new Handler();

    /**
     * The layout must contain top_bar, top_menu, menu_bar_buttons, menu_label, menu_close_btn and
     * both ad views, because they are used without null checks; the home and iamdone buttons and
     * toppings_view are optional.
     */
    public void onCreate(final Bundle bundle, int layout_id, int top_bar_id) {
        super.onCreate(bundle);
        setContentView(layout_id);
        setTapArea(findViewById(R.id.tap_area));
        setPlateView((ImageView) findViewById(R.id.plate));
        adView = (RentavikView) findViewById(R.id.adZone_100126);
        adLinearLayout = (LinearLayout) findViewById(R.id.AdLinearLayoutBelowMenu);
        top_bar = (ViewGroup) findViewById(R.id.top_bar);
        top_menu = (ViewGroup) findViewById(R.id.top_menu);
        menu_bar = (ViewGroup) findViewById(R.id.menu_bar_buttons);
        menu_label = (TextView) findViewById(R.id.menu_label);
        toppings_view = (ImageView) findViewById(R.id.toppings_view);
        // Must come after toppings_view is looked up, since it does nothing while toppings_view is
        // null.
        setup_toppings();
        final LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the subclass's category buttons into the top bar; add_menu_ingredients later
        // finds them by id.
        li.inflate(top_bar_id, top_bar);
        menu_label.setTypeface(Gothic.getTypeface(getBaseContext()));
        // setup the close button
        final Button close_btn = (Button) findViewById(R.id.menu_close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close_menu();
            }
        });

        final Button button = (Button) findViewById(R.id.home);
        if (button != null)
            button.setOnClickListener(this);
        final Button iamdone = (Button) findViewById(R.id.iamdone);
        if (iamdone != null)
            iamdone.setOnClickListener(this);
    }

    private
    void setup_toppings() {
        // Decodes the plate drawable only to get a mutable ARGB_8888 bitmap of the same size, then
        // clears every pixel, giving an empty layer that onTap draws toppings onto.
        if (toppings_view != null) {
            Bitmap toppings_src = BitmapFactory.decodeResource(getResources(), get_toppings_bitmap_id());
            toppings_bitmap = toppings_src.copy(Bitmap.Config.ARGB_8888, true);
            Canvas clearedCanvas = new Canvas(toppings_bitmap);
            clearedCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            toppings_view.setImageBitmap(toppings_bitmap);
        }
    }
    
    protected
    int get_toppings_bitmap_id() {
        return R.drawable.final_pasta_plate;
    }
    
    @Override
    protected
    void onDestroy() {
        if (toppings_bitmap != null) {
            toppings_bitmap.recycle();
            toppings_bitmap = null;
        }
        super.onDestroy();
    }

    protected
    void close_menu() {
    	top_menu.setVisibility(View.GONE);
    	// Guarded by the same lock as setShowing3rdPartyAd, so the flag is read consistently when
    	// choosing which ad view to show.
    	synchronized (this) {
	    	if(showing3rdPartyAd)
				adLinearLayout.setVisibility(View.VISIBLE);
			else 
				adView.setVisibility(View.VISIBLE);
		}
    }

    protected
    void show_menu(final int menu_layout_id, final int menu_label_id, final Ingredient[] buttons) {
        // Cancels a pending close from an earlier ingredient tap, so a menu reopened within
        // HIDE_DELAY is not closed straight away.
        handler.removeCallbacks(hide_menu_runnable);
        // stop any active animation if any
        stop_animator();
        adView.setVisibility(View.GONE);
        adLinearLayout.setVisibility(View.GONE);
        // display the menu with the current ingredient collection
        top_menu.setVisibility(View.VISIBLE);
        top_menu.bringToFront();
        menu_label.setText(menu_label_id);
        menu_bar.removeAllViews();
        final LayoutInflater li = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(menu_layout_id, menu_bar);

        // Each ingredient id must name a view whose parent is a FrameLayout in the layout just
        // inflated. Routing the frame and all its children to this.onClick makes a tap anywhere in
        // the frame count as a tap on that ingredient.
        for (final Ingredient ingredient : buttons) {
            final FrameLayout parent = (FrameLayout) findViewById(ingredient.id).getParent();
            parent.setOnClickListener(this);
            for (int i = 0; i < parent.getChildCount(); ++i) {
                final View v = parent.getChildAt(i);
                v.setOnClickListener(this);
            }
        }
    }

    public
    void add_menu_ingredients(final int ingredient_menu_layout, final int ingredient_type_id, final int ingredient_type_name_string_id, boolean hasSubMenu, final Ingredient... ingredients) {
        for(final Ingredient ingredient : ingredients) {
            // Registers each ingredient by its view id, tagged with its category, and sets this
            // activity as the callback when its animator finishes, so onClick and onAnimatorDone
            // can find it.
            getIngredients().put(ingredient.id, ingredient.setTypeId(ingredient_type_id));
            ingredient.animator.set_action_id(ingredient.id).set_on_done(this);
        }

        final View.OnClickListener on_click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean menu_invisible = View.GONE == top_menu.getVisibility();

                Sounds.play(Sounds.BUTTON_SOUND);

                boolean force = false;

                // Toggle rule: tapping another category, or any category while the menu is hidden,
                // shows its menu. Tapping the open category again closes it. Example: with
                // category A open, tapping B shows B's menu, and tapping B again closes it.
                if (ingredient_type_id != current_ingredient_type) {
                    force = true;
                    stop_animator();
                }
                if (menu_invisible || force) 
                {
                    current_ingredient_type = ingredient_type_id;
                    show_menu(ingredient_menu_layout, ingredient_type_name_string_id, ingredients);
                } 
                else 
                {
                    close_menu();
                    stop_animator();
                }
            }
        };

        final FrameLayout parent = (FrameLayout) findViewById(ingredient_type_id).getParent();
        // A category with no submenu sends its clicks straight to onClick, so its own view id must
        // be a registered ingredient for the tap to do anything.
        if(hasSubMenu)
        	parent.setOnClickListener(on_click);
        else
        	parent.setOnClickListener(this);
        for (int i = 0; i < parent.getChildCount(); ++i) {
            View v = parent.getChildAt(i);
            if(hasSubMenu)
            	v.setOnClickListener(on_click);
            else
            	v.setOnClickListener(this);
        }
    }
    
    public
    void add_menu_ingredients(final int ingredient_menu_layout, final int ingredient_type_id, final int ingredient_type_name_string_id, final Ingredient... ingredients) {
    	add_menu_ingredients(ingredient_menu_layout, ingredient_type_id, ingredient_type_name_string_id, true, ingredients);
    }
    
    @Override
    public
    void onClick(View view) {
        Ingredient ingredient;
        int view_id = view.getId();

        switch (view_id) {
        case R.id.home:
            onBack();
            break;
        case R.id.iamdone:
            onDone();
            break;
        default:
            if (getIngredients().containsKey(view_id)) {
            	Sounds.play(Sounds.BUTTON_SOUND);
                ingredient = getIngredients().get(view_id);
                // The animator is kept so stop_animator can end it. The menu then hides HIDE_DELAY
                // ms after an ingredient is chosen. One still running from an earlier tap is ended
                // first, so its end cannot stop this one.
                stop_animator();
                animator = ingredient.animator;
                switch_focus(view);
                // animate!
                animator.animate();
                // an ingredient was clicked so hide the menu after the delay.
                handler.postDelayed(hide_menu_runnable, HIDE_DELAY);
            }
            break;
        }
    }

    private
    void switch_focus(View view) {
        remove_focus(R.id.frame0);
        remove_focus(R.id.frame1);
        remove_focus(R.id.frame2);
        remove_focus(R.id.frame3);
        remove_focus(R.id.frame4);
        remove_focus(R.id.frame5);
        remove_focus(R.id.frame6);
        remove_focus(R.id.frame7);
        remove_focus(R.id.frame8);
        remove_focus(R.id.frame9);
        
        ViewParent parent = view.getParent();
        if (parent != null && parent instanceof FrameLayout) {
            FrameLayout fl = (FrameLayout) parent;
            switch(fl.getId()) {
            case R.id.frame0:
            case R.id.frame1:
            case R.id.frame2:
            case R.id.frame3:
            case R.id.frame4:
            case R.id.frame5:
            case R.id.frame6:
            case R.id.frame7:
            case R.id.frame8:
            case R.id.frame9:
                fl.setBackgroundResource(R.drawable.ingredient_background_selected);
                break;
            default:
            	break;
            }
        }
    }
    
    private
    void remove_focus(int id) {
        View v = findViewById(id);
        if (v != null)
            v.setBackgroundResource(R.drawable.ingredient_background);
    }

    public
    void onAnimatorDone(int ingredient_id) {
        stop_animator();
    }

    protected
    void stop_animator() {
        // Hides the animator placeholder even when no animator is set. Locked on this like the ad
        // flag.
        synchronized (this) {
            findViewById(R.id.animator_placeholder).setVisibility(View.GONE);
            if (animator != null) {
                animator.stop();
                animator = null;
            }
        }
    }

    @Override
    protected
    void onStop() {
        // Stops any animation when the activity leaves the screen.
        stop_animator();
        super.onStop();
    }

    final private 
    Runnable hide_menu_runnable =  new Runnable(){
        public 
        void run() {
            // the delay is over...so hide the menu
            close_menu();
        }
    };

    protected Map<Integer, Ingredient> getIngredients() {
        return ingredients;
    }

    protected Handler getHandler() {
        return handler;
    }

    public 
    void onTap(final int x, final int y, final int drawable_id) {
        // ensure that the location of placement does not cause the
        // item to be partially outside the boundary of the plate
        Bitmap bitmap;
        // The drawable's half sizes clamp the centre so the whole item stays inside the plate
        // view. Example: a 40x60 item tapped at (5, 300) on a 200x200 plate has half sizes 20 and
        // 30, so x becomes 20 and y becomes 200 - 30 = 170.
        final  BitmapDrawable d = (BitmapDrawable) getResources().getDrawable(drawable_id);
        final  int item_width_D2  = d.getIntrinsicWidth() / 2;
        final  int item_height_D2 = d.getIntrinsicHeight() / 2;
        
        int new_x = x;
    	int new_y = y;

        if (new_x < item_width_D2)
            new_x = item_width_D2;
        if (new_y < item_height_D2)
        	new_y = item_height_D2;
        if (new_x > (getPlateView().getWidth() - item_width_D2))
        	new_x = getPlateView().getWidth() - item_width_D2;
        if (new_y > (getPlateView().getHeight() - item_height_D2))
        	new_y= getPlateView().getHeight() - item_height_D2;
        BitmapDrawable bmp = (BitmapDrawable) getPlateView().getDrawable();
        // Samples four pixels ALPHA_BORDER away diagonally from the centre. If any of them has
        // zero alpha, the point is treated as off the plate and nothing is drawn.
        int alpha = Color.alpha(bmp.getBitmap().getPixel(new_x-ALPHA_BORDER, new_y-ALPHA_BORDER));
        if(alpha == Color.TRANSPARENT) return;
        
        alpha = Color.alpha(bmp.getBitmap().getPixel(new_x-ALPHA_BORDER, new_y+ALPHA_BORDER));
        if(alpha == Color.TRANSPARENT) return;

        alpha = Color.alpha(bmp.getBitmap().getPixel(new_x+ALPHA_BORDER, new_y-ALPHA_BORDER));
        if(alpha == Color.TRANSPARENT) return;

        alpha = Color.alpha(bmp.getBitmap().getPixel(new_x+ALPHA_BORDER, new_y+ALPHA_BORDER));
        if(alpha == Color.TRANSPARENT) return;
        
        final Canvas canvas = new Canvas(toppings_bitmap);

        // Subclasses can turn off rotation per drawable; the base class rotates every drawable.
        if (!should_rotate(drawable_id))
            bitmap = BitmapFactory.decodeResource(getResources(), drawable_id);
        else
            bitmap = random_rotate(drawable_id);
        // Draws at the centre minus the half sizes so the item is centred on the clamped point,
        // then invalidates the view so the new topping appears.
        canvas.drawBitmap(bitmap, new_x-item_width_D2, new_y-item_height_D2, paint);
        toppings_view.invalidate();
    }

    protected boolean should_rotate(int drawable_id) {
        return true;
    }
    protected
    Bitmap random_rotate(int id) {
        // The angle is a multiple of 22.5 degrees. Example: if rand() % 9 is 7, degrees = 22.5 * 2
        // = 45 and the key is id * 1000 + 45. A 22.5 degree angle truncates to 22 in the key.
        final float degrees = 22.5f * (  Random.rand() % 9 - 5 );
        final int   key     = id * 1000 + (int) degrees;
        Bitmap      rc = cache.get(key);

        if (rc == null) {
            Bitmap original = BitmapFactory.decodeResource(getResources(), id);
            int    o_w      = original.getWidth();
            int    o_h      = original.getHeight();
            // Same size as the source, so the rotation turns the image about its centre, and
            // corners that turn outside the frame are cut off.
            Bitmap rotated  = Bitmap.createBitmap(o_w, o_h, Bitmap.Config.ARGB_8888);

            // Copies the density so the rotated copy is scaled like a directly decoded resource.
            rotated.setDensity(original.getDensity());
            final Canvas canvas  = new Canvas(rotated);
            canvas.rotate(degrees, o_w/2, o_h/2);
            canvas.drawBitmap(original, 0f, 0f, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            cache.put(key, rotated);
            rc = rotated;
        }
        return rc;
    }

    protected
    void setPlateView(ImageView plate_view) {
        this.plate_view = plate_view;
    }

    protected
    ImageView getPlateView() {
        return plate_view;
     }

    protected
    void setTapArea(View tap_area) {
        this.tap_area = tap_area;
    }

    protected
    View getTapArea() {
        return tap_area;
    }

    protected
    void show_top_menu_item(int index) {
        // Assumes the top_frame ids follow top_frame0 consecutively. An index with no view is
        // ignored.
        View v = findViewById(R.id.top_frame0+index);
        if (null != v) 
        {
            v.setVisibility(View.VISIBLE);
        }
    }

    protected
    void hide_top_menu_item(int index) {
        // Mirror of show_top_menu_item, with the same id rule.
        View v = findViewById(R.id.top_frame0+index);
        if (null != v) 
        {
            v.setVisibility(View.GONE);
        }
    }

    @Override
    protected
    void onBack() {
        // Asks for confirmation before leaving. Only the yes button, on_home_yes, finishes the
        // activity.
        AlertDialogs.createAlert(this,
                getString(R.string.warning), 
                android.R.drawable.ic_dialog_alert,
                getString(R.string.home_cancel_prompt), 
                getString(R.string.yes), 
                on_home_yes,
                getString(R.string.no),
                on_no, 
                on_cancel,
                true)
            .show(); 
    }

    DialogInterface.OnClickListener on_home_yes = new DialogInterface.OnClickListener() {
        public
        void onClick(DialogInterface dialog, int which)  {
            finish();
        }
    };

    protected
    void enable_done(boolean enable) {
        // Optional button: no action if the layout has no iamdone view.
        View v = findViewById(R.id.iamdone);
        if (null != v) {
            v.setVisibility(enable ? View.VISIBLE : View.GONE);
        }
    }

    DialogInterface.OnClickListener on_done_yes = new DialogInterface.OnClickListener() {
        public
        void onClick(DialogInterface dialog, int which){
            _onDone();
        }
    };
    
    private
    void onDone() {
        // Confirmation before saving. Yes runs _onDone through on_done_yes.
        AlertDialogs.createAlert(this,
                getString(R.string.done),
                android.R.drawable.ic_dialog_info,
                getString(R.string.done_prompt),
                getString(R.string.yes), 
                on_done_yes,
                getString(R.string.no),
                on_no, 
                on_cancel,
                true)            
            .show();
    }

    private
    void _onDone() {
        // A null creation leaves the activity open and saves nothing.
        Creation creation = render_creation();
        if (null != creation) {
            // Stores the creation, logs an analytics event with its new id, then opens the viewer
            // for that id with back_force_creations set and closes this screen.
            long id = DBHelper.get().addCreation(this, creation);
            Map<String, String> parameters = new HashMap< String, String>();
            parameters.put("button_tapped", "done with creation. new id " + String.valueOf(id));
            FlurryAgent.onEvent("Open New View", parameters);
            startActivity(new Intent(this, ViewCreationActivity.class)
                          .putExtra("creation_id", id)
                          .putExtra("back_force_creations", true));
            finish();
        }
    }

    // derived classes should form a creation and return it to have the
    // iamdone button render a view of this creation.
    // a return of null means there is no creation to save or show.
    protected
    Creation render_creation() {
        // The base class has nothing to save, so the done button does nothing unless a subclass
        // overrides this.
        return null;
    }
}

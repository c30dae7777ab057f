package com.priridex.android.myplaychef.cupcake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;
import com.priridex.android.myplaychef.animators.AroundMenuDragAnimator;
import com.priridex.utils.controls.Animator;

/**
 * Cupcake bowl: each ingredient dragged into the bowl runs its step in CupcakeBowlBaseActivity.
 * Once all are in, mixing, pouring into the tray and the oven follow, then the toppings screen.
 * A cancelled step, or the toppings screen closing, ends this screen.
 */
public class CupcakeBowlActivity extends CupcakeBaseActivity {

    private final static int[] ingredient_ids = new int[] {
            R.id.egg,
            R.id.powder,
            R.id.flour,
            R.id.butter,
            R.id.milk,
            R.id.carrot,
    };
    private int ingredients_count;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.cupcake_mix);
        ingredients_count = ingredient_ids.length;

        // A dropped ingredient is hidden by the drag menu, so each one goes in once.
        new AroundMenuDragAnimator(this, Sounds.BUTTON_SOUND, R.id.bowl, ingredient_ids)
            .set_on_done(new Animator.OnAnimatorDone() {
                public void onAnimatorDone(int dropped_id) {
                    do_step(dropped_id);
                }
            });
    }

    /**
     * The step's action id is also its request code.
     */
    private void do_step(int action_id) {
        startActivityForResult(new Intent(this, CupcakeBowlBaseActivity.class)
                .putExtra(CupcakeBowlBaseActivity.ACTION, action_id), action_id);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case R.id.mixing_action:
                do_step(R.id.batter_action);
                break;
            case R.id.batter_action:
                do_step(R.id.oven_action);
                break;
            case R.id.oven_action:
                startActivityForResult(new Intent(this, CupcakeToppingsActivity.class), R.id.topping_action);
                break;
            default:
                // an ingredient is in the bowl; the last one starts the mixing
                if (--ingredients_count == 0)
                    do_step(R.id.mixing_action);
                break;
            }
            break;
        case Activity.RESULT_CANCELED:
            // the toppings screen never sets a result, so its done or home lands here too
            finish();
            break;
        }
    }
}

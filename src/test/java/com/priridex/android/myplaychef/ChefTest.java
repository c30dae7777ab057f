/*
 * Checks chef creation and selection against a fresh database. Each test starts from FreshDB and
 * drives the create or select screen by clicking its buttons. It then reads back the users, the
 * creations table and the current-user preference through DBHelper. Deletion goes through a
 * confirmation dialog whose positive button has to be clicked, and the main looper is idled
 * afterwards so that the posted work can finish. Both screens fall back to chef creation when no
 * chef is left.
 */
package com.priridex.android.myplaychef;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.priridex.android.myplaychef.db.DBHelper;
import com.priridex.android.myplaychef.db.FreshDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChefTest {
    /**
     * Helper for the database that each test starts from; it is used to seed chefs and creations
     * and to check the results.
     */
    private DBHelper db;

    @Before
    public void setUp() {
        // FreshDB.init gives each test an empty database, so user lists and the ids of user 0 and
        // user 1 are predictable.
        db = FreshDB.init();
    }

    /**
     * Opens the create screen and types a name without confirming it; the caller clicks the doors
     * button to submit.
     */
    private CreateChefActivity create(String name) {
        CreateChefActivity activity = Robolectric.buildActivity(CreateChefActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.chef_name)).setText(name);
        return activity;
    }

    /**
     * Inserts one sandwich creation row owned by the given chef id, so that deletion can be
     * checked per owner.
     */
    private void addCreation(int chef) {
        ContentValues cv = new ContentValues();
        cv.put("chef", chef);
        cv.put("type", "Sandwich");
        cv.put("layers", "layer ");
        db.getWritableDatabase().insert("creations", null, cv);
    }

    @Test
    public void nameAndThirdAvatarMakeTheCurrentChef() {
        CreateChefActivity activity = create("Ann");
        // Two left clicks from the starting avatar select avatar index 2, which is the value the
        // stored user must carry.
        activity.findViewById(R.id.chef_left_btn).performClick();
        activity.findViewById(R.id.chef_left_btn).performClick();
        // The doors button submits the form: it creates the user, makes it current, returns
        // RESULT_OK and finishes.
        activity.findViewById(R.id.doors).performClick();

        DBHelper.User ann = db.users().get(0);
        assertEquals("Ann", ann.name);
        assertEquals(2, ann.avatar);
        // The new chef's id is stored under the current-user preference, with 0 as the default
        // when it is absent.
        assertEquals(ann.id, db.getInt(DBHelper.PREF_CURRENT_USER, 0));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyNameDuplicateNameAndNoChefsShowTheirMessages() {
        CreateChefActivity activity = create("");
        // An empty name is rejected with a toast, and pressing select with no users shows the
        // no-users toast; the screen stays open in both cases.
        activity.findViewById(R.id.doors).performClick();
        assertEquals(activity.getString(R.string.please_enter_name), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.select_chef).performClick();
        assertEquals(activity.getString(R.string.no_users), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        db.createUser("Ann", 0);
        activity = create("Ann");
        // A name that already exists is rejected: no second row is added, and the result stays
        // cancelled.
        activity.findViewById(R.id.doors).performClick();
        assertEquals(activity.getString(R.string.user_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, db.users().size());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void flipPicksAndDeleteRemovesTheShownChefWithItsCreations() {
        db.createUser("Ann", 0);
        db.createUser("Bob", 1);
        int ann = db.users().get(0).id;
        int bob = db.users().get(1).id;
        SelectChefActivity select = Robolectric.buildActivity(SelectChefActivity.class).setup().get();
        TextView name = (TextView) select.findViewById(R.id.chef_name);
        // With two chefs, the select screen opens on Bob, the second one created; one left click
        // shows Ann.
        assertEquals("Bob", name.getText().toString());
        select.findViewById(R.id.chef_left_btn).performClick();
        assertEquals("Ann", name.getText().toString());
        // Pressing doors on a shown chef makes that chef current and closes the screen.
        select.findViewById(R.id.doors).performClick();
        assertEquals(ann, db.getInt(DBHelper.PREF_CURRENT_USER, 0));
        assertTrue(select.isFinishing());

        // Ann is current; the chef on screen, Bob, is the one deleted, with his creations only.
        addCreation(ann);
        addCreation(bob);
        select = Robolectric.buildActivity(SelectChefActivity.class).setup().get();
        select.findViewById(R.id.chef_left_btn).performClick();
        // Delete only asks for confirmation, so both users still exist until the dialog's positive
        // button is clicked.
        select.findViewById(R.id.delete_chef).performClick();
        assertEquals(2, db.users().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The deletion's effects are posted, so the looper is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.users().size());
        assertEquals(ann, db.users().get(0).id);
        // Only the deleted chef's creation row is removed, and Ann stays current.
        assertEquals(1, DatabaseUtils.queryNumEntries(db.getReadableDatabase(), "creations"));
        assertEquals(ann, db.getInt(DBHelper.PREF_CURRENT_USER, 0));
        assertEquals(1, db.creations().size());
        // The flipper is rebuilt with a single page for the one chef left.
        assertEquals(1, ((ViewGroup) select.findViewById(R.id.flipper)).getChildCount());
    }

    @Test
    public void deletingTheOnlyChefOpensChefCreation() {
        db.createUser("Ann", 0);
        SelectChefActivity select = Robolectric.buildActivity(SelectChefActivity.class).setup().get();
        // With a single chef on screen, deleting it leaves no users, so the screen starts chef
        // creation and finishes.
        select.findViewById(R.id.delete_chef).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(db.users().isEmpty());
        assertEquals(CreateChefActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());
    }

    @Test
    public void openingWithNoChefOpensChefCreation() {
        // Opening selection with an empty database goes straight to chef creation and closes the
        // select screen.
        SelectChefActivity select = Robolectric.buildActivity(SelectChefActivity.class).setup().get();
        assertEquals(CreateChefActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        assertTrue(select.isFinishing());
    }
}

/*
 * Checks DBHelper's chefs and creations on a fresh database. A created chef becomes current, chef
 * names are unique, and creations are listed, typed and trashed per current chef.
 */
package com.priridex.android.myplaychef.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.graphics.Bitmap;

import com.priridex.android.myplaychef.creations.Creation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.OutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DBHelperTest {
    private Context context;
    private DBHelper db;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        db = FreshDB.init();
    }

    @Test
    public void createdChefBecomesCurrentAndNamesAreUnique() {
        db.createUser("Ann", 1);
        db.createUser("Bob", 3);
        // The chef created last is current.
        assertEquals("Bob", db.user_name());
        assertEquals(2, db.users().size());
        try {
            // A repeated name fails with a constraint error and leaves the current chef unchanged.
            db.createUser("Ann", 0);
            fail("duplicate chef name accepted");
        } catch (SQLiteConstraintException expected) {
        }
        assertEquals("Bob", db.user_name());
    }

    @Test
    public void creationsListsOnlyTheCurrentChefs() throws Exception {
        db.createUser("Ann", 0);
        long anns = db.addCreation(context, creation("Sandwich"));
        db.createUser("Bob", 1);
        long bobs = db.addCreation(context, creation("Pasta"));
        // creations() holds Integer ids, so the long row id is cast to compare. Only Bob's
        // creation is listed because Bob is current.
        assertEquals(Arrays.asList((int) bobs), db.creations());
        assertEquals(Creation.Type.Pasta, db.getCreation(bobs).type());

        // Trashing removes Bob's row but leaves Ann's row.
        db.trash_creation(bobs);
        assertEquals(0, db.creations().size());
        assertNull(db.getCreation(bobs));
        assertEquals(Creation.Type.Sandwich, db.getCreation(anns).type());
    }

    /** A creation of one real layer file, as the dishes store them. */
    private Creation creation(String type) throws Exception {
        // The type is part of the file name, so two creations in one test write different files.
        String layer = "layer" + type;
        try (OutputStream out = context.openFileOutput(layer, 0)) {
            Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
            b.eraseColor(0xff00ff00);
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The zeros are passed as they stand, and the type string maps to the Creation.Type of the
        // same name.
        return Creation.load_creation(0, 0, type, layer);
    }
}

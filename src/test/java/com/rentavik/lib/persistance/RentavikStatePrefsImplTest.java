/*
 * Checks that ad state prefs are kept in memory until `saveState` and come back through
 * `restoreState` in another instance with the same name. Also checks that a commit the editor
 * refuses is retried on the next save, and that a save with nothing new does not commit.
 * Preferences are wrapped in proxies to make one commit fail.
 */
package com.rentavik.lib.persistance;

import static org.junit.Assert.*;

import android.content.*;
import com.rentavik.lib.network.beans.ResponseBean;

import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class RentavikStatePrefsImplTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheStateUntilSavedAndRestoresIt() {
        // Both instances use the name "01", so they share one preferences store.
        RentavikStatePrefsImpl state = new RentavikStatePrefsImpl("01", app);
        state.setPublisherId("pub");
        state.setZoneId("zone");
        state.setPaused(true);
        state.setLastResponseBean(new ResponseBean());
        RentavikStatePrefsImpl restored = new RentavikStatePrefsImpl("01", app);
        // Before any save, restore finds no zone or response bean, so setters alone persist
        // nothing.
        restored.restoreState();
        assertNull(restored.getZoneId());
        assertNull(restored.getLastResponseBean());
        state.saveState();
        restored.restoreState();
        // Publisher id, zone and paused flag all survive a save and restore.
        assertEquals("pub zone true", restored.getPublisherId() + " " + restored.getZoneId() + " " + restored.isPaused());
        assertNotNull(restored.getLastResponseBean());
    }

    @Test
    public void aFailedCommitIsTriedAgainOnTheNextSave() {
        final SharedPreferences prefs = app.getSharedPreferences("02", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        final int[] commits = {0};
        // The first `commit` returns false without writing; later calls and all other methods go
        // to the real editor.
        final Object failingOnce = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SharedPreferences.Editor.class},
                (p, method, args) -> method.getName().equals("commit") && commits[0]++ == 0 ? Boolean.FALSE : method.invoke(editor, args));
        // Returning itself as the application context keeps the prefs override in effect even if
        // the implementation switches to the application context.
        RentavikStatePrefsImpl state = new RentavikStatePrefsImpl("02", new ContextWrapper(app) {
            public Context getApplicationContext() {
                return this;
            }

            public SharedPreferences getSharedPreferences(String name, int mode) {
                // Every `edit` yields the same failing-once editor, and all other calls reach the
                // real prefs.
                return (SharedPreferences) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SharedPreferences.class},
                        (p, method, args) -> method.getName().equals("edit") ? failingOnce : method.invoke(prefs, args));
            }
        });
        state.setZoneId("zone");
        state.saveState();
        // The first commit failed, so nothing was written.
        assertNull(prefs.getString("zone_key", null));
        state.saveState();
        // The second save retries and now writes the zone.
        assertEquals("zone", prefs.getString("zone_key", null));
        state.saveState();
        // Two commits after three saves: the third save, with nothing changed since the last
        // success, does not commit.
        assertEquals(2, commits[0]);
    }
}

/*
 * Calls Android view and key-event methods through reflection, so code still runs when those
 * methods are absent. The static block looks each method up once. Each wrapper then invokes its
 * cached Method on the given object. Failures are printed rather than thrown, and the boolean
 * wrappers fall back to false.
 */
package org.obdarix.util.cpu;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.lang.reflect.Method;

public class os20_support {
    static Method dispatch = null;
    static Method setScrollbarFadingEnabled = null;
    static Method startTracking = null;
    static Method isTracking = null;
    static Method isCanceled = null;
    static Method getKeyDispatcherState = null;
    static Class<?> DispatcherState = null;

    /**
     * The lookups run in order inside one try. If one throws, that field and every field after it
     * stay null. For example, if startTracking is missing, isTracking through dispatch are never
     * assigned.
     */
    static
    {
        try
        {
            setScrollbarFadingEnabled = ListView.class.getMethod("setScrollbarFadingEnabled", Boolean.TYPE);
            startTracking = KeyEvent.class.getMethod("startTracking");
            isTracking = KeyEvent.class.getMethod("isTracking");
            isCanceled = KeyEvent.class.getMethod("isCanceled");
            getKeyDispatcherState = View.class.getMethod("getKeyDispatcherState");
            DispatcherState = Class.forName("android.view.KeyEvent$DispatcherState");
            dispatch = KeyEvent.class.getMethod("dispatch", new Class[] { KeyEvent.Callback.class, DispatcherState, Object.class });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * When the method was not found, the call does nothing.
     */
    public static final void setScrollbarFadingEnabled(ListView list_view, boolean enabled) { try { if ( setScrollbarFadingEnabled != null ) setScrollbarFadingEnabled.invoke(list_view, enabled); } catch (Exception e) { e.printStackTrace(); } }
    public static final boolean key_event_dispatch(KeyEvent.Callback callback, View view, Object target, KeyEvent key_event) {
        boolean handled = false;
        try
        {
            // The view's dispatcher state is fetched, cast to the looked-up DispatcherState class,
            // and passed with the callback and target. Any exception is printed and leaves handled
            // false.
            handled = (Boolean)dispatch.invoke(key_event, callback, DispatcherState.cast(getKeyDispatcherState.invoke(view)), target);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return handled;
    }

    public static final void startTracking(KeyEvent key_event) { try { if ( startTracking != null ) startTracking.invoke(key_event); } catch (Exception e) { e.printStackTrace(); }}
    /**
     * Returns false both when the method was not found and when the call fails.
     */
    public static final boolean isTracking(KeyEvent key_event) { try { if ( isTracking != null ) return (Boolean)isTracking.invoke(key_event); } catch (Exception e) { e.printStackTrace(); } return false; }
    public static final boolean isCanceled(KeyEvent key_event) { try { if ( isCanceled != null ) return (Boolean)isCanceled.invoke(key_event); } catch (Exception e) { e.printStackTrace(); } return false; }
}

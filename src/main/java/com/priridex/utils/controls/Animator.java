/*
 * Base for timed animations: a subclass implements animate() and schedules its steps with
 * post_action, which records each posted runnable so that stop_actions or stop can cancel every
 * pending step at once. On the shared handler it plays at most one sound stream at a time, with an
 * optional auto-stop. onDone passes action_id to the listener on the UI thread and hides and
 * clears the placeholder image. The setters return this so a caller can chain them before
 * animate().
 */
package com.priridex.utils.controls;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.priridex.android.myplaychef.R;
import com.priridex.android.myplaychef.Sounds;

import java.util.LinkedList;
import java.util.List;

public abstract class Animator
{
    /**
     * Posts its runnable as soon as it is built, so creating an Action schedules it. cancel()
     * drops pending posts of that runnable instance on its own handler only.
     */
    class Action
    {
        final Handler handler;
        final Runnable runnable;

        Action(Handler h, Runnable r, int delay)
        {
            this.handler  = h;
            this.runnable = r;
            handler.postDelayed(runnable, delay);
        }

        Action(Handler h, Runnable r)
        {
            this.handler  = h;
            this.runnable = r;
            handler.post(runnable);
        }

        void cancel()
        {
            handler.removeCallbacks(runnable);
        }
    }

    public interface OnAnimatorDone
    {
        void onAnimatorDone(int action_id);
    }

    protected final ImageView         placeholder;
    /**
     * Guarded by synchronizing on the list itself. Entries stay after their runnable has run and
     * are removed only by stop_actions.
     */
    final         List<Action>        actions        = new LinkedList<Action>();
    protected final android.os.Handler handler        = new android.os.Handler();
                  OnAnimatorDone      on_done;
                  int                 action_id      = 0;

    private final Activity activity;

    public Animator(Activity _activity)
    {
        activity    = _activity;
        // findViewById returns null when the layout lacks this id, which is why onDone checks
        // placeholder for null.
        placeholder = (ImageView)_activity.findViewById(R.id.animator_placeholder);
    }

    /**
     * Returns the same runnable, so a subclass can keep it or post it again later.
     */
    protected Runnable post_action(Handler h, Runnable r, int delay)
    {
        synchronized(actions)
        {
            actions.add( new Action(h, r, delay) );
            return r;
        }
    }

    protected Runnable post_action(Handler h, Runnable r)
    {
        synchronized(actions)
        {
            actions.add( new Action(h, r) );
            return r;
        }
    }

    protected void stop_actions()
    {
        synchronized(actions)
        {
            for (Action a : actions) a.cancel();
            actions.clear();
        }
    }

    public Animator set_action_id(int id)
    {
        action_id = id;
        return this;
    }

    public Animator set_on_done(OnAnimatorDone _on_done)
    {
        on_done = _on_done;
        return this;
    }

    /**
     * runOnUiThread runs the listener at once on the UI thread and queues it otherwise, so the
     * placeholder may be cleared before or after the listener runs.
     */
    public void onDone()
    {
        if (on_done != null)
            getActivity().runOnUiThread( new Runnable()
            {
                @Override
                public void run()
                {
                    on_done.onAnimatorDone(action_id);
                }
            });
        if (placeholder != null)
        {
            placeholder.setVisibility(View.GONE);
            placeholder.setImageDrawable(null);
        }
    }

    public abstract void animate();

    /**
     * Cancels pending steps and sound but does not call onDone, so no listener is told.
     */
    public void stop()
    {
        stop_actions();
        stop_sound();
    }

    protected Activity getActivity()
    {
        return activity;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Sound
    private Runnable sound_auto_stop = new Runnable()
    {
        @Override
        public void run()
        {
            stop_sound();
        }
    };
    /**
     * Zero means no stream, both before the first play and after stop_sound.
     */
    private int                      sound_stream_id = 0;

    protected synchronized void play_sound(int sound_id)
    {
        // One stream at a time: the earlier one and its auto-stop go first.
        stop_sound();
        sound_stream_id = Sounds.play(sound_id);
        int duration    = Sounds.getDuration(sound_id);
        // The auto-stop is armed only for a nonzero stream id and a positive duration; a duration
        // of 800 stops the stream 800 ms later.
        if (sound_stream_id != 0 && duration > 0) handler.postDelayed(sound_auto_stop, duration);
    }

    protected synchronized void stop_sound()
    {
        // Removing the auto-stop first keeps one armed for an older stream from cutting off a
        // newer one.
        handler.removeCallbacks(sound_auto_stop);
        if (sound_stream_id != 0)
        {
            Sounds.stop(sound_stream_id);
            sound_stream_id = 0;
        }
    }

    protected synchronized boolean is_sound_playing()
    {
        return sound_stream_id != 0;
    }
}

/*
 * Holds the state for one video handed to the player: path, player, weakly held adaptor, and
 * prepared flag.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.media.MediaPlayer;

import java.lang.ref.WeakReference;

public class VideoPlayerParams {
    /* package */ String videoURL;
    /* package */ MediaPlayer player;
    /* package */ WeakReference<RentavikVideoAdaptor> component;
    /* package */ boolean isPrepared;
}

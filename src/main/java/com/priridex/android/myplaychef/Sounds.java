/*
 * Loads a fixed set of sound effects into one SoundPool, exposes them through static ids, and
 * keeps a separate looping player for a URI given as a string. init must run before setVolume, and
 * before stop is given a nonzero id, because both reach the pool through the single instance. The
 * static id fields are filled as each load returns, and the same ids go into a set that play
 * checks, so play ignores any id that was never loaded. getDuration maps those ids to fixed
 * millisecond lengths that animators use to time repeats.
 */
package com.priridex.android.myplaychef;

import android.content.Context;
import android.media.AsyncPlayer;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;

import java.util.HashSet;
import java.util.Set;

public class Sounds {

	/**
	 * Each id is whatever SoundPool.load returned and stays 0 until init runs, so before that
	 * every id equals 0 and getDuration(0) matches FLUID_POUR first, giving 2000.
	 */
	public static int BUTTON_SOUND;
	public static int CUT_BREAD;
	public static int CHOP;
	public static int LETTUCE;
	public static int BOTTLE;
	public static int FLUID_POUR;
	public static int POWDER_POUR;
	public static int EGG_CRACK;
	public static int EGG_CRACK_DROP;
	public static int MIXING_BOWL;
	public static int FRYING;
	public static int BATTER_POUR;
	public static int WATER_BOIL;
	public static int COLANDER;
	public static int GRATER;
	public static int TICK_DING;
	public static int PLATE;
	public static int EAT;

	private static Sounds instance;
	final SoundPool pool;
	/**
	 * Static while the pool belongs to the instance; because init builds only one instance, the
	 * set and the pool stay in step.
	 */
	static final Set<Integer> sounds = new HashSet<Integer>();

	protected Sounds(Context context) {
		super();

		// Up to 32 streams can play at once on the music stream; the last argument is the
		// sample-rate converter quality.
		pool = new SoundPool(32, AudioManager.STREAM_MUSIC, 0);
		// A failing load ends the whole block: later ids keep their earlier value, 0 on first use,
		// and are not added to the set, so play skips them.
		try {
			sounds.add(BUTTON_SOUND = pool.load(context, R.raw.button_sound, 1));
			sounds.add(CUT_BREAD = pool.load(context, R.raw.cut_bread, 1));
			sounds.add(CHOP = pool.load(context, R.raw.chop, 1));
			sounds.add(LETTUCE = pool.load(context, R.raw.lettuce, 1));
			sounds.add(BOTTLE = pool.load(context, R.raw.bottle, 1));
			sounds.add(FLUID_POUR = pool.load(context, R.raw.fluid_pour, 1));
			sounds.add(POWDER_POUR = pool.load(context, R.raw.powder_pour, 1));
			sounds.add(EGG_CRACK = pool.load(context, R.raw.egg_crack, 1));
			sounds.add(EGG_CRACK_DROP = pool.load(context, R.raw.egg_crack_drop, 1));
			sounds.add(MIXING_BOWL = pool.load(context, R.raw.mixing_bowl, 1));
			sounds.add(FRYING = pool.load(context, R.raw.frying, 1));
			sounds.add(BATTER_POUR = pool.load(context, R.raw.batter_pour, 1));
			sounds.add(WATER_BOIL = pool.load(context, R.raw.wb, 1));
			sounds.add(COLANDER = pool.load(context, R.raw.colander_drain, 1));
			sounds.add(GRATER = pool.load(context, R.raw.cheese_grate, 1));
			sounds.add(TICK_DING = pool.load(context, R.raw.tick_ding, 1));
			sounds.add(PLATE = pool.load(context, R.raw.plate, 1));
			sounds.add(EAT = pool.load(context, R.raw.eat, 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the first call builds the pool; later calls keep it, even when they pass another
	 * context.
	 */
	public static void init(Context context) {
		if(null==instance)
			instance = new Sounds(context);
	}
	
	/**
	 * Plays once at full left and right volume, priority 0, no loop and normal rate, returning
	 * SoundPool's stream id, or 0 for an unknown id so the result can go straight to stop.
	 */
	public static int play(int what) {
		if(sounds.contains(what)) {
			return instance.pool.play(what, 1, 1, 0, 0, (float) 1.0);
		}
		return 0;
	}
	
	/**
	 * 0 is what play returns when nothing was played, so it is skipped.
	 */
	public static void stop(int stream_id) {
		if(0!=stream_id)
			instance.pool.stop(stream_id);
	}
	
	static AsyncPlayer player = null;
	/**
	 * Only one looping player exists at a time, so the old one is stopped first; a null context or
	 * string just stops playback.
	 */
	public static void playInfinite(Context context, String what) {
		if(null!=player) {
			player.stop();
			player = null;
		}
		if(null!=context && null!=what) {
			player = new AsyncPlayer(what);
			player.play(context, Uri.parse(what), true, AudioManager.STREAM_MUSIC);
		}
	}
	
	/**
	 * what is a stream id returned by play, not a sound id, since SoundPool.setVolume acts on
	 * streams.
	 */
	public static void setVolume(int what, float volume) {
		instance.pool.setVolume(what, volume, volume);
	}

	/**
	 * Lengths in milliseconds; BUTTON_SOUND, LETTUCE, BOTTLE, EGG_CRACK, EGG_CRACK_DROP and any
	 * unknown id fall through to 0, and when ids coincide the first match wins.
	 */
	public static int getDuration(int sound_id) {
		if (FLUID_POUR == sound_id)
			return 2000;
		else if(CHOP==sound_id)
			return 1052;
		else if(CUT_BREAD==sound_id)
			return 243;
		else if(BATTER_POUR==sound_id)
			return 2000;
		else if(POWDER_POUR==sound_id)
			return 2000;
		else if(MIXING_BOWL==sound_id)
			return 882;
		else if(FRYING==sound_id)
			return 6444;
		else if(WATER_BOIL==sound_id)
			return 9952;
		else if(COLANDER==sound_id)
			return 6948;
		else if(GRATER==sound_id)
			return 347;
		else if(TICK_DING==sound_id)
			return 6588;
		else if(PLATE==sound_id)
			return 957;
		else if(EAT==sound_id)
			return 269;
		return 0;
	}
}

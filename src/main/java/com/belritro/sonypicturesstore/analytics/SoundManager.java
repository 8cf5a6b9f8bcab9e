/*
 * Plays five short interface sounds through one shared SoundPool. load must run before play, which
 * does nothing until then.
 */
package com.belritro.sonypicturesstore.analytics;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.belritro.ultra720.R;

import java.util.HashMap;

public class SoundManager 
{
	/**
	 * Created when the class loads, so getInstance needs no null check.
	 */
	private static SoundManager instance = new SoundManager();
	private SoundPool soundPool;
	private HashMap<Integer, Integer> sounds;
	
	// singleton
	public static SoundManager getInstance()
	{
		return instance;
	}
	
	public void play(int id)
	{
		if(sounds != null && soundPool != null)
		{
			int sound = sounds.get(id);
			// Plays at full left and right volume with priority 1, loop 0 (plays once) and rate 1
			// (normal speed).
			soundPool.play(sound, 1, 1, 1, 0, 1);
		}
	}
	
	// load sounds
	public void load(Context context)
	{
		// sound pool
		soundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
		// Keys 1 to 5 are the ids callers pass to play, and the values are the sample ids from
		// SoundPool.load. Calling load again replaces both the pool and the map.
		sounds = new HashMap<Integer, Integer>();
		
		sounds.put(1, soundPool.load(context, R.raw.back_button, 1));
		sounds.put(2, soundPool.load(context, R.raw.confirmation_button, 1));
		sounds.put(3, soundPool.load(context, R.raw.error_action, 1));
		sounds.put(4, soundPool.load(context, R.raw.focus_button, 1));
		sounds.put(5, soundPool.load(context, R.raw.menu_button, 1));
	}
}

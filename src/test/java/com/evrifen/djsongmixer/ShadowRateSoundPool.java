package com.evrifen.djsongmixer;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in for the device's SoundPool rate control: keeps the last rate set per id, which
 * Robolectric's ShadowSoundPool drops.
 */
@Implements(SoundPool.class)
public class ShadowRateSoundPool extends ShadowSoundPool {

	final Map<Integer, Float> rates = new HashMap<>();

	@Implementation
	protected void setRate(int streamID, float rate) {
		// Only records the last rate per stream id; playback itself is left unchanged.
		rates.put(streamID, rate);
	}
}

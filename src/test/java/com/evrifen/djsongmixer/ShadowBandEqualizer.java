/*
 * Answers Equalizer parameter queries with fixed values for each band's level, the level range and
 * each band's frequency range; every other parameter goes to ShadowEqualizer. EqualizerViewTest
 * derives its expected slider positions from these values.
 */
package com.evrifen.djsongmixer;

import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.util.Optional;

/**
 * Host stand-in for the device's equalizer: answers the band queries that Robolectric's
 * ShadowEqualizer cannot (band n at (n - 2) * 100 mB, levels -1500..1500 mB).
 */
@Implements(Equalizer.class)
public class ShadowBandEqualizer extends ShadowEqualizer {

	@Override
	protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
		byte[] p = parameter.array();
		// The parameter id is the int at byte 0, and a query about a band carries the band's index
		// as an int at byte 4; shorter queries count as band 0.
		int band = p.length >= 8 ? AudioEffect.byteArrayToInt(p, 4) : 0;
		switch (AudioEffect.byteArrayToInt(p)) {
		case Equalizer.PARAM_BAND_LEVEL:
			// Band 0 answers -200 mB and band 4 answers 200 mB.
			return answer(AudioEffect.shortToByteArray((short) ((band - 2) * 100)));
		case Equalizer.PARAM_LEVEL_RANGE:
			return answer(AudioEffect.concatArrays(AudioEffect.shortToByteArray((short) -1500),
					AudioEffect.shortToByteArray((short) 1500)));
		case Equalizer.PARAM_BAND_FREQ_RANGE:
			// Band n spans n * 1000 to n * 1000 + 999, so band 2 spans 2000 to 2999.
			return answer(AudioEffect.concatArrays(AudioEffect.intToByteArray(band * 1000),
					AudioEffect.intToByteArray(band * 1000 + 999)));
		default:
			return super.getDefaultParameter(parameter);
		}
	}

	private static Optional<ByteBuffer> answer(byte[] value) {
		return Optional.of(ByteBuffer.wrap(value));
	}
}

/*
 * Opens EqualizerView from the intent that deck B's EQ button starts for a result, then checks
 * that its five sliders mirror the equalizer's band levels and that moving one sets that band.
 * Without a session in the intent, the view finishes during setup.
 */
package com.evrifen.djsongmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowBandEqualizer.class)
public class EqualizerViewTest {

	@Test
	public void slidersSetTheDeckBands() {
		// The mixer's setup loads its players, which needs the media info provider.
		DjMixerActivityTest.decodeEverything();
		DjMixerActivity mixer = Robolectric.buildActivity(DjMixerActivity.class).setup().get();
		// Session 42 on deck B's player has to reach the view through the intent, as
		// view.sessionId shows.
		DjMixerActivity.trackPlayers[1].setAudioSessionId(42);
		mixer.findViewById(R.id.btn_eqB).performClick();
		Intent intent = shadowOf(mixer).getNextStartedActivityForResult().intent;
		EqualizerView view = Robolectric.buildActivity(EqualizerView.class, intent).setup().get();

		assertEquals(42, view.sessionId);
		Equalizer equalizer = ReflectionHelpers.getField(view, "mEqualizer");
		int[] ids = { R.id.sb_band1, R.id.sb_band2, R.id.sb_band3, R.id.sb_band4, R.id.sb_band5 };
		// Each slider shows level + 1500 mB; ShadowBandEqualizer gives band n the level (n - 2) *
		// 100, so band 0 is -200 mB and its slider 1300.
		for (int band = 0; band < 5; band++) {
			assertEquals(equalizer.getBandLevel((short) band) + 1500,
					((SeekBar) view.findViewById(ids[band])).getProgress());
		}

		((SeekBar) view.findViewById(R.id.sb_band4)).setProgress(2000);
		// Progress 2000 on the fourth slider sets band 3 to 2000 - 1500 = 500 mB, while band 0
		// keeps its -200.
		assertEquals(500, equalizer.getBandLevel((short) 3));
		assertEquals(-200, equalizer.getBandLevel((short) 0));

		LinearLayout screen = (LinearLayout) view.findViewById(R.id.sb_band1).getParent();
		((Button) screen.getChildAt(5)).performClick();
		assertTrue(view.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(view).getResultCode());
	}

	@Test
	public void noSessionClosesAtOnce() {
		EqualizerView view = Robolectric.buildActivity(EqualizerView.class).setup().get();
		assertTrue(view.isFinishing());
	}
}

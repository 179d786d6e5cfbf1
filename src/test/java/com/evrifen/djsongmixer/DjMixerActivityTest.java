/*
 * Drives DjMixerActivity under Robolectric: each test builds and sets up the activity after
 * decodeEverything, taps its views with touch, moves the main looper's clock on with play, and
 * then checks the static trackPlayers and loopPlayers, the drawables shown, the sound pools'
 * playbacks and the players' volumes. The registered ShadowBandEqualizer and ShadowRateSoundPool
 * answer equalizer and rate calls that the default shadows cannot. Native graphics mode lets
 * opensTheMixer draw the real screen into a bitmap.
 */
package com.evrifen.djsongmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { ShadowBandEqualizer.class, ShadowRateSoundPool.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DjMixerActivityTest {

	ActivityController<DjMixerActivity> controller;
	DjMixerActivity mixer;

	/** The device's decoder: every source opens as a 10 s track. */
	static void decodeEverything() {
		// MediaInfo(10000, 0) gives each source a duration of 10000 ms and no preparation delay,
		// so a prepare finishes at once; ShadowMediaPlayer rejects a data source that has no media
		// info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	@Before
	public void launch() {
		// This has to run before setup, because the players already hold their sources when setup
		// returns, as opensTheMixer checks straight away.
		decodeEverything();
		controller = Robolectric.buildActivity(DjMixerActivity.class).setup();
		mixer = controller.get();
	}

	static void touch(Activity activity, int id) {
		// Only an ACTION_DOWN is sent, with no ACTION_UP, so this reaches handlers that act on the
		// touch itself; a plain click listener would not fire.
		activity.findViewById(id).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Runs the tasks the touch posted to the main looper, so the asserts see their effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void play(int millis) {
		// Moves the paused looper's clock on by millis and runs what falls due, which also moves
		// the shadow players' positions; stopRewindsOnlyAPlayingDeck relies on this to get a
		// position above 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	int image(int id) {
		ImageView view = mixer.findViewById(id);
		// Compares by the resource id the drawable was created from, so asserts can name
		// R.drawable ids.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The README's start command: opens the mixer and saves what it shows to target/mixer.png. */
	@Test
	public void opensTheMixer() throws Exception {
		View screen = mixer.getWindow().getDecorView();
		assertNotNull(mixer.findViewById(R.id.back_layout));
		// Deck A is trackPlayers[0] with record1_beat and deck B is trackPlayers[1] with
		// record2_beat.
		assertEquals(R.raw.record1_beat, shadowOf(DjMixerActivity.trackPlayers[0]).getSourceResId());
		assertEquals(R.raw.record2_beat, shadowOf(DjMixerActivity.trackPlayers[1]).getSourceResId());
		for (MediaPlayer loop : DjMixerActivity.loopPlayers) {
			assertTrue(shadowOf(loop).isPrepared());
		}
		// Both level faders reach the music stream's maximum volume, and the crossfader starts at
		// 50, its middle.
		int max = ((AudioManager) mixer.getSystemService(Context.AUDIO_SERVICE))
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(max, ((SeekBar) mixer.findViewById(R.id.sb_levelA_volume)).getMax());
		assertEquals(max, ((SeekBar) mixer.findViewById(R.id.sb_levelB_volume)).getMax());
		assertEquals(50, ((SeekBar) mixer.findViewById(R.id.sb_AB_volume)).getProgress());
		assertEquals(View.VISIBLE, mixer.findViewById(R.id.btn_eqA).getVisibility());
		assertEquals(View.VISIBLE, mixer.findViewById(R.id.btn_eqB).getVisibility());

		// The bitmap matches the decor view's size. The target directory must exist in the working
		// directory, or FileOutputStream throws.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/mixer.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void playTogglesTheDeck() {
		// The first touch starts deck B only, shows s_pause and starts rotateAnimB on record2View;
		// the second stops it and shows s_play. Long.MIN_VALUE is the start time a cancelled
		// Animation is left with.
		touch(mixer, R.id.iv_playB);
		assertTrue(DjMixerActivity.trackPlayers[1].isPlaying());
		assertFalse(DjMixerActivity.trackPlayers[0].isPlaying());
		assertEquals(R.drawable.s_pause, image(R.id.iv_playB));
		assertEquals(mixer.rotateAnimB, mixer.record2View.getAnimation());
		assertTrue(mixer.rotateAnimB.getStartTime() != Long.MIN_VALUE);

		touch(mixer, R.id.iv_playB);
		assertFalse(DjMixerActivity.trackPlayers[1].isPlaying());
		assertEquals(R.drawable.s_play, image(R.id.iv_playB));
		assertEquals(Long.MIN_VALUE, mixer.rotateAnimB.getStartTime());
	}

	@Test
	public void stopRewindsOnlyAPlayingDeck() {
		// A playing deck, 300 ms in, is stopped and rewound to 0; a deck paused at 300 ms keeps
		// its position when stop is touched, and does not start again.
		touch(mixer, R.id.iv_playA);
		play(300);
		touch(mixer, R.id.iv_stopA);
		assertFalse(DjMixerActivity.trackPlayers[0].isPlaying());
		assertEquals(0, DjMixerActivity.trackPlayers[0].getCurrentPosition());
		assertEquals(R.drawable.s_play, image(R.id.iv_playA));

		// a paused deck keeps its place
		touch(mixer, R.id.iv_playA);
		play(300);
		touch(mixer, R.id.iv_playA);
		int paused = DjMixerActivity.trackPlayers[0].getCurrentPosition();
		assertTrue(paused > 0);
		touch(mixer, R.id.iv_stopA);
		assertEquals(paused, DjMixerActivity.trackPlayers[0].getCurrentPosition());
		assertFalse(DjMixerActivity.trackPlayers[0].isPlaying());
	}

	@Test
	public void loopPadsToggle() {
		// Pad 6 maps to loopPlayers[5], loaded with R.raw.loop9; a second touch stops it, rewinds
		// it to 0 and shows btn_loop_off.
		touch(mixer, R.id.iv_loop6);
		assertTrue(DjMixerActivity.loopPlayers[5].isPlaying());
		assertEquals(R.raw.loop9, shadowOf(DjMixerActivity.loopPlayers[5]).getSourceResId());
		assertEquals(R.drawable.btn_loop_on, image(R.id.iv_loop6));
		play(200);

		touch(mixer, R.id.iv_loop6);
		assertFalse(DjMixerActivity.loopPlayers[5].isPlaying());
		assertEquals(0, DjMixerActivity.loopPlayers[5].getCurrentPosition());
		assertEquals(R.drawable.btn_loop_off, image(R.id.iv_loop6));
	}

	@Test
	public void effectIsChosenAndFiredAtThePitch() {
		// Two steps right from the first effect select fx_array[2], and firing it plays R.raw.fx3,
		// not fx2.
		touch(mixer, R.id.iv_fx_right);
		touch(mixer, R.id.iv_fx_right);
		String[] names = mixer.getResources().getStringArray(R.array.fx_array);
		assertEquals(names[2], ((Button) mixer.findViewById(R.id.btn_fx)).getText().toString());

		((SeekBar) mixer.findViewById(R.id.sb_pitch_fx)).setProgress(25);
		touch(mixer, R.id.btn_fx);
		ShadowSoundPool.Playback fired = shadowOf(mixer.fxPool).getResourcePlaybacks(R.raw.fx3).get(0);
		// With pitch progress 25 the effect fires at rate 25 * 2 / 100 + 0.01 = 0.51.
		assertEquals(25 * 2 / 100f + 0.01f, fired.rate, 1e-6);
		assertFalse(shadowOf(mixer.fxPool).wasResourcePlayed(R.raw.fx2));

		// moving the pitch bar sets the playing effect's rate
		((SeekBar) mixer.findViewById(R.id.sb_pitch_fx)).setProgress(80);
		// Shadow.extract gives the ShadowRateSoundPool registered in @Config, whose map keeps the
		// last rate per stream; progress 80 is expected to set 1.6 on fxStreamId.
		ShadowRateSoundPool rates = Shadow.extract(mixer.fxPool);
		assertEquals(1.6f, rates.rates.get(mixer.fxStreamId), 1e-6);
	}

	@Test
	public void effectStepsWrapBothWays() {
		// From the first effect, one step left wraps to FX 14 and one step right from there wraps
		// back to FX 1.
		Button fx = mixer.findViewById(R.id.btn_fx);
		touch(mixer, R.id.iv_fx_left);
		assertEquals("FX 14", fx.getText().toString());

		touch(mixer, R.id.iv_fx_right);
		assertEquals("FX 1", fx.getText().toString());
	}

	@Test
	public void scratchesOnlyWhileTheDeckPlays() {
		// With deck A stopped, touching record 1 plays no scratch. Once A plays, record 1 plays
		// scratch3 on scratchPool1, while record 2, whose deck B is stopped, plays nothing on
		// scratchPool2.
		touch(mixer, R.id.iv_record1);
		assertFalse(shadowOf(mixer.scratchPool1).wasResourcePlayed(R.raw.scratch3));

		touch(mixer, R.id.iv_playA);
		touch(mixer, R.id.iv_record1);
		touch(mixer, R.id.iv_record2);
		assertTrue(shadowOf(mixer.scratchPool1).wasResourcePlayed(R.raw.scratch3));
		assertFalse(shadowOf(mixer.scratchPool2).wasResourcePlayed(R.raw.scratch4));
	}

	@Test
	public void syncRestartsWhatPlays() {
		// Sync rewinds deck B and loop 2, which are 400 ms in, to 0 and keeps them playing; deck A
		// and loop 1 stay stopped.
		touch(mixer, R.id.iv_playB);
		touch(mixer, R.id.iv_loop2);
		play(400);
		touch(mixer, R.id.btn_sync);
		assertTrue(DjMixerActivity.trackPlayers[1].isPlaying());
		assertTrue(DjMixerActivity.loopPlayers[1].isPlaying());
		assertEquals(0, DjMixerActivity.trackPlayers[1].getCurrentPosition());
		assertEquals(0, DjMixerActivity.loopPlayers[1].getCurrentPosition());
		assertFalse(DjMixerActivity.trackPlayers[0].isPlaying());
		assertFalse(DjMixerActivity.loopPlayers[0].isPlaying());
	}

	@Test
	public void fadersMixTheDecks() {
		// Crossfader 25 weights deck A by 0.75 and deck B by 0.25, each times level / max: deck
		// A's left volume is 0.75 * (max - 1) / max. max / 2 is integer division, as in the
		// assert. Deck B gets its volume although it is not playing.
		int max = mixer.maxVolume;
		touch(mixer, R.id.iv_playA);
		((SeekBar) mixer.findViewById(R.id.sb_AB_volume)).setProgress(25);
		((SeekBar) mixer.findViewById(R.id.sb_levelA_volume)).setProgress(max - 1);
		((SeekBar) mixer.findViewById(R.id.sb_levelB_volume)).setProgress(max / 2);
		assertEquals(0.75f * (max - 1) / max, shadowOf(DjMixerActivity.trackPlayers[0]).getLeftVolume(), 1e-5);
		assertEquals(0.25f * (max / 2) / max, shadowOf(DjMixerActivity.trackPlayers[1]).getRightVolume(), 1e-5);
		assertTrue(DjMixerActivity.trackPlayers[0].isPlaying());
	}

	@Test
	public void leavingPausesAndComingBackResumes() {
		// Pausing stops deck A and loop 3 (loopPlayers[2]); resuming restarts just those two and
		// leaves deck B stopped.
		touch(mixer, R.id.iv_playA);
		touch(mixer, R.id.iv_loop3);
		controller.pause();
		assertFalse(DjMixerActivity.trackPlayers[0].isPlaying());
		assertFalse(DjMixerActivity.loopPlayers[2].isPlaying());
		controller.resume();
		assertTrue(DjMixerActivity.trackPlayers[0].isPlaying());
		assertTrue(DjMixerActivity.loopPlayers[2].isPlaying());
		assertFalse(DjMixerActivity.trackPlayers[1].isPlaying());

		// not while the picker is open
		touch(mixer, R.id.iv_loadA);
		// Once the load button has opened the picker, a pause leaves deck A playing.
		controller.pause();
		assertTrue(DjMixerActivity.trackPlayers[0].isPlaying());
	}

	@Test
	public void lineButtonBuildsTheRenderers() {
		ArrayList<View> found = new ArrayList<>();
		// found.get(0) throws if no view under back_layout has the text "Line"; performClick
		// returns true only when a click listener is set and has run.
		mixer.findViewById(R.id.back_layout).findViewsWithText(found, "Line",
				View.FIND_VIEWS_WITH_TEXT);
		assertTrue(found.get(0).performClick());
	}

	@Test
	public void backKeyCancels() {
		// Back finishes the activity with RESULT_CANCELED.
		mixer.onBackPressed();
		assertTrue(mixer.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(mixer).getResultCode());
	}

	@Test
	public void adsShowNothing() {
		// After play, stop and loop taps, both ad objects exist, but neither the ad stubs, whose
		// loads never complete, nor the mixer starts another activity.
		touch(mixer, R.id.iv_playA);
		touch(mixer, R.id.iv_stopA);
		touch(mixer, R.id.iv_loop1);
		assertNotNull(mixer.interstitialAd);
		assertNotNull(mixer.mInterstitialAdMob);
		assertNull(shadowOf(mixer).getNextStartedActivity());
	}
}

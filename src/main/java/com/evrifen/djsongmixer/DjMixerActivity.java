/*
 * Runs a two-deck DJ mixer screen: two looping track players (decks A and B), six toggleable loop
 * players, and sound pools for scratch and effect samples, all on the music stream. init builds
 * the players, pools and view bindings from onCreate, after which one touch listener and one
 * seek-bar listener route user input to the play, stop, load, sync, effect and volume methods.
 * Deck gain is the product of the crossfader position and that deck's level bar, and it is
 * recomputed when either bar moves or a deck's player is replaced. Picking a file or opening an
 * equalizer starts another activity with awaitingResult set, so onPause leaves playback running,
 * and onActivityResult swaps in a new player for pendingTrack. Interstitial ads from two ad
 * libraries are loaded at start and shown on some playback actions.
 */
package com.evrifen.djsongmixer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.media.audiofx.Equalizer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.IOException;
import java.util.Arrays;

public class DjMixerActivity extends Activity implements
        SoundPool.OnLoadCompleteListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Static prefix for the audio-session extra key that eqA and eqB put in their intents; it is
	 * read here but never assigned in this class.
	 */
	public static String pack;
	private static final String TAG = "DJ Mix InApp";
	private Button mShowButton;
	com.google.android.gms.ads.InterstitialAd mInterstitialAdMob;
	ImageView[] trackImageViews = new ImageView[2];
	ImageView record1View, record2View;
	ImageView playButtonA;
	ImageView playButtonB;
	ImageView loadButtonA;
	ImageView loadButtonB;
	ImageView stopButtonA;
	ImageView stopButtonB;
	ImageView syncButton;
	ImageView fxLeftView;
	ImageView fxRightView;
	Button fxButton;
	/**
	 * Each pool is built with a single stream, so a new play call on a pool cuts off the sound it
	 * is already playing.
	 */
	SoundPool scratchPool1;
	SoundPool scratchPool2;
	SoundPool fxPool;
	Animation rotateAnimA;
	Animation rotateAnimB;
	MediaPlayer fxPlayer;
	SeekBar abVolumeBar;
	SeekBar levelABar;
	SeekBar levelBBar;
	SeekBar pitchBar; //sb_pitch_fx
	int scratch3SoundId;
	int scratch4SoundId;
	int fxSoundId;
	/**
	 * Stream id of the last effect played; onProgressChanged and the effect selectors retune this
	 * stream's rate, so it refers to whichever stream the last press of btn_fx started.
	 */
	int fxStreamId;
	/**
	 * Maximum index of the music stream, read from AudioManager; the level bars use it as their
	 * max, so a level fraction is progress divided by this value.
	 */
	int maxVolume, levelMax;
	private Equalizer mEqualizer;
	private final String LOG_TAG = "myLogs";
	int eqBandCount;

	/**
	 * These four arrays are static, so they outlive any one activity instance; init therefore
	 * releases whatever players are still in them before creating new ones.
	 */
	static boolean[] pausedLoops = new boolean[6];
	static MediaPlayer[] loopPlayers = new MediaPlayer[6];
	static MediaPlayer[] trackPlayers = new MediaPlayer[2];
	/**
	 * Set by onPause for each deck it paused, so onResume restarts only those decks.
	 */
	static boolean[] pausedTracks = new boolean[2];

	/**
	 * Built-in track for each deck; init creates deck i from entry i.
	 */
	int[] musicResIds = new int[] { R.raw.record1_beat,
			R.raw.record2_beat};

	AudioManager audioManager;
	final int[] loopResIds = new int[] { R.raw.loop10, R.raw.loop11, R.raw.loop12,
			R.raw.loop7, R.raw.loop8, R.raw.loop9 };
	final int[] recordDrawableIds = new int[] { R.drawable.record1,
			R.drawable.record2, R.drawable.bg };
	ImageView[] recordViews = new ImageView[2];
	final int[] recordViewIds = new int[] { R.id.iv_record1, R.id.iv_record2 };
	int fxIndex = 0;
	/**
	 * Per-deck index into musicResIds, chosen in the music dialog.
	 */
	int[] musicIndex = new int[2];
	final int[] fxResIds = new int[] { R.raw.fx1, R.raw.fx2, R.raw.fx3,
			R.raw.fx4, R.raw.fx5, R.raw.fx6, R.raw.fx7, R.raw.fx8, R.raw.fx9,
			R.raw.fx10, R.raw.fx11, R.raw.fx12, R.raw.fx13, R.raw.fx14 };
	String[] fxNames;
	String[] musicNames;
	/**
	 * True while a picker or equalizer activity is open; while it is set, onPause leaves the decks
	 * and loops playing.
	 */
	boolean awaitingResult = false;

	Handler handler = new Handler();
	LinearLayout backLayout;
	private Dialog dialog;
	/**
	 * Deck (0 for A, 1 for B) that the next file-picker result replaces.
	 */
	int pendingTrack = 0;
	boolean soundEnabled = true;
	boolean ready = true;
	private String url;

	/**
	 * Both listener fields are final and need this instance, so they are assigned here instead of
	 * at their declarations.
	 */
	public DjMixerActivity() {
		super();
		exitListener = new ExitDialogListener(this);
		idleRunnable = new IdleRunnable(this);
	}

	public void clearPressed(View target) {
	}

	/**
	 * Returns RESULT_CANCELED to the caller before closing the screen.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {

	}

	/**
	 * Only ACTION_DOWN is handled, so each press triggers its action once; returning false leaves
	 * the event to the view's default handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Looks for a loop button with this id, then toggles it: a playing loop is paused and
			// rewound to 0 so its next start begins at the top, and a stopped loop starts and may
			// show the Google interstitial.
			for (int i = 0; i < loopViews.length; i++) {
				if (v.getId() == loopViewIds[i]) {
					if (loopPlayers[i].isPlaying()) {
						loopViews[i].setImageResource(R.drawable.btn_loop_off);
						if (loopPlayers[i].isPlaying()) {
							loopPlayers[i].pause();
							loopPlayers[i].seekTo(0);
						}
					} else {
						loopViews[i].setImageResource(R.drawable.btn_loop_on);
						if (!loopPlayers[i].isPlaying()) {
							loopPlayers[i].start();
							ShowGoogleInterstitial();
						}
					}

				}
			}

			switch (v.getId()) {
			// Plays the loaded effect at a rate taken from the pitch bar, progress * 2 / 100 +
			// 0.01; for example progress 50 gives 1.01 and progress 0 gives 0.01.
			case R.id.btn_fx:
				fxStreamId = fxPool.play(fxSoundId, 1, 1, 0, 0,
						(float) (pitchBar.getProgress()) * 2 / 100 + 0.01F);
				break;
			// Steps to the next effect and wraps from the last index back to 0. fxIndex also
			// indexes fxResIds, so fx_array must hold no more entries than fxResIds.
			case R.id.iv_fx_right:
				if (fxIndex < fxNames.length - 1) {
					fxIndex++;
				} else {
					fxIndex = 0;
				}
				fxButton.setText(fxNames[fxIndex]);
				// Each step swaps the loaded effect in fxPool for the chosen one, and later presses
				// play the newest sound id.
				fxPool.unload(fxSoundId);
				fxSoundId = fxPool.load(this, fxResIds[fxIndex], 1);
				// Reapplies the pitch bar rate to the last played stream, here without the 0.01
				// offset that btn_fx adds.
				fxPool.setRate(fxStreamId,
						((float) (pitchBar.getProgress()) * 2 / 100));
				break;
			// Steps to the previous effect; from 0 it wraps to the last name, then swaps the
			// loaded sample as the right arrow does.
			case R.id.iv_fx_left:
				if (fxIndex > 0) {
					fxIndex--;
				} else {
					fxIndex = fxNames.length - 1;
				}
				fxButton.setText(fxNames[fxIndex]);
				fxPool.unload(fxSoundId);
				fxSoundId = fxPool.load(this, fxResIds[fxIndex], 1);
				fxPool.setRate(fxStreamId,
						((float) (pitchBar.getProgress()) * 2 / 100));
				break;
			case R.id.iv_record2:
				// A scratch sound plays only while that deck is running, so touching a stopped
				// record does nothing.
				if (trackPlayers[1].isPlaying())
					scratchPool2.play(scratch4SoundId, 1, 1, 0, 0, 1);
				break;
			case R.id.btn_sync:
				sync();
				break;
			case R.id.iv_record1:
				if (trackPlayers[0].isPlaying())
					scratchPool1.play(scratch3SoundId, 1, 1, 0, 0, 1);
				break;
			case R.id.iv_playA:
				play(R.id.iv_playA, 0);
				break;
			case R.id.iv_stopA:
				stop(R.id.iv_playA, 0);
				break;
			case R.id.iv_loadA:
				loadSD(0);
				break;
			case R.id.iv_loadB:
				loadSD(1);
				break;
			case R.id.iv_playB:
				play(R.id.iv_playB, 1);
				break;
			case R.id.iv_stopB:
				stop(R.id.iv_playB, 1);
				break;
			default:
				break;
			}
			break;
		}
		return false;
	}

	/**
	 * Builds a semi-transparent blue line paint and a near-white point paint and passes both to a
	 * new LineRenderer; the ord argument is not read.
	 */
	private void addLineRenderer(int ord) {
		Paint line = new Paint();
		line.setStrokeWidth(5f);
		line.setAntiAlias(true);
		line.setColor(Color.argb(88, 0, 128, 255));
		Paint point = new Paint();
		point.setStrokeWidth(.1f);
		point.setAntiAlias(true);
		point.setColor(Color.argb(188, 255, 255, 255));
		new LineRenderer(line, point, true);
	}

	/**
	 * Playing decks are paused around the stream-type change and then restarted, while idle decks
	 * are changed directly.
	 */
	private void changeVolume() {
		for (int i = 0; i < trackPlayers.length; i++) {
			if (trackPlayers[i].isPlaying()) {
				trackPlayers[i].pause();
				trackPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
				trackPlayers[i].start();
			} else
				trackPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
	}

	/**
	 * Crossfader: at position p (progress / 100), deck A gets (1 - p) times its level and deck B
	 * gets p times its level. Example with maxVolume 15, level A 12 and level B 2 at progress 25:
	 * A gets 0.75 * 12 / 15 = 0.6 and B gets 0.25 * 2 / 15, about 0.033.
	 */
	private void cross_volume(int progress) {
		float curLev_1 = (float) levelABar.getProgress() / maxVolume;
		float curLev_2 = (float) levelBBar.getProgress() / maxVolume;
		float currentPosition = (float) progress / 100;
		for (int i = 0; i < trackPlayers.length; i++) {
			if (!trackPlayers[i].isPlaying()) {
				switch (i) {
				case 0:
					trackPlayers[i].setVolume((1 - currentPosition) * curLev_1,
							(1 - currentPosition) * curLev_1);
					break;
				case 1:
					trackPlayers[i].setVolume(currentPosition * curLev_2,
							currentPosition * curLev_2);
					break;
				}
			} else {
				trackPlayers[i].pause();
				switch (i) {
				case 0:
					trackPlayers[i].setVolume((1 - currentPosition) * curLev_1,
							(1 - currentPosition) * curLev_1);
					break;
				case 1:
					trackPlayers[i].setVolume(currentPosition * curLev_2,
							currentPosition * curLev_2);
					break;
				}
				trackPlayers[i].start();
			}
		}
	}

	/**
	 * Opens the equalizer screen for deck A's audio session with request code 1. awaitingResult
	 * keeps playback running through onPause while the screen is open.
	 */
	public void eqA(View view) {
		Intent intent = new Intent(DjMixerActivity.this, EqualizerView.class);
		intent.putExtra(pack + "audioSessionId",
				trackPlayers[0].getAudioSessionId());
		awaitingResult = true;
		Log.d(LOG_TAG, "id = " + trackPlayers[0].getAudioSessionId());
		startActivityForResult(intent, 1);
	}

	/**
	 * Same as eqA, but for deck B's audio session.
	 */
	public void eqB(View view) {
		Intent intent = new Intent(DjMixerActivity.this, EqualizerView.class);
		intent.putExtra(pack + "audioSessionId",
				trackPlayers[1].getAudioSessionId());
		awaitingResult = true;
		Log.d(LOG_TAG, "id = " + trackPlayers[1].getAudioSessionId());
		startActivityForResult(intent, 1);
	}

	class DismissOnClickListener implements View.OnClickListener {
		DjMixerActivity activity;

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

	/**
	 * Handles a yes or no dialog: the positive button closes the activity, and the negative button
	 * cancels only the dialog.
	 */
	class ExitDialogListener implements DialogInterface.OnClickListener {

		final DjMixerActivity activity;

		ExitDialogListener(DjMixerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case AlertDialog.BUTTON_POSITIVE:
				activity.finish();
				break;
			case AlertDialog.BUTTON_NEGATIVE:
				dialog.cancel();
				break;
			}

		}
	}

	/**
	 * Cancels the dialog and leaves the activity as it is.
	 */
	class CancelOnClickListener implements DialogInterface.OnClickListener {
		final DjMixerActivity activity;

		CancelOnClickListener(DjMixerActivity djMixerActivity) {
			this.activity = djMixerActivity;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * android.content.DialogInterface.OnClickListener#onClick(android.content
		 * .DialogInterface, int)
		 */
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.cancel();
		}

	}

	final DialogInterface.OnClickListener exitListener;

	class FinishOnClickListener implements View.OnClickListener {
		DjMixerActivity activity;

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.view.View.OnClickListener#onClick(android.view.View)
		 */
		@Override
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
		public void onClick(View v) {
			finish();
		}

	}

	/**
	 * Posted by onResume with a two-second delay; its run body is empty.
	 */
	class IdleRunnable implements Runnable {

		final DjMixerActivity activity;

		IdleRunnable(DjMixerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
		}
	}

	final Runnable idleRunnable;

	ImageView[] loopViews = new ImageView[6];
	final int[] loopViewIds = new int[] { R.id.iv_loop1, R.id.iv_loop2,
			R.id.iv_loop3, R.id.iv_loop4, R.id.iv_loop5, R.id.iv_loop6 };

	/**
	 * Shows a single-choice list of built-in tracks. Choosing an item only records the index, and
	 * OK then rebuilds the deck's player from that resource, reapplies its volume and resumes it
	 * if it was playing.
	 */
	private void loadMusic(int trackNumber, final int trackIndex) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.music)
				.setCancelable(false)
				.setNeutralButton(R.string.back,
						new CancelOnClickListener(this))
				.setPositiveButton(
						R.string.ok,
						new DialogInterface.OnClickListener() {
							DjMixerActivity activity;

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Whether the deck was playing is read before release, because the
								// new player must resume in the same state.
								boolean isPlaying = false;
								if (trackPlayers[trackIndex].isPlaying()) {
									isPlaying = true;
								}
								trackPlayers[trackIndex].release();
								trackPlayers[trackIndex] = MediaPlayer.create(
										activity,
										activity.musicResIds[activity.musicIndex[trackIndex]]);
								trackPlayers[trackIndex].setLooping(true);
								activity.setCurrentVolume(trackIndex);
								if (isPlaying)
									trackPlayers[trackIndex].start();
								dialog.cancel();
							}
						}).setSingleChoiceItems(musicNames,
						musicIndex[trackIndex],
						new DialogInterface.OnClickListener() {
							DjMixerActivity activity;

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// For deck B the chosen row is offset by half of musicResIds'
								// length; with two entries, row 0 maps to index 1.
								if (trackIndex == 0) {
									activity.musicIndex[trackIndex] = which;
								} else {
									activity.musicIndex[trackIndex] = activity.musicResIds.length / 2
											+ which;
								}
							}
						});
		builder.show();
	}

	/**
	 * Opens the file list with request code 1; the result comes back later on the main thread, so
	 * setting pendingTrack after the launch still happens before onActivityResult reads it.
	 */
	private void loadSD(int trackIndex) {
		awaitingResult = true;
		Intent intent = new Intent(this, ListViewActivity.class);
		startActivityForResult(intent, 1);
		pendingTrack = trackIndex;
	}

	/**
	 * Sets the music stream index directly with no flags, so no system volume UI is shown, then
	 * rebinds the decks to the music stream.
	 */
	private void master_volume(int progress) {
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		changeVolume();
	}

	public void linePressed(View view) {
		addLineRenderer(1);
		addLineRenderer(2);
	}

	/**
	 * Toggles one deck: pausing keeps its position and stops the record's spin, and starting
	 * resumes it, spins the record and may show the Facebook interstitial.
	 */
	private void play(int id, int trackIndex) {
		ImageView playButton = findViewById(id);
		if (trackPlayers[trackIndex].isPlaying()) {
			trackPlayers[trackIndex].pause();
			playButton.setImageResource(R.drawable.s_play);
			switch (trackIndex) {
			case 0:
				rotateAnimA.cancel();
				break;
			case 1:
				rotateAnimB.cancel();
				break;
			}
		} else {
			trackPlayers[trackIndex].start();
			showFBInterestial();
			playButton.setImageResource(R.drawable.s_pause);
			switch (trackIndex) {
			case 0:
				record1View.startAnimation(rotateAnimA);
				break;
			case 1:
				record2View.startAnimation(rotateAnimB);
				break;
			}
		}

	}

	/**
	 * Builds a new interstitial and starts loading it; its listener callbacks are empty, so
	 * readiness is checked only through isAdLoaded.
	 */
	private void LoadFBInterestial() {

		interstitialAd = new InterstitialAd(this,
				getString(R.string.interstitial_fb));
		interstitialAd.setAdListener(new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
				// Interstitial ad displayed callback
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				// Interstitial dismissed callback
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// Ad error callback
			}

			@Override
			public void onAdLoaded(Ad ad) {
				// Interstitial ad is loaded and ready to be displayed
			}

			@Override
			public void onAdClicked(Ad ad) {
				// Ad clicked callback
			}

			@Override
			public void onLoggingImpression(Ad ad) {
				// Ad impression logged callback
			}
		});

		interstitialAd.loadAd();
	}

	InterstitialAd interstitialAd;

	/**
	 * Shows the interstitial only when it has finished loading, then immediately loads a fresh one
	 * for the next call; otherwise it does nothing.
	 */
	private void showFBInterestial() {
		if (interstitialAd != null && interstitialAd.isAdLoaded()) {
			interstitialAd.show();
			LoadFBInterestial();
		}
	}

	/**
	 * Releases every deck player, the effect player and every loop player, nulling each slot so a
	 * second call skips it. A failed release is logged and does not stop the rest.
	 */
	private void releaseMP() {
		int i;
		for (i = 0; i < trackPlayers.length; i++) {
			if (trackPlayers[i] != null) {
				try {
					trackPlayers[i].release();
					trackPlayers[i] = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (fxPlayer != null) {
			try {
				fxPlayer.release();
				fxPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		for (i = 0; i < loopPlayers.length; i++) {
			if (loopPlayers[i] != null) {
				try {
					loopPlayers[i].release();
					loopPlayers[i] = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Releases and nulls only the loop players.
	 */
	private void releaseMPLoops() {
		int i;
		for (i = 0; i < loopPlayers.length; i++) {
			if (loopPlayers[i] != null) {
				try {
					loopPlayers[i].release();
					loopPlayers[i] = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Applies the current crossfader and level bars to one deck, using the same formula as
	 * cross_volume. It is called after a deck's player is replaced, because a new player starts at
	 * its default volume.
	 */
	private void setCurrentVolume(int trackIndex) {
		float crossfade = (float) abVolumeBar.getProgress() / 100;
		float levelA = (float) levelABar.getProgress() / maxVolume;
		float levelB = (float) levelBBar.getProgress() / maxVolume;
		if (trackPlayers[trackIndex].isPlaying()) {
			trackPlayers[trackIndex].pause();
			switch (trackIndex) {
			case 0:
				trackPlayers[trackIndex].setVolume((1 - crossfade) * levelA,
						(1 - crossfade) * levelA);
				break;
			case 1:
				trackPlayers[trackIndex].setVolume(levelB * crossfade, levelB
						* crossfade);
				break;
			}
			trackPlayers[trackIndex].start();
		} else {
			switch (trackIndex) {
			case 0:
				trackPlayers[trackIndex].setVolume((1 - crossfade) * levelA,
						(1 - crossfade) * levelA);
				break;
			case 1:
				trackPlayers[trackIndex].setVolume(levelB * crossfade, levelB
						* crossfade);
				break;
			}
		}
	}

	/**
	 * Applies a new level for one deck, where progress runs from 0 to maxVolume, scaled by the
	 * crossfader. Example with maxVolume 15 and the crossfader at 50: deck B at level 6 gets 6 *
	 * 0.5 / 15 = 0.2.
	 */
	private void level_volume(int progress, int trackIndex) {
		float crossfade = (float) abVolumeBar.getProgress() / 100;
		if (trackPlayers[trackIndex].isPlaying()) {
			trackPlayers[trackIndex].pause();
			switch (trackIndex) {
			case 0:
				trackPlayers[trackIndex].setVolume(
						progress * (1 - crossfade) / maxVolume,
						(1 - crossfade) * progress / maxVolume);
				break;
			case 1:
				trackPlayers[trackIndex].setVolume(progress * crossfade
						/ maxVolume, progress * crossfade / maxVolume);
				break;
			}
			trackPlayers[trackIndex].start();
		} else {
			switch (trackIndex) {
			case 0:
				trackPlayers[trackIndex].setVolume(
						progress * (1 - crossfade) / maxVolume,
						(1 - crossfade) * progress / maxVolume);
				break;
			case 1:
				trackPlayers[trackIndex].setVolume(progress * crossfade
						/ maxVolume, progress * crossfade / maxVolume);
				break;
			}
		}
	}

	/**
	 * Acts only when the deck is playing: it pauses, rewinds to 0, may show the interstitial,
	 * restores the play icon and stops the spin.
	 */
	private void stop(int playButtonId, int trackIndex) {
		ImageView playButton = findViewById(playButtonId);
		if (trackPlayers[trackIndex].isPlaying()) {
			trackPlayers[trackIndex].pause();
			trackPlayers[trackIndex].seekTo(0);
			showFBInterestial();
			playButton.setImageResource(R.drawable.s_play);
			switch (trackIndex) {
			case 0:
				rotateAnimA.cancel();
				break;
			case 1:
				rotateAnimB.cancel();
				break;
			}
		}
	}

	/**
	 * Any result that carries data is treated as a file choice for pendingTrack, whatever the
	 * request code. A result without data only clears awaitingResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Runs on every return from the picker or equalizer, before the result is handled.
		showFBInterestial();

		if (data != null) {
			awaitingResult = false;
			url = data.getStringExtra("url");
			boolean isPlaying = false;
			// The old deck's playing state is captured before release, so the replacement resumes
			// only if the old one was running.
			if (trackPlayers[pendingTrack].isPlaying()) {
				isPlaying = true;
			}
			MPrelease(trackPlayers[pendingTrack]);
			trackPlayers[pendingTrack] = new MediaPlayer();
			try {
				trackPlayers[pendingTrack].setDataSource(url);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			trackPlayers[pendingTrack].setAudioStreamType(AudioManager.STREAM_MUSIC);
			try {
				// Prepares synchronously on the main thread, so the call blocks until the file is
				// ready or fails.
				trackPlayers[pendingTrack].prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The new deck loops like the built-in tracks, and setCurrentVolume gives it the
			// current crossfader and level mix.
			trackPlayers[pendingTrack].setLooping(true);
			setCurrentVolume(pendingTrack);
			if (isPlaying)
				trackPlayers[pendingTrack].start();
		}
		else
		{
			awaitingResult = false;
		}
	}

	/**
	 * Exceptions are caught because stop() throws IllegalStateException on a player that was never
	 * prepared. The player is released either way.
	 */
	private void MPrelease(MediaPlayer mp) {
		if (mp != null) {
			try {
				if (mp.isPlaying()) {

					mp.setLooping(false);
				}
				mp.stop();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mp.release();
			}
		}
	}

	/**
	 * Must run after setContentView, because it binds views by id. It releases any players left in
	 * the static arrays before creating new ones.
	 */
	public void init() {
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		releaseMP();
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Each pool gets one sample loaded right away: the first effect and one scratch sound per
		// record.
		scratchPool1 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		scratchPool1.setOnLoadCompleteListener(this);
		scratchPool2 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		scratchPool2.setOnLoadCompleteListener(this);
		fxPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		fxPool.setOnLoadCompleteListener(this);
		fxSoundId = fxPool.load(this, R.raw.fx1, 1);
		scratch3SoundId = scratchPool1.load(this, R.raw.scratch3, 1);
		scratch4SoundId = scratchPool2.load(this, R.raw.scratch4, 1);
		rotateAnimA = AnimationUtils.loadAnimation(this, R.anim.rotate);
		rotateAnimB = AnimationUtils.loadAnimation(this, R.anim.rotate);
		fxPlayer = MediaPlayer.create(this, fxResIds[0]);
		fxNames = getResources().getStringArray(R.array.fx_array);
		musicNames = getResources().getStringArray(R.array.music_array);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Twice the max volume plus one; for a max of 15 this gives 31.
		levelMax = maxVolume * 2 + 1;
		Arrays.fill(pausedLoops, false);
		for (int i = 0; i < trackPlayers.length; i++) {
			trackPlayers[i] = MediaPlayer.create(this, musicResIds[i]);
			trackPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
			trackPlayers[i].setLooping(true);
		}
		for (int i = 0; i < loopPlayers.length; i++) {
			loopPlayers[i] = MediaPlayer.create(this, loopResIds[i]);
			loopPlayers[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
			loopPlayers[i].setLooping(true);
		}
		// The equalizer is attached to deck A's session at priority 0. The equalizer buttons are
		// hidden unless the device reports exactly five bands.
		mEqualizer = new Equalizer(0, trackPlayers[0].getAudioSessionId()); // Initialize
																			// the
																			// equalizer
		eqBandCount = mEqualizer.getNumberOfBands();
		Log.d(LOG_TAG, "mn " + eqBandCount);
		if (eqBandCount != 5) {
			findViewById(R.id.btn_eqB).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_eqA).setVisibility(View.INVISIBLE);
		}

		for (int i = 0; i < loopViews.length; i++) {
			loopViews[i] = findViewById(loopViewIds[i]);
			loopViews[i].setOnTouchListener(this);
		}

		fxLeftView = findViewById(R.id.iv_fx_left);
		fxRightView = findViewById(R.id.iv_fx_right);
		loadButtonA = findViewById(R.id.iv_loadA);
		loadButtonB = findViewById(R.id.iv_loadB);
		playButtonA = findViewById(R.id.iv_playA);
		playButtonB = findViewById(R.id.iv_playB);
		stopButtonA = findViewById(R.id.iv_stopA);
		stopButtonB = findViewById(R.id.iv_stopB);
		record1View = findViewById(R.id.iv_record1);
		record2View = findViewById(R.id.iv_record2);
		fxButton = findViewById(R.id.btn_fx);
		syncButton = findViewById(R.id.btn_sync);

		fxLeftView.setOnTouchListener(this);
		fxRightView.setOnTouchListener(this);
		loadButtonA.setOnTouchListener(this);
		loadButtonB.setOnTouchListener(this);
		playButtonA.setOnTouchListener(this);
		playButtonB.setOnTouchListener(this);
		stopButtonA.setOnTouchListener(this);
		stopButtonB.setOnTouchListener(this);
		record1View.setOnTouchListener(this);
		record2View.setOnTouchListener(this);
		fxButton.setOnTouchListener(this);
		syncButton.setOnTouchListener(this);

		abVolumeBar = findViewById(R.id.sb_AB_volume);
		levelABar = findViewById(R.id.sb_levelA_volume);
		levelBBar = findViewById(R.id.sb_levelB_volume);
		pitchBar = findViewById(R.id.sb_pitch_fx);
		levelABar.setMax(maxVolume);
		levelBBar.setMax(maxVolume);
		abVolumeBar.setMax(100);
		abVolumeBar.setProgress(50);
		// Starts deck A at 85% and deck B at 15% of max, truncated; with max 15 that gives 12 and
		// 2. Setting the progress fires onProgressChanged, so the decks' volumes are applied here
		// already.
		levelABar.setProgress((int) (maxVolume * .85f));
		levelBBar.setProgress((int) (maxVolume * .15f));
		abVolumeBar.setOnSeekBarChangeListener(this);
		levelABar.setOnSeekBarChangeListener(this);
		levelBBar.setOnSeekBarChangeListener(this);
		pitchBar.setOnSeekBarChangeListener(this);

		// Applies the mix to both decks explicitly, so each deck has the right starting volume.
		setCurrentVolume(0);
		setCurrentVolume(1);
		Arrays.fill(pausedTracks, false);

		backLayout = findViewById(R.id.back_layout);

		for (int i = 0; i < recordViews.length; i++) {
			recordViews[i] = findViewById(recordViewIds[i]);
		}
	}

	/**
	 * The window feature and fullscreen flags are set before setContentView, and the ads are
	 * created before init runs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_dj_mixer);
		LoadFBInterestial();
		mInterstitialAdMob = createAdmobFullAd();
		loadAdmobAd();
		init();
	}

	/**
	 * Releases the media players, the three sound pools and the equalizer when the activity is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		releaseMP();
		scratchPool1.release();
		scratchPool2.release();
		fxPool.release();
		mEqualizer.release();
		super.onDestroy();
	}

	/**
	 * Pauses the decks and loops that are playing and flags them for onResume, but skips this
	 * while another activity was opened for a result.
	 */
	@Override
	protected void onPause() {

		int i;
		for (i = 0; i < trackPlayers.length; i++) {
			if (!awaitingResult)
				if (trackPlayers[i].isPlaying()) {
					trackPlayers[i].pause();
					pausedTracks[i] = true;
				}
		}
		for (i = 0; i < loopPlayers.length; i++) {
			if (!awaitingResult)
				if (loopPlayers[i].isPlaying()) {
					loopPlayers[i].pause();
					pausedLoops[i] = true;
				}
		}
		super.onPause();
	}

	/**
	 * Restarts only what onPause flagged and clears each flag, so a deck or loop the user had
	 * stopped stays stopped.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		handler.postDelayed(idleRunnable, 2000);
		int i;
		for (i = 0; i < trackPlayers.length; i++) {
			if (pausedTracks[i]) {
				{
					trackPlayers[i].start();
					pausedTracks[i] = false;
				}
			}
		}
		for (i = 0; i < loopPlayers.length; i++) {
			if (pausedLoops[i]) {
				{
					loopPlayers[i].start();
					pausedLoops[i] = false;
				}
			}
		}
	}

	/**
	 * Brings every playing deck and loop back to position 0 together: all are paused and rewound
	 * first, then loops restart before decks. Anything that was not playing stays stopped.
	 */
	private void sync() {
		boolean[] playingTracks = new boolean[trackPlayers.length];
		boolean[] playingLoops = new boolean[loopPlayers.length];
		Arrays.fill(playingLoops, false);
		for (int i = 0; i < trackPlayers.length; i++) {
			if (trackPlayers[i].isPlaying()) {
				trackPlayers[i].pause();
				trackPlayers[i].seekTo(0);
				playingTracks[i] = true;
			}
		}
		for (int i = 0; i < loopPlayers.length; i++) {
			if (loopPlayers[i].isPlaying()) {
				loopPlayers[i].pause();
				loopPlayers[i].seekTo(0);
				playingLoops[i] = true;
			}
		}
		for (int i = 0; i < loopPlayers.length; i++) {
			if (playingLoops[i]) {
				loopPlayers[i].start();
			}
		}
		for (int i = 0; i < trackPlayers.length; i++) {
			if (playingTracks[i]) {
				trackPlayers[i].start();
			}
		}
	}

	/**
	 * Routes each bar to its handler; the pitch bar sets the last effect stream's rate to progress
	 * * 2 / 100, so 50 gives 1.0.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		switch (seekBar.getId()) {
		case R.id.sb_AB_volume:
			cross_volume(progress);
			break;
		case R.id.sb_levelA_volume:
			level_volume(progress, 0);
			break;
		case R.id.sb_levelB_volume:
			level_volume(progress, 1);
			break;
		case R.id.sb_pitch_fx:
			fxPool.setRate(fxStreamId, (float) (progress) * 2 / 100);
			break;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Creates the Google interstitial with its ad unit id from resources. On close it requests a
	 * new ad, so the next show has one ready.
	 */
	private com.google.android.gms.ads.InterstitialAd createAdmobFullAd() {
		com.google.android.gms.ads.InterstitialAd interstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
		interstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// Code to be executed when an ad finishes loading.
			}

			@Override
			public void onAdOpened() {
				// Code to be executed when the ad is displayed.
			}

			@Override
			public void onAdClosed() {
				loadAdmobAd();
				// Code to be executed when the interstitial ad is closed.
			}
		});
		return interstitialAd;
	}

	private void loadAdmobAd() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAdMob.loadAd(adRequest);
	}

	/**
	 * Shows the Google interstitial only if it exists and has finished loading; otherwise the call
	 * does nothing.
	 */
	private void ShowGoogleInterstitial() {
		if (mInterstitialAdMob != null) {
			if (mInterstitialAdMob.isLoaded()) {
				mInterstitialAdMob.show();
			}
		}

	}
}

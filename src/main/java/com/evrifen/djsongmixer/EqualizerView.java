/*
 * Runs a full-screen activity that attaches an Equalizer to the audio session id passed in its
 * launching intent and ties each band's level to a seek bar. onCreate inflates the layout and then
 * calls init. init reads the session id and finishes at once with RESULT_OK if it is absent;
 * otherwise it builds the equalizer, seeds each slider from the current band level plus 1500, and
 * enables the effect. Later, onProgressChanged finds the moved slider's band by its view id and
 * writes progress minus 1500 back as that band's level.
 */
package com.evrifen.djsongmixer;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;

public class EqualizerView extends Activity implements SeekBar.OnSeekBarChangeListener  {

	private Equalizer mEqualizer;
	int sessionId;
	SeekBar seekBarArray[];
	int numBands;
	final String logTag="myLogs";
	MediaPlayer mediaPlayer;
	
	short mBandIndex=0;
	int[] mBandFreqRange=new int[2]; 
	
	short mBandLevelRange[] = new short[2];
	
	/**
	 * init and onProgressChanged read only the first numBands entries, so numBands must not exceed
	 * these five ids.
	 */
	final int seekBarIds[]={R.id.sb_band1, R.id.sb_band2, R.id.sb_band3, R.id.sb_band4, R.id.sb_band5};
	
	
	private void init() {
		
		Intent intent=getIntent();	
		sessionId=intent.getIntExtra(DjMixerActivity.pack+"audioSessionId",-1);
		Log.d(logTag,"id = "+sessionId);
		
		// -1 is the default that getIntExtra returns when the extra is missing; the screen then
		// closes before any slider gets a listener, so mEqualizer is never touched.
		if ( sessionId == -1){
			setResult(RESULT_OK);
			finish();
			return;
		}
		
		// Priority 0 with the caller's session id attaches the effect to that session's output.
		mEqualizer = new Equalizer(0, sessionId);
		numBands=mEqualizer.getNumberOfBands();
		
		// band levels are in millibels; the sliders are offset by 1500
		seekBarArray=new SeekBar[numBands];
		for(int i=0; i < numBands; i++){
			seekBarArray[i]=findViewById(seekBarIds[i]);
			// A band at -300 mB starts at progress 1200; the listener is attached only after
			// setProgress, so seeding does not write the level back.
			seekBarArray[i].setProgress(mEqualizer.getBandLevel( (short) i ) + 1500);
			seekBarArray[i].setOnSeekBarChangeListener(this);
		}
		
		mBandLevelRange = mEqualizer.getBandLevelRange();
		Log.d(logTag,"band level range:"+mBandLevelRange[0]+" "+mBandLevelRange[1]);
		
		// Only reads and logs each band's frequency range and level; mBandIndex walks in step with
		// i.
		for (short i=0; i < mEqualizer.getNumberOfBands(); i++){
			mBandFreqRange = mEqualizer.getBandFreqRange(mBandIndex);
			Log.d(logTag,"band "+i+" range:"+mEqualizer.getBandFreqRange(mBandIndex)[0]+" "+mEqualizer.getBandFreqRange(mBandIndex)[1]);
			Log.d(logTag,"band "+i+" level:"+mEqualizer.getBandLevel(mBandIndex));
			mBandIndex++;
		}	
		
		Log.d(logTag,"enabled = "+mEqualizer.getEnabled() );
		// The equalizer changes the output only while enabled.
		mEqualizer.setEnabled(true);
		Log.d(logTag,"enabled = "+mEqualizer.getEnabled() );


	}
	
	/**
	 * Closes the screen with RESULT_OK, the same result init returns when no session is given.
	 */
	public void Back(View view){
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equalizer_view);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		init();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
    }
	
    @Override
	protected void onPause() {
		
		// Nulling the player after release makes a later onPause skip it.
		if (mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
		super.onPause();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		// Maps the slider to its band by matching view ids, so progress 1200 sets that band to
		// -300 mB; fromUser is ignored, so changes made in code also write.
		for ( int i = 0; i < numBands; i ++){
			if ( seekBar.getId() == seekBarIds[i] ){
				Log.d(logTag,"i="+i);
				mEqualizer.setBandLevel( (short) i, (short) (progress - 1500) );
				break;
			}
		}
    }

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		

	}

	
}

package com.evrifen.djsongmixer;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Base class for drawing audio or FFT data on a canvas. Each render overload first makes sure its
 * own float buffer holds at least four floats per input byte, growing it only when too small. It
 * then hands the data to the matching abstract onRender hook.
 */
public abstract class Renderer {
	
	protected float[] audioBuffer;
	protected float[] fftBuffer;

	public final void render( Canvas canvas, AudioData data, Rect rect ) {
		
		// For 1024 bytes the buffer grows to 4096 floats, and a later, smaller batch reuses it
		// without reallocating.
		if( audioBuffer == null || audioBuffer.length < data.bytes.length * 4 ) {
			audioBuffer = new float[data.bytes.length * 4];
		}
		
		onRender( canvas, data, rect );
	}
	
	public final void render( Canvas canvas, FFTData data, Rect rect ) {
		
		if( fftBuffer == null || fftBuffer.length < data.bytes.length * 4 ) {
			fftBuffer = new float[data.bytes.length * 4];
		}
		
		onRender( canvas, data, rect );
	}
	
	public abstract void onRender( Canvas canvas, AudioData data, Rect rect );
	
	public abstract void onRender( Canvas canvas, FFTData data, Rect rect );
	
}

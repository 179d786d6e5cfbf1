package com.evrifen.djsongmixer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws audio data as a waveform with paint, and FFT data as one line per frequency bin, up from
 * the bottom, with flashPaint. With cycleColor, each waveform moves paint's hue one step on.
 */
public class LineRenderer extends Renderer {

	private final Paint paint;
	private final Paint flashPaint;
	private final boolean cycleColor;
	private final float[] hsv = new float[3];

	public LineRenderer( Paint paint, Paint flashPaint, boolean cycleColor ) {
		this.paint = paint;
		this.flashPaint = flashPaint;
		this.cycleColor = cycleColor;
		// The hue cycle starts from the paint's own color; saturation and value stay fixed from
		// here on.
		Color.colorToHSV( paint.getColor(), hsv );
	}

	@Override
	public void onRender( Canvas canvas, AudioData data, Rect rect ) {
		
		if( cycleColor ) {
			// One degree per waveform, wrapping at 360.
			hsv[0] = ( hsv[0] + 1 ) % 360;
			// HSVToColor takes alpha separately, so the paint's own alpha is passed back in to
			// keep it.
			paint.setColor( Color.HSVToColor( Color.alpha( paint.getColor() ), hsv ) );
		}
		
		// Samples are unsigned 8-bit, 128 is silence on the middle line.
		int segments = data.bytes.length - 1;
		float half = rect.height() / 2f;
		for( int i = 0; i < segments; i++ ) {
			audioBuffer[i * 4] = rect.left + rect.width() * i / (float) segments;
			// With half = 25: byte 0xFF gives 127, so y = centre - 24.8, near the top. Byte 0
			// gives -128, so y = centre + 25, the bottom.
			audioBuffer[i * 4 + 1] = rect.exactCenterY() - ( ( data.bytes[i] & 0xFF ) - 128 ) * half / 128;
			audioBuffer[i * 4 + 2] = rect.left + rect.width() * ( i + 1 ) / (float) segments;
			audioBuffer[i * 4 + 3] = rect.exactCenterY() - ( ( data.bytes[i + 1] & 0xFF ) - 128 ) * half / 128;
		}
		// Fewer than two samples make no segment. Only the first segments * 4 values are drawn, so
		// entries left over from a longer block are ignored.
		if( segments > 0 ) {
			canvas.drawLines( audioBuffer, 0, segments * 4, paint );
		}
	}

	@Override
	public void onRender( Canvas canvas, FFTData data, Rect rect ) {
		
		// Each bin is a pair of signed bytes: real, then imaginary.
		int bins = data.bytes.length / 2;
		for( int i = 0; i < bins; i++ ) {
			float x = rect.left + rect.width() * i / (float) bins;
			// The magnitude is not scaled to rect: bytes (24, 32) give 40 px. The largest is about
			// 181 px, which can reach past the top of rect.
			float magnitude = (float) Math.hypot( data.bytes[i * 2], data.bytes[i * 2 + 1] );
			fftBuffer[i * 4] = x;
			fftBuffer[i * 4 + 1] = rect.bottom;
			fftBuffer[i * 4 + 2] = x;
			fftBuffer[i * 4 + 3] = rect.bottom - magnitude;
		}
		canvas.drawLines( fftBuffer, 0, bins * 4, flashPaint );
	}
}

/*
 * Draws LineRenderer output into 100 by 50 ARGB bitmaps in native graphics mode and reads pixels
 * back, checking where the waveform and spectrum lines land, that a shorter block draws none of an
 * earlier block's lines, and that cycling turns the hue but keeps the alpha.
 */
package com.evrifen.djsongmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineRendererTest {

	/**
	 * The rect covers the whole bitmap, so drawing coordinates are pixel coordinates and the
	 * middle line is y = 25.
	 */
	final Rect rect = new Rect(0, 0, 100, 50);

	static Paint paint(int color) {
		Paint paint = new Paint();
		paint.setColor(color);
		// A stroke width of 2 makes each line cover the pixels the asserts read.
		paint.setStrokeWidth(2);
		return paint;
	}

	@Test
	public void drawsWaveformAndSpectrum() {
		Paint line = paint(Color.RED);
		LineRenderer renderer = new LineRenderer(line, paint(Color.GREEN), false);
		Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		// silence: a flat line on the middle height, across the width
		renderer.render(canvas, new AudioData(new byte[] { (byte) 128, (byte) 128, (byte) 128 }), rect);
		assertEquals(Color.RED, bitmap.getPixel(10, 25));
		assertEquals(Color.RED, bitmap.getPixel(90, 25));
		assertEquals(0, bitmap.getPixel(50, 5));

		// bin 1 of 2 at x = 50, magnitude 5 * 8 = 40 up from the bottom
		renderer.render(canvas, new FFTData(new byte[] { 0, 0, 24, 32 }), rect);
		assertEquals(Color.GREEN, bitmap.getPixel(50, 15));
		assertEquals(0, bitmap.getPixel(50, 5));
	}

	@Test
	public void shorterBlockDrawsOnlyItsOwnLines() {
		LineRenderer renderer = new LineRenderer(paint(Color.RED), paint(Color.GREEN), false);
		Canvas first = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		// Bytes of -1 read as 255 put the waveform near y = 25 - 127 * 25 / 128 ≈ 0.2, and four
		// bins of magnitude 100 reach past the top, so lines from this block would show up on the
		// second canvas if they were drawn again.
		renderer.render(first, new AudioData(new byte[] { -1, -1, -1, -1, -1, -1 }), rect);
		renderer.render(first, new FFTData(new byte[] { 100, 0, 100, 0, 100, 0, 100, 0 }), rect);

		Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
		Canvas second = new Canvas(bitmap);
		// One segment at y = 25 leaves (60, 1) empty; the single bin (0, 10) draws at x 0 from y
		// 50 to 40, covering (0, 45), and no line at x 50 covers (50, 30).
		renderer.render(second, new AudioData(new byte[] { (byte) 128, (byte) 128 }), rect);
		renderer.render(second, new FFTData(new byte[] { 0, 10 }), rect);
		assertEquals(0, bitmap.getPixel(60, 1));
		assertEquals(0, bitmap.getPixel(50, 30));
		assertEquals(Color.GREEN, bitmap.getPixel(0, 45));
	}

	@Test
	public void cycleColorTurnsTheHueKeepingAlpha() {
		// Alpha 88; the hue moves one step per waveform, and the colour is rebuilt with the old
		// alpha.
		Paint line = paint(Color.argb(88, 0, 128, 255));
		LineRenderer renderer = new LineRenderer(line, paint(Color.GREEN), true);
		Canvas canvas = new Canvas(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
		int before = line.getColor();
		renderer.render(canvas, new AudioData(new byte[] { 0, 0 }), rect);
		assertNotEquals(before, line.getColor());
		assertEquals(88, Color.alpha(line.getColor()));
	}
}

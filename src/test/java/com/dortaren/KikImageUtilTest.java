/*
 * Checks KikImageUtil's data-URL encoding and bounded scaling with native graphics, so compression
 * and decoding work on real bytes. Solid red bitmaps let the pixel check survive lossy
 * compression.
 */
package com.dortaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;

import com.dortaren.kik.KikImageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Data URL of an image and scaled bitmaps (real JPEG bytes need native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KikImageUtilTest {

	/**
	 * The header the encoder must produce; its length is cut off before Base64 decoding.
	 */
	private static final String PREFIX = "data:image/jpg;base64,";

	private static Bitmap red(int w, int h) {
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.RED);
		return bm;
	}

	@Test
	public void imageGivesJpegDataUrlAndScaledBitmaps() {
		Bitmap bm = red(4, 3);
		String url = KikImageUtil.generateEncodedUrlForImage(bm);
		assertTrue(url.startsWith(PREFIX));
		byte[] jpeg = Base64.decode(url.substring(PREFIX.length()), Base64.DEFAULT);
		// These two bytes are the JPEG start-of-image marker.
		assertEquals((byte) 0xFF, jpeg[0]);
		assertEquals((byte) 0xD8, jpeg[1]);
		Bitmap back = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		assertEquals(4, back.getWidth());
		assertEquals(3, back.getHeight());
		// Tolerance 8 allows for lossy JPEG rounding of pure red.
		assertEquals(255, Color.red(back.getPixel(1, 1)), 8);
		BitmapDrawable drawable = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), bm);
		// A drawable wrapping the same bitmap must give the identical string.
		assertEquals(url, KikImageUtil.generateEncodedUrlForImage(drawable));

		// scaled to fit within the bounds, in proportion, and never enlarged
		Bitmap big = red(40, 30);
		// 40x30 already fits 80x60, so it is returned at its own size rather than enlarged.
		Bitmap scaled = KikImageUtil.generateScaledBitmap(big, 80, 60);
		assertEquals(40, scaled.getWidth());
		assertEquals(30, scaled.getHeight());
		// In 20x50 the width binds: 20/40 = 0.5, giving 20x15.
		scaled = KikImageUtil.generateScaledBitmap(
				new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), big), 20, 50);
		assertEquals(20, scaled.getWidth());
		assertEquals(15, scaled.getHeight());
		// The decoded 4x3 JPEG in 8x2: the height binds at 2/3, and 4 * 2/3 ≈ 2.67 comes out as 3
		// wide.
		scaled = KikImageUtil.generateScaledBitmap(jpeg, 8, 2);
		assertEquals(3, scaled.getWidth());
		assertEquals(2, scaled.getHeight());
	}

	@Test
	public void missingOrBadInputGivesNull() {
		assertNull(KikImageUtil.generateEncodedUrlForImage((Bitmap) null));
		assertNull(KikImageUtil.generateEncodedUrlForImage((byte[]) null));
		// A ColorDrawable has no bitmap behind it, so both calls give null.
		assertNull(KikImageUtil.generateEncodedUrlForImage(new ColorDrawable(Color.RED)));
		assertNull(KikImageUtil.generateScaledBitmap(new ColorDrawable(Color.RED), 2, 2));
		assertNull(KikImageUtil.generateScaledBitmap((Bitmap) null, 2, 2));
		// A zero bound gives null instead of an empty bitmap.
		assertNull(KikImageUtil.generateScaledBitmap(red(4, 3), 0, 2));
		assertNull(KikImageUtil.generateScaledBitmap(new byte[] { 1, 2, 3 }, 2, 2));
	}
}

/*
 * Turns images into JPEG data URLs and scales bitmaps to fit within given bounds. Drawable
 * overloads unwrap a BitmapDrawable and hand its bitmap to the Bitmap overloads. The Bitmap and
 * byte-array overloads then do the work. Each method returns null for null input, an unsupported
 * drawable or a caught failure.
 */
package com.dortaren.kik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class KikImageUtil {
	
	public static String generateEncodedUrlForImage(Drawable dr) {
		
		String result = null;
		Bitmap bm = null;
		// Any drawable that is not a BitmapDrawable yields null.
		if (dr != null && dr instanceof BitmapDrawable) {
			bm = ((BitmapDrawable) dr).getBitmap();
			result = generateEncodedUrlForImage(bm);
		}
		return result;
	}
	
	public static String generateEncodedUrlForImage(Bitmap bmIn) {
		
		String result = null;
		byte[] bmData = null;
		if (bmIn != null) {
			final ByteArrayOutputStream bmStream = new ByteArrayOutputStream();
			// JPEG at quality 80 of 100, trading size for detail.
			bmIn.compress(Bitmap.CompressFormat.JPEG, 80, bmStream);
			bmData = bmStream.toByteArray();
			result = generateEncodedUrlForImage(bmData);
		}
		return result;
	}
	
	public static String generateEncodedUrlForImage(byte[] bmData) {
		
		String result = null;
		if (bmData != null) {
			try {
				// Data URL prefix, so the string can stand in for an image link.
				final String BASE_64_NAMESPACE = "data:image/jpg;base64,";
				// NO_WRAP keeps the base64 text on one line, so the URL holds no line breaks.
				final String base64Data = Base64.encodeToString(bmData, Base64.NO_WRAP);
				result = BASE_64_NAMESPACE + base64Data;
			} catch (AssertionError e) {
				// Encoding failed; no URL is produced
			}
		}
		return result;
	}
	
	public static Bitmap generateScaledBitmap(Drawable dr, int maxWidth, int maxHeight) {
		
		Bitmap result = null;
		Bitmap bm = null;
		// Drawables other than BitmapDrawable give null, as in the encoding overload.
		if (dr != null && dr instanceof BitmapDrawable) {
			bm = ((BitmapDrawable) dr).getBitmap();
			result = generateScaledBitmap(bm, maxWidth, maxHeight);
		}
		return result;
	}
	
	public static Bitmap generateScaledBitmap(Bitmap bmIn, int maxWidth, int maxHeight) {
		
		Bitmap result = null;
		
		try {
			if (bmIn != null) {
				// fits within the bounds, keeping the proportions; never enlarges
				float scale = Math.min(1f, Math.min((float) maxWidth / bmIn.getWidth(),
						(float) maxHeight / bmIn.getHeight()));
				result = Bitmap.createScaledBitmap(bmIn, Math.round(bmIn.getWidth() * scale),
						Math.round(bmIn.getHeight() * scale), true);
			}
		} catch (IllegalArgumentException iae) {
			// Invalid target width or height
		}
		
		return result;
	}
	
	public static Bitmap generateScaledBitmap(byte[] bmIn, int maxWidth, int maxHeight) {
		
		Bitmap result = null;
		if (bmIn != null) {
			try {
				// decodeByteArray returns null for undecodable bytes, and the scaling overload
				// then returns null too.
				result = BitmapFactory.decodeByteArray(bmIn, 0, bmIn.length);
				result = generateScaledBitmap(result, maxWidth, maxHeight);
			} catch (ArrayIndexOutOfBoundsException e1) {
				// Malformed image data
			} catch (IllegalArgumentException e2) {
				// Invalid image data or size
			}
		}
		return result;
	}
}

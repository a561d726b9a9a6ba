/*
 * Runs as a Robolectric test on AppTestBase's launch, list and row helpers. It overrides
 * setUpBackend to grant only the network permissions, give the device a fixed ANDROID_ID and set
 * its location. The test then logs each adapter row and renders the whole window into a PNG file.
 */
package com.dortaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app against the running backend (README: Start): waits for the home list, prints the
 * rows it shows and writes a screenshot to target/start.png. It keeps what the backend holds.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Override
	public void setUpBackend() {
		app = org.robolectric.RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET,
				android.Manifest.permission.ACCESS_NETWORK_STATE);
		android.provider.Settings.Secure.putString(app.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID, "start-device");
		setDeviceLocation(LAT, LNG);
	}

	@Test
	public void start() throws Exception {
		launch();
		ListView list = waitForList();
		idle(1000);
		for (int i = 0; i < adapter().getCount(); i++) {
			View row = row(i);
			TextView title = row.findViewById(R.id.tvTitle);
			// Rows without a tvTitle view are printed by their view class name instead.
			System.out.println("row " + i + ": " + (title != null ? title.getText() : row.getClass().getSimpleName()));
		}
		View decor = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; Bitmap.createBitmap throws
		// IllegalArgumentException if the window has not been laid out and either side is 0.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		// Real pixels reach the canvas only because the class runs in Robolectric's NATIVE
		// graphics mode.
		decor.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, and the target folder must
		// already exist or FileOutputStream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so Android ignores the quality argument of 100 for this format.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}
}

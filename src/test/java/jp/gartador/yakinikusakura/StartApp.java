/*
 * Boots the app to Top as a known user and writes a PNG of the whole window to target/top.png.
 */
package jp.gartador.yakinikusakura;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the stand-in server and RootActivityImpl under Robolectric, booted
 * to Top as a user the server knows, then target/top.png of what the window shows.
 * Not a test (its name keeps it out of the test run); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppRun {

	/**
	 * NATIVE graphics mode is what makes draw() below produce real pixels rather than an empty
	 * bitmap.
	 */
	@Test
	public void start() throws Exception {
		launchToTop();
		// the slides' images arrive after Top is laid out
		settle(3000);
		View window = root.getWindow().getDecorView();
		// The bitmap matches the decor view's laid-out size, so the whole window, bars included,
		// is captured.
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// FileOutputStream fails when the target directory does not exist; try-with-resources
		// closes the file even if compress throws.
		try (FileOutputStream out = new FileOutputStream("target/top.png")) {
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Top screen saved to target/top.png");
	}
}

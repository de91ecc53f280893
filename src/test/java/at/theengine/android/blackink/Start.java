/*
 * Finds the launcher activity by asking the package manager for the launch intent, loads that
 * class by name and builds it with the same intent, then draws its whole window into a bitmap and
 * saves it as a PNG. Native graphics mode makes the drawing produce real pixels.
 */
package at.theengine.android.blackink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app in Robolectric, its host here, as a launcher would: the activity is the one the
 * manifest gives the MAIN/LAUNCHER intent. What its screen shows is written to target/start.png.
 * Run by the README's start command (mvn test -Dtest=Start); the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		// Class.forName returns Class<?>, so the cast is unchecked; it holds because the launcher
		// entry names an activity.
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		View screen = activity.getWindow().getDecorView();
		// The decor view has a size because setup made the activity visible, which lays out its
		// window; with a width or height of 0, createBitmap would throw.
		Bitmap bmp = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bmp));
		File png = new File("target", "start.png");
		OutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality of 100 has no effect on it.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + launcher.getSimpleName() + ", its screen is in " + png.getAbsolutePath());
	}
}

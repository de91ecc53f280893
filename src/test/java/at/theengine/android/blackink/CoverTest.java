/*
 * Checks that the cover is the launcher activity and that its three buttons each start the right
 * screen, that About closes, and that Settings keeps the directory field's value across runs.
 * assertOpens only reads the next started intent, so each button is checked without leaving the
 * cover.
 */
package at.theengine.android.blackink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class CoverTest extends AppTest {
	@Test
	public void launcherShowsCoverWhoseButtonsOpenTheScreens() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager, so this checks the manifest's launcher
		// entry and not just the class.
		assertEquals(Cover.class.getName(),
				ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName()).getComponent().getClassName());

		Cover cover = Robolectric.buildActivity(Cover.class).setup().get();
		assertOpens(cover, cover.findViewById(R.id.btnNotebooks), Notebooks.class);
		assertOpens(cover, cover.findViewById(R.id.btnAbout), About.class);
		// the settings button has no id: it is the last on the cover
		ViewGroup buttons = (ViewGroup) cover.findViewById(R.id.btnAbout).getParent();
		assertOpens(cover, buttons.getChildAt(buttons.getChildCount() - 1), Settings.class);
	}

	private void assertOpens(Cover cover, View button, Class<?> screen) {
		button.performClick();
		// getNextStartedActivity removes the oldest recorded intent, so each call sees only the
		// click just made.
		assertEquals(screen.getName(), shadowOf(cover).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutCloses() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		about.findViewById(R.id.btnAboutClose).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void settingsKeepTheDirectoryAfterCloseAndBack() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// With nothing saved yet, "/sdcard/" is shown.
		assertEquals("/sdcard/", directory(settings).getText().toString());
		directory(settings).setText("/tmp/notes/");
		settings.findViewById(R.id.btnSettingsClose).performClick();
		assertTrue(settings.isFinishing());

		// A new Settings activity must read the saved value, so the text seen here proves the
		// close button saved it.
		settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals("/tmp/notes/", directory(settings).getText().toString());
		directory(settings).setText("/tmp/export/");
		// Leaving by back is a second way out, and it must save too.
		settings.onBackPressed();
		assertTrue(settings.isFinishing());

		settings = Robolectric.buildActivity(Settings.class).setup().get();
		assertEquals("/tmp/export/", directory(settings).getText().toString());
	}

	private EditText directory(Settings settings) {
		return (EditText) settings.findViewById(R.id.txtImpExpDir);
	}
}

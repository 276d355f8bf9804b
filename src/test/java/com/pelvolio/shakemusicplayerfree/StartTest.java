/*
 * Checks what a launcher tap brings up. It resolves the package's launch intent and builds
 * whatever activity that intent names, then expects the player with a three-song library: album
 * art on the first row, none on the third, and "Alpha" first in the shared song list. Finally it
 * expects the player to have started the splash screen, which is already finishing once its own
 * setup is done.
 */
package com.pelvolio.shakemusicplayerfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTest {
	@Test
	public void launcherShowsThePlayerWithTheLibraryAndTheSplashClosesItself() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class is taken from the manifest's launcher entry rather than named here, so
		// changing the launcher activity makes the instanceof check below fail.
		Activity screen = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		assertTrue(screen instanceof MainActivity);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		System.out.println("Player screen: " + screen.getTitle());
		for (int i = 0; i < list.getCount(); i++) {
			// A null recycled view makes the adapter inflate a fresh row for each position; the
			// printout is only a trace, and the assertions follow.
			View row = list.getAdapter().getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.linea1)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.linea2)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.linea3)).getText());
		}
		assertEquals(3, list.getCount());
		// album art found at start (SongsManager.findAllImageAlbum) shows on the songs of that album
		ImageView art = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.image);
		assertNotNull(art.getDrawable());
		assertNull(((ImageView) list.getAdapter().getView(2, null, list).findViewById(R.id.image)).getDrawable());
		assertEquals("Alpha", MainActivity.arreglo.get(0).get("linea1"));

		// The splash is started by the player itself, so it shows up as the next activity the
		// shadow recorded, not as the launch target.
		Intent splash = shadowOf(screen).getNextStartedActivity();
		assertEquals(WelcomeActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(WelcomeActivity.class, splash).setup().get().isFinishing());
	}
}

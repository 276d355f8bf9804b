/*
 * Drives the player's settings dialog: the three shake sensitivity sliders, the skin spinner, save
 * and reset. Skins are real APK files built during the test with the aapt tool and registered with
 * Robolectric's package manager, so aapt must be runnable from the test JVM. The helpers share the
 * activity field: settings() starts the player only on first use and afterwards just reopens the
 * dialog from the menu, and chooseAndSave picks a spinner position and presses save. Results are
 * read back from MusicService's static fields, from the shake table through BaseDatos, and from
 * the colours and backgrounds of screens opened afterwards.
 */
package com.pelvolio.shakemusicplayerfree.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pelvolio.shakemusicplayerfree.AppTest;
import com.pelvolio.shakemusicplayerfree.MainActivity;
import com.pelvolio.shakemusicplayerfree.R;
import com.pelvolio.shakemusicplayerfree.bd.BaseDatos;
import com.pelvolio.shakemusicplayerfree.listamusicas.FilterMusic;
import com.pelvolio.shakemusicplayerfree.listamusicas.PlayListActivity;
import com.pelvolio.shakemusicplayerfree.service.MusicService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;

public class SettingsTest extends AppTest {
	/**
	 * Every package that installSkin registers in these tests starts with this prefix.
	 */
	static final String SKIN = "com.pelvolio.shakemusicplayerfree.skin.";
	/**
	 * installSkin writes each name twice, as name.png and name_activado.png, so a drawable with a
	 * pressed state always finds both images.
	 */
	static final String[] IMAGES = { "boton_play", "boton_pause_activado", "boton_retroc", "boton_adel", "boton_opcion",
			"boton_ecual", "boton_alea_1", "boton_alea_2_activado", "boton_shake", "boton_shake_activado", "encabezado",
			"fondo_1", "fondo_2", "contenedor_botones", "logo_1", "boton_artista", "boton_albumes", "boton_genero",
			"boton_anho", "boton_guradar", "boton_restaurar", "fondo_widgets" };
	/**
	 * Player activity shared by the helpers; it is null until settings() or a test calls start().
	 */
	MainActivity a;

	/** Builds a skin package with aapt (placeholder PNGs and a strings.xml) and installs it. */
	void installSkin(String name, String label, String main) throws Exception {
		// Each skin builds in its own cache folder named after its package, so building a second
		// skin leaves the first one's files alone.
		File dir = new File(app.getCacheDir(), name);
		File images = new File(dir, "assets/drawable-mdpi");
		images.mkdirs();
		for (String image : IMAGES) {
			for (String file : new String[] { image, image + "_activado" }) {
				Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
						new FileOutputStream(new File(images, file + ".png")));
			}
		}
		// Skin colours: linea1 red, linea2 green, linea3 blue, filtro yellow, and main from the
		// argument; the tests later expect Color.RED on a song row, Color.YELLOW on the filter
		// screen and the main colour on the player title.
		write(new File(dir, "assets/strings.xml"), "<resources><item><linea1>#FF0000</linea1><linea2>#00FF00</linea2>"
				+ "<linea3>#0000FF</linea3><filtro>#FFFF00</filtro><main>" + main + "</main></item></resources>");
		write(new File(dir, "AndroidManifest.xml"), "<manifest package=\"" + name + "\"/>");
		File apk = new File(dir, "skin.apk");
		// The -A option packs the folder as raw assets, which is where the images and strings.xml
		// sit; the exit code is checked so that a failed build stops the test here.
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-A",
				dir + "/assets", "-F", apk.getPath()).inheritIO().start();
		assertEquals(0, aapt.waitFor());
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = name;
		// Both source paths point at the built APK, so the app can open the skin package's files.
		info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
		// This label is the text the skin spinner shows, for example "Dark" or "Light".
		info.applicationInfo.nonLocalizedLabel = label;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	void write(File f, String text) throws Exception {
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
	}

	/** The player's menu_settings. */
	Dialog settings() {
		if (a == null) a = start();
		shadowOf(a).clickMenuItem(R.id.menu_settings);
		// Runs the queued main-thread work so the dialog is shown before it is fetched.
		idle();
		return ShadowDialog.getLatestDialog();
	}

	Dialog chooseAndSave(int position) {
		Dialog d = settings();
		((Spinner) d.findViewById(R.id.spinner_skins)).setSelection(position);
		idle();
		d.findViewById(R.id.btn_guardar).performClick();
		idle();
		return d;
	}

	int[] stored() {
		// Opens the app's own database by the name and version that BaseDatos is given here, and
		// reads the single settings row.
		Cursor c = new BaseDatos(app, "shake_player", null, 1).getReadableDatabase()
				.rawQuery("SELECT x, y, z FROM shake WHERE id=1", null);
		// If row 1 is missing, moveToFirst returns false and the getInt calls below throw.
		c.moveToFirst();
		return new int[] { c.getInt(0), c.getInt(1), c.getInt(2) };
	}

	int color(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void sensitivitiesSetTheServiceAndTheTableAndComeBackAtStart() {
		Dialog d = settings();
		((SeekBar) d.findViewById(R.id.seekBarX)).setProgress(2);
		((SeekBar) d.findViewById(R.id.seekBarY)).setProgress(12);
		((SeekBar) d.findViewById(R.id.seekBarZ)).setProgress(20);
		// Slider X was set to 2, yet the service holds 3 while the table keeps the raw 2; Y holds
		// 12 in both places.
		assertEquals(3, MusicService.sensX);
		assertEquals(12, MusicService.sensY);
		assertEquals("2 12 20", stored()[0] + " " + stored()[1] + " " + stored()[2]);

		// The values are spoiled first so the next check can only pass if start() reloads them
		// from the table.
		MusicService.sensX = MusicService.sensY = MusicService.sensZ = 9;
		start();
		// The stored X of 2 comes back as 3, the same value the slider gave the service.
		assertEquals("3 12 20", MusicService.sensX + " " + MusicService.sensY + " " + MusicService.sensZ);
	}

	@Test
	public void installedSkinsAreListedAndAGoneOneIsDropped() throws Exception {
		installSkin(SKIN + "dark", "Dark", "#FFFFFF");
		installSkin(SKIN + "light", "Light", "#000000");
		a = start();
		// Choosing Light before the dialog opens shows that the spinner preselects the stored
		// skin.
		BaseDatos.setSkinPackageName(SKIN + "light");
		Spinner skins = (Spinner) settings().findViewById(R.id.spinner_skins);
		// Three entries: "Original Retro" plus the two installed skins.
		assertEquals(3, skins.getCount());
		assertEquals("Original Retro", skins.getItemAtPosition(0));
		assertEquals("Light", skins.getSelectedItem());

		shadowOf(app.getPackageManager()).removePackage(SKIN + "dark");
		skins = (Spinner) settings().findViewById(R.id.spinner_skins);
		assertEquals(2, skins.getCount());
		// Uninstalling Dark both removes it from the spinner and leaves a single skin in the
		// stored list.
		assertEquals(1, BaseDatos.getSkins().size());

		shadowOf(app.getPackageManager()).removePackage(SKIN + "light");
		// With the chosen skin uninstalled as well, a fresh player shows its title in black.
		assertEquals(Color.BLACK, color(start(), R.id.tvTtitulo));
	}

	@Test
	public void savedSkinDressesThePlayerAndEveryScreenThatOpens() throws Exception {
		installSkin(SKIN + "dark", "Dark", "#FFFFFF");
		installSkin(SKIN + "light", "Light", "#00FFFF");
		a = start();
		chooseAndSave(2);
		assertEquals(SKIN + "light", BaseDatos.getSkinPackageName());
		// The btnPrev background is a state list, built from the plain and _activado images.
		assertTrue(a.findViewById(R.id.btnPrev).getBackground() instanceof StateListDrawable);
		// Cyan is Light's main colour, #00FFFF.
		assertEquals(Color.CYAN, color(a, R.id.tvTtitulo));
		View row = MainActivity.list.getAdapter().getView(0, null, MainActivity.list);
		assertEquals(Color.RED, ((TextView) row.findViewById(R.id.linea1)).getCurrentTextColor());
		chooseAndSave(1);
		assertEquals(SKIN + "dark", BaseDatos.getSkinPackageName());
		// Saving Dark over Light takes effect at once, because the title turns to Dark's white
		// without a restart.
		assertEquals(Color.WHITE, color(a, R.id.tvTtitulo));

		a.findViewById(R.id.btnPL).performClick();
		Activity filter = Robolectric.buildActivity(FilterMusic.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// Yellow is the skin's filtro colour, so screens opened after saving use the skin too.
		assertEquals(Color.YELLOW, color(filter, R.id.textView1));
		filter.findViewById(R.id.filtroBtCanciones).performClick();
		Activity songs = Robolectric.buildActivity(PlayListActivity.class, shadowOf(filter).getNextStartedActivity()).setup().get();
		assertNotNull(songs.findViewById(R.id.idl_pl).getBackground());
		assertNotNull(settings().findViewById(R.id.idl_configure).getBackground());
		click(a, R.id.btnConf);
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.idl_Eq).getBackground());
		click(a, R.id.btnPlay);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification's RemoteViews are inflated into real views so the skin background can
		// be checked.
		ImageView fondo = (ImageView) shadowOf(nm).getNotification(12332111).contentView.apply(app, null)
				.findViewById(R.id.rl_notificication_fondo);
		assertNotNull(fondo.getDrawable());
	}

	@Test
	public void originalRetroClearsTheSkinAndAsksForARestart() throws Exception {
		installSkin(SKIN + "dark", "Dark", "#FFFFFF");
		a = start();
		chooseAndSave(1);
		Dialog d = chooseAndSave(0);
		// Choosing "Original Retro" closes the dialog, clears the stored package and asks for a
		// restart by toast instead of changing the open screens.
		assertFalse(d.isShowing());
		assertNull(BaseDatos.getSkinPackageName());
		assertEquals(app.getString(R.string.restart_app), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void resetCentresTheSlidersStoresThemAndClearsTheSkin() throws Exception {
		installSkin(SKIN + "dark", "Dark", "#FFFFFF");
		a = start();
		chooseAndSave(1);
		Dialog d = settings();
		((SeekBar) d.findViewById(R.id.seekBarY)).setProgress(25);
		d.findViewById(R.id.btn_reset).performClick();
		// Reset puts each slider at 15, so Y goes from 25 to 15.
		assertEquals(15, ((SeekBar) d.findViewById(R.id.seekBarY)).getProgress());
		assertEquals("15 15 15", MusicService.sensX + " " + MusicService.sensY + " " + MusicService.sensZ);
		assertEquals("15 15 15", stored()[0] + " " + stored()[1] + " " + stored()[2]);
		// Reset clears the skin choice along with the sensitivities.
		assertNull(BaseDatos.getSkinPackageName());
	}
}

/*
 * Checks what the main menu does at start against GameServer. On a first start it registers the
 * device and enables the menu. When the stored bonus time is over an hour old, the player gets one
 * gift. With no network, every button except help is disabled and no request is sent. Results are
 * read through MusikDB, the screen's texts and the latest dialog.
 */
package com.lemon.quiztebaklaguku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class MainActivityTest extends AppHost {
	/**
	 * Every menu button except help; offlineDisablesAllButHelp checks help separately because it
	 * stays enabled.
	 */
	static final int[] BUTTONS = { R.id.btn_random, R.id.btn_pop, R.id.btn_slow_rock, R.id.btn_hard_rock,
			R.id.btn_indo, R.id.btn_latin, R.id.btn_love, R.id.btn_2pemain, R.id.btn_score, R.id.btn_setting };

	@Test
	public void firstStartRegistersWithTheServer() {
		MainActivity main = startMain().get();
		MusikDB db = new MusikDB(main);
		assertEquals("on", db.getStatus());
		// The server keeps every request, so this list shows that the first start made exactly one
		// call: the registration, with the device's uid and sec=ok.
		assertEquals(List.of("/_android/generator.php?uid=" + db.getUniq() + "&sec=ok"), server.requests);
		// 77 is the balance shown after registration; the gift test subtracts it to find the size
		// of the gift.
		assertEquals("$ 77", text(main, R.id.quiz_point));
		assertEquals("Anonymous", text(main, R.id.quiz_username));
		for (int id : BUTTONS) assertTrue(main.findViewById(id).isEnabled());
		ProgressDialog dialog = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Application Registration...", shadowOf(dialog).getMessage().toString());
		assertFalse(dialog.isShowing());
	}

	@Test
	public void giftComesAnHourAfterTheLastOne() {
		MusikDB db = new MusikDB(RuntimeEnvironment.getApplication());
		db.setStatus("on");
		// 7200000 ms is two hours, so the last bonus lies beyond the one-hour wait and a gift is
		// due at start.
		db.setLastBonus(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7200000)));
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		int gift = Integer.parseInt(db.getPoint()) - 77;
		assertTrue(gift >= 5 && gift <= 30);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Gift", shadowOf(dialog).getTitle().toString());
		assertEquals("You get $ " + gift, shadowOf(dialog).getMessage().toString());
		assertEquals("$ " + (77 + gift), text(main, R.id.quiz_point));

		// Recreating the activity must not give a second gift, so the stored points stay at 77
		// plus the first gift.
		controller.recreate();
		settle();
		assertEquals(String.valueOf(77 + gift), db.getPoint());
	}

	@Test
	public void offlineDisablesAllButHelp() {
		Context app = RuntimeEnvironment.getApplication();
		// With a null active network, the app treats itself as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = startMain().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.inet_error_title), shadowOf(dialog).getTitle().toString());
		assertEquals(app.getString(R.string.inet_error), shadowOf(dialog).getMessage().toString());
		for (int id : BUTTONS) assertFalse(main.findViewById(id).isEnabled());
		assertTrue(main.findViewById(R.id.btn_help).isEnabled());
		// Offline, not even the registration call is made.
		assertTrue(server.requests.isEmpty());
	}
}

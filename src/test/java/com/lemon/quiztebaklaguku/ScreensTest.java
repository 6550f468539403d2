/*
 * Checks the Score, Setting and Help screens reached from the main menu. Score shows the stored
 * record with the server's ranking, or the inet_error text once the server is stopped. A saved
 * name reaches the menu on its next resume, and a blank one is refused. The rate button opens the
 * market page, or shows a toast when no activity can take it.
 */
package com.lemon.quiztebaklaguku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends AppHost {
	@Test
	public void scoreSendsTheRecordAndShowsTheRanking() {
		MainActivity main = startMain().get();
		main.findViewById(R.id.btn_score).performClick();
		Score score = next(main, Score.class).get();
		settle();
		// A fresh install shows the default name, 77 points and no games; the server then ranks
		// this single record first.
		assertTrue(text(score, R.id.score_user).startsWith("Anonymous\n$ 77\nGames played: 0"));
		assertEquals("1. Anonymous 77", text(score, R.id.score_rank).trim());

		// With the server stopped, the send fails with IOException, so the rank text is the error
		// string.
		server.stop();
		main.findViewById(R.id.btn_score).performClick();
		score = next(main, Score.class).get();
		settle();
		assertEquals(score.getString(R.string.inet_error), text(score, R.id.score_rank));
	}

	@Test
	public void settingSavesANonEmptyName() {
		ActivityController<MainActivity> controller = startMain();
		MainActivity main = controller.get();
		main.findViewById(R.id.btn_setting).performClick();
		Setting setting = next(main, Setting.class).get();
		EditText name = setting.findViewById(R.id.setting_name);
		assertEquals("Anonymous", name.getText().toString());
		name.setText("Budi");
		setting.findViewById(R.id.btn_save).performClick();
		assertTrue(setting.isFinishing());
		// After a pause and a resume, the menu shows the saved name.
		controller.pause().resume();
		assertEquals("Budi", text(main, R.id.quiz_username));

		main.findViewById(R.id.btn_setting).performClick();
		setting = next(main, Setting.class).get();
		((EditText) setting.findViewById(R.id.setting_name)).setText(" ");
		setting.findViewById(R.id.btn_save).performClick();
		assertFalse(setting.isFinishing());
		assertEquals(setting.getString(R.string.empty_name), ShadowToast.getTextOfLatestToast());
		assertEquals("Budi", new MusikDB(main).getName());
	}

	@Test
	public void helpRatesTheAppInTheMarket() {
		MainActivity main = startMain().get();
		main.findViewById(R.id.btn_help).performClick();
		Help help = next(main, Help.class).get();
		help.findViewById(R.id.btn_rate).performClick();
		Intent market = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.lemon.quiztebaklaguku", market.getDataString());

		// checkActivities(true) makes startActivity fail when no activity matches the Intent, and
		// Fungsi.launchMarket then shows a toast instead.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		help.findViewById(R.id.btn_rate).performClick();
		assertEquals("Play Store app not found", ShadowToast.getTextOfLatestToast());
	}
}

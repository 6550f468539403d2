/*
 * Plays one- and two-player quizzes from end to end against GameServer, serving small song lists
 * in place of the default one. Time is driven by hand through the paused main looper and AppHost's
 * executor. The tests cover scoring and the Result screen, points that shrink with answer time and
 * stop at zero, and the Quiz2p answer layouts. They also cover leaving right after an answer,
 * empty playlists, a failed playlist load, clips under 50 KiB being fetched again, and a clip name
 * pointing outside the cache. The helpers find answer buttons by title and read button labels in
 * order.
 */
package com.lemon.quiztebaklaguku;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

public class QuizTest extends AppHost {
	/**
	 * Two songs are in genre 2 and two in genre 3. The pop button asks for genre 2 (play-again
	 * later carries "2"), so a pop quiz gets Band A then Band B. Each gets four options, because
	 * the list holds four titles.
	 */
	static final String SONGS = "2|Band A|Title A\n2|Band B|Title B\n3|Band C|Title C\n3|Band D|Title D\n";

	private Quiz openQuiz(MainActivity main) {
		main.findViewById(R.id.btn_pop).performClick();
		return next(main, Quiz.class).get();
	}

	/**
	 * Returns the first button whose label equals title when right is true, or the first one that
	 * differs when right is false. So answer(layout, t, false) picks a wrong option for the song
	 * titled t.
	 */
	private static Button answer(LinearLayout layout, String title, boolean right) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			Button btn = (Button) layout.getChildAt(i);
			if (btn.getText().toString().equals(title) == right) return btn;
		}
		throw new AssertionError("no such answer");
	}

	@Test
	public void onePlayerQuizScoresAndEndsInResult() throws Exception {
		serve(SONGS);
		List<ShadowMediaPlayer> players = new ArrayList<>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		MainActivity main = startMain().get();
		main.findViewById(R.id.btn_pop).performClick();
		ActivityController<Quiz> controller = next(main, Quiz.class);
		Quiz quiz = controller.get();
		settle();
		LinearLayout answers = quiz.findViewById(R.id.quizlayout);
		// Four titles in the list give each question four options, one button each.
		assertEquals(4, answers.getChildCount());

		answer(answers, "Title A", true).performClick();
		// A wrong button clicked right after the right one changes nothing: the points show only
		// +10, from 77 to 87.
		answer(answers, "Title A", false).performClick();
		assertEquals("$ 87", text(quiz, R.id.quiz_point));
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(900));
		// Finding Title A still succeeds at 900 ms, which shows the first question stays on screen
		// until a full second has passed.
		answer(answers, "Title A", true);
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
		answer(answers, "Title B", false).performClick();
		// A wrong answer costs 5 points: 87 drops to 82.
		assertEquals("$ 82", text(quiz, R.id.quiz_point));
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));

		// With two songs, the second answer ends the game and opens Result with one right and one
		// wrong.
		Result result = next(quiz, Result.class).get();
		assertEquals("Correct: 1", text(result, R.id.result_correct));
		assertEquals("Wrong: 1", text(result, R.id.result_wrong));
		assertEquals("Band A - Title A\nBand B - Title B\n", text(result, R.id.result_songs));
		MusikDB db = new MusikDB(result);
		// Result recorded the game once through MusikDB: one play, one right answer, one wrong.
		assertEquals("1", db.getTotalPlay());
		assertEquals("1", db.getTotalWin());
		assertEquals("1", db.getTotalLose());

		result.findViewById(R.id.btn_play_again).performClick();
		Intent again = shadowOf(result).getNextStartedActivity();
		assertEquals(Quiz.class.getName(), again.getComponent().getClassName());
		assertEquals("2", again.getStringExtra("genre"));
		assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		result.findViewById(R.id.btn_menu).performClick();
		Intent menu = shadowOf(result).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue((menu.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

		assertTrue(quiz.getExternalCacheDir().list().length > 0);
		controller.pause().stop().destroy();
		// Destroying the quiz deletes the clips it downloaded into the external cache.
		assertEquals(0, quiz.getExternalCacheDir().list().length);
		// 13 s is the clip length AppHost gives every media player; after it, each player the quiz
		// created must have reached END.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(13));
		for (ShadowMediaPlayer player : players) assertEquals(ShadowMediaPlayer.State.END, player.getState());
	}

	@Test
	public void slowerAnswersEarnLessAndPointsNeverFallBelowZero() throws Exception {
		Quiz quiz = openQuiz(startMain().get());
		settle();
		MusikDB db = new MusikDB(quiz);
		String[] titles = { "Summer Lights", "Dancing in Neon", "Sugar Heart" };
		// Answering after 4, 7 and 10 s earns 6, 3 and 1 points, so 77 becomes 83, then 86, then
		// 87.
		int[] seconds = { 4, 7, 10 }, points = { 83, 86, 87 };
		for (int q = 0; q < 3; q++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds[q]));
			// Real time passes here as well as the looper's clock.
			Thread.sleep(1100);
			shadowOf(getMainLooper()).idle();
			answer(quiz.findViewById(R.id.quizlayout), titles[q], true).performClick();
			assertEquals(String.valueOf(points[q]), db.getPoint());
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
			settle();
		}
		// After setMinPoint(83), a wrong answer leaves the shown points at 0 rather than a
		// negative number.
		db.setMinPoint(83);
		answer(quiz.findViewById(R.id.quizlayout), "Call Me Tonight", false).performClick();
		assertEquals("$ 0", text(quiz, R.id.quiz_point));
	}

	/**
	 * Adds each child's text followed by '|', so four buttons read "D|C|B|A|".
	 */
	private static String labels(LinearLayout layout) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < layout.getChildCount(); i++) sb.append(((TextView) layout.getChildAt(i)).getText()).append('|');
		return sb.toString();
	}

	/**
	 * Both players see the titles in the same order, but player 1's letters run D to A and player
	 * 2's run A to D. So Title A is D for player 1 and A for player 2.
	 */
	private Result2p playTwoPlayers(Quiz2p quiz, String player1Button) {
		settle();
		LinearLayout player1 = quiz.findViewById(R.id.player1);
		assertEquals("D|C|B|A|", labels(player1));
		assertEquals("A|B|C|D|", labels(quiz.findViewById(R.id.player2)));
		assertEquals("D. Title A|C. Title B|B. Title C|A. Title D|", labels(quiz.findViewById(R.id.player1quest)));
		assertEquals("A. Title A|B. Title B|C. Title C|D. Title D|", labels(quiz.findViewById(R.id.player2quest)));
		// Player 1 clicks the given letter first, then player 2 clicks A, the right option. The
		// results show that player 1's click decides the round: D gives 1 : 0 and C gives 0 : 0.
		for (int i = 0; i < player1.getChildCount(); i++) {
			if (((Button) player1.getChildAt(i)).getText().equals(player1Button)) player1.getChildAt(i).performClick();
		}
		((LinearLayout) quiz.findViewById(R.id.player2)).getChildAt(0).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One second after the answers, the quiz opens Result2p.
		return next(quiz, Result2p.class).get();
	}

	@Test
	public void twoPlayerQuizEndsInResult2p() throws Exception {
		serve("2|Band A|Title A\n3|Band B|Title B\n3|Band C|Title C\n3|Band D|Title D\n");
		MainActivity main = startMain().get();
		main.findViewById(R.id.btn_2pemain).performClick();
		// In this test, item 1 of the genre dialog gives genre 2; the result's song list holds
		// only Band A.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Result2p result = playTwoPlayers(next(main, Quiz2p.class).get(), "D");
		assertEquals("Player 1 wins \n 1 : 0", text(result, R.id.result_score));
		assertEquals("Band A - Title A\n", text(result, R.id.result_songs));

		result.findViewById(R.id.btn_play_again).performClick();
		// Play-again reopens Quiz2p with the same genre and the same single song, so the layouts
		// that playTwoPlayers checks appear again.
		result = playTwoPlayers(next(result, Quiz2p.class).get(), "C");
		assertEquals("Draw \n 0 : 0", text(result, R.id.result_score));
	}

	@Test
	public void leavingRightAfterAnAnswerOpensNoResult() throws Exception {
		serve("2|Band A|Title A\n3|Band B|Title B\n");
		MainActivity main = startMain().get();
		main.findViewById(R.id.btn_pop).performClick();
		ActivityController<Quiz> quiz = next(main, Quiz.class);
		settle();
		((LinearLayout) quiz.get().findViewById(R.id.quizlayout)).getChildAt(0).performClick();
		// The quiz is destroyed within the second between an answer and the next screen; neither
		// Quiz nor Quiz2p may start anything afterwards.
		quiz.pause().stop().destroy();
		main.findViewById(R.id.btn_2pemain).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ActivityController<Quiz2p> quiz2p = next(main, Quiz2p.class);
		settle();
		((LinearLayout) quiz2p.get().findViewById(R.id.player2)).getChildAt(0).performClick();
		quiz2p.pause().stop().destroy();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(quiz.get()).getNextStartedActivity());
		assertNull(shadowOf(quiz2p.get()).getNextStartedActivity());
	}

	@Test
	public void emptyPlaylistClosesTheQuiz() throws Exception {
		serve(SONGS);
		MainActivity main = startMain().get();
		// Hard rock has no songs in SONGS, so the quiz closes itself with a toast; item 3 of the
		// two-player dialog closes Quiz2p the same way.
		main.findViewById(R.id.btn_hard_rock).performClick();
		Quiz quiz = next(main, Quiz.class).get();
		settle();
		assertTrue(quiz.isFinishing());
		assertEquals("No song in this playlist", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.btn_2pemain).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Quiz2p quiz2p = next(main, Quiz2p.class).get();
		settle();
		assertTrue(quiz2p.isFinishing());
	}

	@Test
	public void playlistThatIsNotJsonIsLoadedAgain() {
		MainActivity main = startMain().get();
		// With the server stopped no playlist arrives, so the quiz offers to load it again.
		server.stop();
		openQuiz(main);
		executor.runAll();
		shadowOf(getMainLooper()).idle();
		assertEquals("Retry Loading Music Playlist", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void clipUnder50KiBIsFetchedAgain() throws Exception {
		serve(SONGS);
		Quiz quiz = openQuiz(startMain().get());
		settle();
		File clip = new File(quiz.getExternalCacheDir(), "song1.mp3");
		try (RandomAccessFile f = new RandomAccessFile(clip, "rw")) {
			// 51199 bytes is one short of 50 KiB (51200); a full clip from the server is 51,708
			// bytes.
			f.setLength(51199);
		}
		// Clip names count up from song0, so song1 belongs to the second song, needed once Title A
		// is answered. Counting its downloads now shows that exactly one more follows.
		long fetched = server.requests.stream().filter(r -> r.startsWith("/m/song1.mp3")).count();
		answer(quiz.findViewById(R.id.quizlayout), "Title A", true).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog buffering = ShadowAlertDialog.getLatestAlertDialog();
		// Because the clip is too short, the quiz shows a Buffering dialog while it downloads the
		// clip again.
		assertEquals("Buffering", shadowOf(buffering).getTitle().toString());
		settle();
		assertFalse(buffering.isShowing());
		assertEquals(fetched + 1, server.requests.stream().filter(r -> r.startsWith("/m/song1.mp3")).count());
		assertTrue(clip.length() >= 51200);
	}

	@Test
	public void twoPlayerClipUnder50KiBIsFetchedAgain() throws Exception {
		serve(SONGS);
		MainActivity main = startMain().get();
		main.findViewById(R.id.btn_2pemain).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Quiz2p quiz = next(main, Quiz2p.class).get();
		settle();
		File clip = new File(quiz.getExternalCacheDir(), "song1.mp3");
		try (RandomAccessFile f = new RandomAccessFile(clip, "rw")) {
			// 100 bytes is far below 51200, so Quiz2p's copy of song1 is fetched again too.
			f.setLength(100);
		}
		((LinearLayout) quiz.findViewById(R.id.player2)).getChildAt(0).performClick();
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Buffering", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		settle();
		assertTrue(clip.length() >= 51200);
	}

	@Test
	public void clipNameOutsideTheCacheIsRefused() throws Exception {
		// The fourth field names the clip "../x", which would put x.mp3 one directory above the
		// cache.
		serve("2|Band A|Title A|../x\n3|Band B|Title B\n");
		Quiz quiz = openQuiz(startMain().get());
		executor.runAll();
		shadowOf(getMainLooper()).idle();
		executor.runAll();
		shadowOf(getMainLooper()).idle();
		assertEquals("Something wrong with palylist, Reseting playlist", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(quiz.getExternalCacheDir().getParentFile(), "x.mp3").exists());
		// No clip was requested at all, so the name is refused before any download.
		assertTrue(server.requests.stream().noneMatch(r -> r.startsWith("/m/")));
	}
}

package com.lemon.quiztebaklaguku;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import gameserver.GameServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The host's part for the tests and the start: the stand-in server, an SD card, media info, AsyncTasks. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {
	protected GameServer server;
	protected PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void startHost() throws IOException {
		server = new GameServer(Paths.get("stubs/songs.txt")).start();
		ShadowPausedAsyncTask.overrideExecutor(executor);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(13000, 0));
	}

	@After
	public void stopHost() {
		server.stop();
		executor.shutdownNow();
	}

	/** Serves these songs (genre|band|title[|clip] lines) instead of stubs/songs.txt. */
	protected void serve(String songs) throws IOException {
		Path file = Files.createTempFile("songs", ".txt");
		Files.writeString(file, songs);
		server.stop();
		server = new GameServer(file).start();
	}

	/** Runs the AsyncTasks and the main looper until neither has work left. */
	protected void settle() {
		for (int round = 0; round < 100; round++) {
			shadowOf(getMainLooper()).idle();
			if (executor.runAll() == 0) return;
		}
		throw new AssertionError("the app's tasks never come to an end");
	}

	protected ActivityController<MainActivity> startMain() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		return main;
	}

	/** Builds the screen that the activity started last, which must be of class cls. */
	protected <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	protected static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}
}

/*
 * Runs the main menu on Robolectric as a single test and reports it on standard output. It prints
 * the app name, the point and user texts, and each button in the content tree with its enabled
 * state. It then draws the window with native graphics into target/main-menu.png.
 */
package com.lemon.quiztebaklaguku;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/** The start: runs the app's main menu on Robolectric against the stand-in server (mvn -q test -Dtest=Launcher). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppHost {
	@Test
	public void start() throws IOException {
		MainActivity main = startMain().get();
		System.out.println("== " + main.getString(R.string.app_name) + " ==");
		System.out.println(text(main, R.id.quiz_point) + "   " + text(main, R.id.quiz_username));
		printButtons(main.findViewById(android.R.id.content));

		View decor = main.getWindow().getDecorView();
		// setup() has already laid out the decor view, so its width and height size the bitmap;
		// the class's NATIVE graphics mode is what lets draw fill in real pixels.
		Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the screen: target/main-menu.png");
	}

	/**
	 * Walks the view tree depth first, so buttons print in layout order; a Button is printed and
	 * its children are not visited.
	 */
	private static void printButtons(View view) {
		if (view instanceof Button) {
			System.out.println("[" + ((Button) view).getText() + "]" + (view.isEnabled() ? "" : " (disabled)"));
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printButtons(((ViewGroup) view).getChildAt(i));
		}
	}
}

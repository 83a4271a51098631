/*
 * Launches SplashActivity, waits until the start loader has dropped its delegate, accepts an alert
 * if one is showing, then takes the MainActivity that follows. It then visits the news,
 * competitions and medals sections in that order. For each one it prints every row to standard
 * output and draws the window's decor view into a PNG.
 */
package com.talneren.sochi;

import static org.robolectric.Shadows.shadowOf;

import DataModel.StartLoadingManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The app's start, with Robolectric as its Android host: the launcher, then each section of the
 * main screen, whose rows are printed and whose screen is written to target/screen-*.png.
 * Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// A null delegate is taken to mean the start's loading has ended; only then is the alert
		// looked for.
		App.waitFor(() -> StartLoadingManager.getInstance(RuntimeEnvironment.getApplication()).delegate == null);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// The alert may never appear, or may already be closed; when it is up, MainActivity only
		// starts after its positive button.
		if (alert != null && alert.isShowing()) {
			System.out.println("alert: " + shadowOf(alert).getMessage());
			alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		MainActivity main = App.next(MainActivity.class);
		show(main, R.id.newsButton, R.id.newsListView, "news");
		show(main, R.id.competitionsButton, R.id.competitionListView, "competitions");
		show(main, R.id.medalsButton, R.id.medalsListView, "medals");
	}

	private void show(MainActivity main, int button, int list, String name) throws Exception {
		ListView rows = App.section(main, button, list);
		System.out.println("== " + name);
		for (String row : App.rows(rows)) {
			System.out.println("  " + row);
		}
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		screenshot(main, "target/screen-" + name + ".png");
	}

	private void screenshot(Activity activity, String path) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size; Bitmap.createBitmap throws if either side is 0, so
		// the window must have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screen: " + path);
	}
}

/*
 * Builds the main screen on each creation. The three section buttons share one click path into
 * showSection, which swaps a new fragment into the container and marks only that button as
 * selected. onCreate also sets the sponsor bitmap, scaled to the display width, as the top bar's
 * background, and offers the rating dialog when the preferences allow it.
 */
package com.talneren.sochi;

import DataModel.OlympicPrefs;
import DataModel.SERVER_CONSTANTS;
import DataModel.Sponsor;
import DataModel.SponsorParser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * News, competitions and medals, switched by three buttons into one container, with the sponsor
 * image in the top bar and the banner at the bottom.
 */
public class MainActivity extends FragmentActivity {

	/**
	 * Drives both the listener setup and the selection marking, so a new section needs its id here
	 * and a branch in showSection.
	 */
	private static final int[] SECTION_BUTTONS = { R.id.newsButton, R.id.competitionsButton, R.id.medalsButton };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		for (final int buttonId : SECTION_BUTTONS) {
			findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showSection(buttonId);
				}
			});
		}

		Sponsor sponsor = SponsorParser.getInstance(getApplicationContext()).getSponsor();
		if (sponsor != null) {
			// A missing sponsor or a null bitmap leaves the top bar with the layout's own
			// background.
			Bitmap background = sponsor.getResizedBitmap(getWindowManager().getDefaultDisplay().getWidth());
			if (background != null) {
				findViewById(R.id.topBar).setBackgroundDrawable(new BitmapDrawable(getResources(), background));
			}
		}

		// After a recreation, such as a rotation, the fragment manager restores the fragment that
		// was in the container, so only a fresh start opens news.
		if (savedInstanceState == null) {
			showSection(R.id.newsButton);
		}

		OlympicPrefs prefs = OlympicPrefs.getInstance(getApplicationContext());
		// onCreate runs again on every recreation, so this is called then too.
		prefs.registerLaunch();
		if (!prefs.isRateAppAlertDisabled() && prefs.isNeedToShowRateAlert()) {
			showRateAlert(prefs);
		}
	}

	/**
	 * Any id other than the competitions and medals buttons falls back to news.
	 */
	public void showSection(int buttonId) {
		Fragment fragment;
		if (buttonId == R.id.competitionsButton) {
			fragment = new CompetitionFragment();
		} else if (buttonId == R.id.medalsButton) {
			fragment = new MedalsFragment();
		} else {
			fragment = new NewsListFragment();
		}
		for (int id : SECTION_BUTTONS) {
			findViewById(id).setSelected(id == buttonId);
		}
		// No back stack entry is added, so Back leaves the activity instead of returning to the
		// previous section.
		getSupportFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
	}

	private void showRateAlert(final OlympicPrefs prefs) {
		// Cancelling with Back runs none of the three listeners, so the prefs stay as they are.
		new AlertDialog.Builder(this)
				.setTitle(R.string.rateTitle)
				.setMessage(R.string.rateText)
				.setPositiveButton(R.string.rateNow, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SERVER_CONSTANTS.GOOGLE_PLAY_URL)));
						prefs.disableRateAppAlert();
					}
				})
				.setNeutralButton(R.string.rateLater, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						prefs.dropLaunchCount();
					}
				})
				.setNegativeButton(R.string.rateNever, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						prefs.disableRateAppAlert();
					}
				})
				.show();
	}
}

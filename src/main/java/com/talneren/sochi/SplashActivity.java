package com.talneren.sochi;

import DataModel.OlympicPrefs;
import DataModel.StartLoadingManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * The launcher: starts the loading of all data, shows its progress and opens MainActivity when it
 * completes. Within 10 minutes of the last splash screen MainActivity opens at once.
 */
public class SplashActivity extends Activity implements StartLoadingManager.LoadingProgressDelegate {

	ProgressBar progressBar;
	AlertDialog noInternetAlert;
	boolean loadingCompleted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the paths and unpacks the archive on first start, before anything reads them.
		StartLoadingManager manager = StartLoadingManager.getInstance(getApplicationContext());
		OlympicPrefs prefs = OlympicPrefs.getInstance(getApplicationContext());

		if (!prefs.isNeedOpenSplashScreen()) {
			manager.startLoadingAllData();
			openMain();
			return;
		}
		prefs.setTimestampWhenSplashScreenOpened();

		setContentView(R.layout.splash);
		progressBar = (ProgressBar) findViewById(R.id.splashProgress);
		manager.delegate = this;
		manager.startLoadingAllData();
	}

	private void openMain() {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	@Override
	public void loadingUpdate(int loadingPercent) {
		progressBar.setProgress(loadingPercent);
	}

	@Override
	public void loadingComplete() {
		loadingCompleted = true;
		// While the no-internet alert is open, MainActivity opens when it is dismissed.
		if (noInternetAlert == null || !noInternetAlert.isShowing()) {
			openMain();
		}
	}

	@Override
	public void showNoInternet() {
		noInternetAlert = new AlertDialog.Builder(this)
				.setTitle(R.string.noInternetTitle)
				.setMessage(R.string.noInternetText)
				.setPositiveButton(R.string.ok, null)
				.create();
		noInternetAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (loadingCompleted) {
					openMain();
				}
			}
		});
		noInternetAlert.show();
	}
}

package com.talneren.sochi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

/**
 * A screen with a share button: it offers VK, Facebook and Twitter, and reports the result of the
 * VK and Facebook screens.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * The request code Sharing.shareVk starts VkActivity with.
	 */
	static final int REQUEST_VK_SHARING = 1;

	public void share(View v) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.shareTitle)
				.setItems(R.array.shareNetworks, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							shareVK();
						} else if (which == 1) {
							shareFB();
						} else {
							shareTW();
						}
					}
				})
				.show();
	}

	protected void shareVK() {
	}

	protected void shareFB() {
	}

	protected void shareTW() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FacebookActivity.REQUEST_SHARING || requestCode == REQUEST_VK_SHARING) {
			int message = resultCode == FacebookActivity.RESULT_SHARING_SUCCESFULL ? R.string.shareOK : R.string.shareERORR;
			Toast.makeText(this, getString(message), Toast.LENGTH_LONG).show();
		}
	}
}

package com.talneren.sochi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DataModel.SERVER_CONSTANTS;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharingTest {

	NewsDetailsActivity details;

	@Before
	public void setUp() throws Exception {
		App.reset();
		App.startServer();
		MainActivity main = App.start();
		ListView list = (ListView) main.findViewById(R.id.newsListView);
		list.performItemClick(list.getChildAt(6), 6, 0);
		details = App.next(NewsDetailsActivity.class);
		App.waitFor(() -> details.findViewById(R.id.newsWebViewContaner).isShown());
	}

	@After
	public void tearDown() throws Exception {
		App.stopServer();
	}

	private ShadowActivity.IntentForResult share(Activity activity, int network) {
		activity.findViewById(R.id.shareButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(network);
		App.idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private int resultOf(Class<? extends Activity> type, Intent intent) {
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		App.waitFor(activity::isFinishing);
		return shadowOf(activity).getResultCode();
	}

	@Test
	public void chooserOffersTheThreeNetworks() {
		String text = "Фигурное катание: произвольная программа пар. http://talneren.com/olympic/n021.html";
		String picture = SERVER_CONSTANTS.IMAGES_PATH + "/n021.jpg";

		ShadowActivity.IntentForResult vk = share(details, 0);
		assertEquals(VkActivity.class.getName(), vk.intent.getComponent().getClassName());
		assertEquals(1, vk.requestCode);
		assertEquals(text, vk.intent.getStringExtra("TEXT"));
		assertEquals(picture, vk.intent.getStringExtra("IMAGE_PATH"));

		ShadowActivity.IntentForResult facebook = share(details, 1);
		assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
		assertEquals(2124, facebook.requestCode);
		assertEquals("photo_post_sharing", facebook.intent.getStringExtra("PUBLISH_TYPE"));

		share(details, 2);
		Activity twitter = App.next(PrepareRequestTokenActivity.class);
		assertEquals("Фигурное катание: произвольная программа пар", twitter.getIntent().getStringExtra("tweet_msg"));
		assertEquals(picture, twitter.getIntent().getStringExtra("tweet_pic"));
		// Twitter can't be reached from here, so the sign-in ends in the error message.
		App.waitFor(twitter::isFinishing);
		assertEquals(details.getString(R.string.shareERORR), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookPostsThePictureAndTheScreenSaysSo() {
		ShadowActivity.IntentForResult facebook = share(details, 1);
		int result = resultOf(FacebookActivity.class, facebook.intent);
		assertEquals(FacebookActivity.RESULT_SHARING_SUCCESFULL, result);
		shadowOf(details).receiveResult(facebook.intent, result, null);
		assertEquals(details.getString(R.string.shareOK), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookLinkAndPhotoCases() {
		Intent link = new Intent().putExtra("PUBLISH_TYPE", "link_sharing").putExtra("TEXT", "Текст")
				.putExtra("SHARING_URL", "http://talneren.com");
		assertEquals(0, resultOf(FacebookActivity.class, link));
		Intent photoWithoutPicture = new Intent().putExtra("PUBLISH_TYPE", "photo_post_sharing").putExtra("TEXT", "Текст")
				.putExtra("IMAGE_PATH", "/nowhere.jpg");
		assertEquals(1, resultOf(FacebookActivity.class, photoWithoutPicture));
		Intent unknown = new Intent().putExtra("PUBLISH_TYPE", "item_sharing");
		assertEquals(1, resultOf(FacebookActivity.class, unknown));
	}

	@Test
	public void competitionSharesItsPage() {
		Intent intent = new Intent(details, CompetitionDetailActivity.class).putExtra("competitionID", "c102");
		CompetitionDetailActivity competition = Robolectric.buildActivity(CompetitionDetailActivity.class, intent).setup().get();
		App.idle();
		ShadowActivity.IntentForResult facebook = share(competition, 1);
		assertEquals("Сноуборд: Слоупстайл. Мужчины. Финал 08.02 09:00", facebook.intent.getStringExtra("TEXT"));
		assertEquals(SERVER_CONSTANTS.LOCAL_SHARE_IMAGE_PATH, facebook.intent.getStringExtra("IMAGE_PATH"));
		assertTrue(new java.io.File(SERVER_CONSTANTS.LOCAL_SHARE_IMAGE_PATH).isFile());
	}

	@Test
	public void vkFailuresComeBackAsErrors() {
		ShadowActivity.IntentForResult request = share(details, 0);
		VkActivity denied = Robolectric.buildActivity(VkActivity.class, request.intent).setup().get();
		WebView webView = (WebView) denied.findViewById(R.id.socialWebView);
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("https://oauth.vk.com/authorize?client_id=" + Constants.API_ID));
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, VkActivity.REDIRECT_URL + "#error=access_denied");
		assertTrue(denied.isFinishing());
		assertEquals(1, shadowOf(denied).getResultCode());

		VkActivity signedIn = Robolectric.buildActivity(VkActivity.class, request.intent).setup().get();
		WebView signInView = (WebView) signedIn.findViewById(R.id.socialWebView);
		shadowOf(signInView).getWebViewClient().shouldOverrideUrlLoading(signInView,
				VkActivity.REDIRECT_URL + "#access_token=abc&expires_in=86400&user_id=42");
		// VK's API can't be reached from here, so the post fails.
		App.waitFor(signedIn::isFinishing);
		assertEquals(1, shadowOf(signedIn).getResultCode());
		shadowOf(details).receiveResult(request.intent, 1, null);
		assertEquals(details.getString(R.string.shareERORR), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedTwitterTokenGoesStraightToTheTweet() {
		PreferenceManager.getDefaultSharedPreferences(details).edit().putString("oauth_token", "token")
				.putString("oauth_token_secret", "secret").commit();
		details.findViewById(R.id.shareButton).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		App.waitFor(() -> details.getString(R.string.shareERORR).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}
}

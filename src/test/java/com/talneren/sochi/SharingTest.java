/*
 * Opens article row 6 (n021) in setUp and waits until its web view container is shown, then shares
 * it, or a competition, to VK, Facebook and Twitter. share() presses the share button, picks a
 * chooser item and returns the activity started for a result. resultOf() runs a sharing activity
 * with an intent until it finishes and gives back its result code. Tests that post start the
 * social server and read what it kept in posts.txt.
 */
package com.talneren.sochi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import DataModel.SERVER_CONSTANTS;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
		details = App.openNews(App.start(), 6);
		App.waitFor(() -> details.findViewById(R.id.newsWebViewContaner).isShown());
	}

	@After
	public void tearDown() throws Exception {
		App.stopServer();
	}

	private ShadowActivity.IntentForResult share(Activity activity, int network) {
		activity.findViewById(R.id.shareButton).performClick();
		// Chooser item 0 is VK, 1 Facebook and 2 Twitter, as the assertions below show.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(network);
		App.idle();
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private int resultOf(Class<? extends Activity> type, Intent intent) {
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// The result code is read only after the activity asks to finish; App.waitFor polls until
		// then.
		App.waitFor(activity::isFinishing);
		return shadowOf(activity).getResultCode();
	}

	@Test
	public void chooserStartsVkAndFacebookWithTheNews() {
		// The shared text is the title, a period and the article link; the picture is n021.jpg in
		// IMAGES_PATH. VK is started with request code 1 and Facebook with 2124.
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
	}

	@Test
	public void facebookPostsThePictureAndTheScreenSaysSo() {
		ShadowActivity.IntentForResult facebook = share(details, 1);
		int result = resultOf(FacebookActivity.class, facebook.intent);
		assertEquals(FacebookActivity.RESULT_SHARING_SUCCESFULL, result);
		// Feeds the result back to the article as its activity result, which shows the shareOK
		// toast.
		shadowOf(details).receiveResult(facebook.intent, result, null);
		assertEquals(details.getString(R.string.shareOK), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void facebookLinkAndPhotoCases() {
		Intent link = new Intent().putExtra("PUBLISH_TYPE", "link_sharing").putExtra("TEXT", "Текст")
				.putExtra("SHARING_URL", "http://talneren.com");
		// A link share ends with 0; a photo whose file is missing and an unknown PUBLISH_TYPE both
		// end with 1.
		assertEquals(0, resultOf(FacebookActivity.class, link));
		Intent photoWithoutPicture = new Intent().putExtra("PUBLISH_TYPE", "photo_post_sharing").putExtra("TEXT", "Текст")
				.putExtra("IMAGE_PATH", "/nowhere.jpg");
		assertEquals(1, resultOf(FacebookActivity.class, photoWithoutPicture));
		Intent unknown = new Intent().putExtra("PUBLISH_TYPE", "item_sharing");
		assertEquals(1, resultOf(FacebookActivity.class, unknown));
		// Made anew while the sign-in screen is up: its result still reaches the session.
		Robolectric.buildActivity(FacebookActivity.class, link).setup(new Bundle()).get().onActivityResult(64206, Activity.RESULT_OK, null);
	}

	private CompetitionDetailActivity openCompetition() {
		// Built directly with c102 rather than through the competitions list.
		Intent intent = new Intent(details, CompetitionDetailActivity.class).putExtra("competitionID", "c102");
		CompetitionDetailActivity competition = Robolectric.buildActivity(CompetitionDetailActivity.class, intent).setup().get();
		App.idle();
		return competition;
	}

	/**
	 * The lines that the VK and Twitter stand-in kept, once there are that many.
	 */
	private List<String[]> posts(Path social, int count) {
		Path file = social.resolve("posts.txt");
		// Waits until the file holds exactly count lines, so a file that skips past count never
		// ends the wait.
		App.waitFor(() -> Files.exists(file) && lines(file).size() == count);
		List<String[]> posts = new ArrayList<String[]>();
		for (String line : lines(file)) {
			// The -1 limit keeps trailing empty fields, so column indices stay fixed even when the
			// last columns are empty.
			posts.add(line.split("\t", -1));
		}
		return posts;
	}

	private static List<String> lines(Path file) {
		try {
			return Files.readAllLines(file);
		} catch (IOException e) {
			// Rethrown unchecked so lines() can be called inside the waitFor lambda.
			throw new UncheckedIOException(e);
		}
	}

	@Test
	public void competitionSharesItsPage() {
		CompetitionDetailActivity competition = openCompetition();
		ShadowActivity.IntentForResult facebook = share(competition, 1);
		// A competition shares its sport, event, day and time, with the picture written to
		// LOCAL_SHARE_IMAGE_PATH.
		assertEquals("Сноуборд: Слоупстайл. Мужчины. Финал 08.02 09:00", facebook.intent.getStringExtra("TEXT"));
		assertEquals(SERVER_CONSTANTS.LOCAL_SHARE_IMAGE_PATH, facebook.intent.getStringExtra("IMAGE_PATH"));
		assertTrue(new java.io.File(SERVER_CONSTANTS.LOCAL_SHARE_IMAGE_PATH).isFile());
	}

	@Test
	public void vkSignsInAndPostsTheCompetitionWithItsLinkAndPicture() throws Exception {
		Path social = App.startSocialServer();
		CompetitionDetailActivity competition = openCompetition();
		ShadowActivity.IntentForResult request = share(competition, 0);
		VkActivity vk = Robolectric.buildActivity(VkActivity.class, request.intent).setup().get();
		WebView signIn = (WebView) vk.findViewById(R.id.socialWebView);
		// The redirect built from the sign-in URL is handed to the WebView's client as if the page
		// had navigated there, which completes the sign-in.
		String redirect = App.redirectOf(shadowOf(signIn).getLastLoadedUrl());
		shadowOf(signIn).getWebViewClient().shouldOverrideUrlLoading(signIn, redirect);
		App.waitFor(vk::isFinishing);
		assertEquals(0, shadowOf(vk).getResultCode());
		shadowOf(competition).receiveResult(request.intent, 0, null);
		assertEquals(competition.getString(R.string.shareOK), ShadowToast.getTextOfLatestToast());

		String[] post = posts(social, 1).get(0);
		// Post columns: 3 holds the text, 4 the attachments (photo, the id from column 2, an
		// underscore and digits, then the store link), and 5 the file name of the upload, whose
		// bytes must equal the share image.
		assertEquals("Сноуборд: Слоупстайл. Мужчины. Финал 08.02 09:00", post[3]);
		assertTrue(post[4], post[4].matches("photo" + post[2] + "_\\d+,https://play.google.com/store/apps/details\\?id=com.talneren.sochi"));
		assertArrayEquals(Files.readAllBytes(Paths.get(SERVER_CONSTANTS.LOCAL_SHARE_IMAGE_PATH)), Files.readAllBytes(social.resolve(post[5])));
	}

	@Test
	public void twitterSignsInKeepsTheTokenAndTweetsThePicture() throws Exception {
		Path social = App.startSocialServer();
		share(details, 2);
		// Twitter returns no result to the article: share starts the sign-in, the next ACTION_VIEW
		// intent is the authorize page, and its redirect comes back through newIntent.
		ActivityController<PrepareRequestTokenActivity> twitter = App.launch(PrepareRequestTokenActivity.class);
		Intent browser = App.nextIntent(intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
		twitter.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(App.redirectOf(browser.getDataString()))));
		App.waitFor(twitter.get()::isFinishing);
		assertEquals(details.getString(R.string.shareOK), ShadowToast.getTextOfLatestToast());
		String[] tweet = posts(social, 1).get(0);
		// The tweet holds the bare title (column 2), and its upload (column 3) must match n021.jpg
		// byte for byte.
		assertEquals("Фигурное катание: произвольная программа пар", tweet[2]);
		assertArrayEquals(Files.readAllBytes(Paths.get(SERVER_CONSTANTS.IMAGES_PATH, "n021.jpg")), Files.readAllBytes(social.resolve(tweet[3])));

		// The kept token tweets at once.
		int toasts = ShadowToast.shownToastCount();
		// With the token kept, the second share posts at once: the posts reach 2, one more toast
		// appears and no browser starts.
		share(details, 2);
		assertEquals(2, posts(social, 2).size());
		App.waitFor(() -> ShadowToast.shownToastCount() == toasts + 1);
		assertEquals(details.getString(R.string.shareOK), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	@Test
	public void refusedSignInsEndInErrors() throws Exception {
		App.startSocialServer();
		ShadowActivity.IntentForResult request = share(details, 0);
		VkActivity vk = Robolectric.buildActivity(VkActivity.class, request.intent).setup().get();
		WebView signIn = (WebView) vk.findViewById(R.id.socialWebView);
		shadowOf(signIn).getWebViewClient().shouldOverrideUrlLoading(signIn,
				VkActivity.REDIRECT_URL + "#error=access_denied&error_reason=user_denied");
		assertTrue(vk.isFinishing());
		assertEquals(1, shadowOf(vk).getResultCode());
		shadowOf(details).receiveResult(request.intent, 1, null);
		assertEquals(details.getString(R.string.shareERORR), ShadowToast.getTextOfLatestToast());

		share(details, 2);
		ActivityController<PrepareRequestTokenActivity> twitter = App.launch(PrepareRequestTokenActivity.class);
		Uri authorize = App.nextIntent(intent -> Intent.ACTION_VIEW.equals(intent.getAction())).getData();
		// The callback carries the real oauth_token from the authorize URL but a verifier
		// not-given; it ends in the error toast and leaves no stored sign-in.
		twitter.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.OAUTH_CALLBACK_URL + "?oauth_token="
				+ authorize.getQueryParameter("oauth_token") + "&oauth_verifier=not-given")));
		App.waitFor(twitter.get()::isFinishing);
		assertEquals(details.getString(R.string.shareERORR), ShadowToast.getTextOfLatestToast());
		assertTrue(!TwitterUtils.isAuthenticated(PreferenceManager.getDefaultSharedPreferences(details)));
	}
}

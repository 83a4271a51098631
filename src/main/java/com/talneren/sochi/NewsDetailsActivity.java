/*
 * Shows one news item or article in a WebView by filling a raw HTML template with font sizes from
 * OlympicPrefs and the item's fields. onCreate builds the layout, then either renders the locally
 * stored full item or asks NewsParser to download it, which reports back through
 * fullNewsDownloaded; the shown item is kept in fullNews for the share actions and for
 * re-rendering. The activity registers as a font observer in onCreate and unregisters in
 * onDestroy, and a font switch rebuilds the whole layout and renders the item again. Links tapped
 * in the page are not followed in place but offered to an external viewer after a confirmation
 * dialog.
 */
package com.talneren.sochi;

import DataModel.News;
import DataModel.NewsParser;
import DataModel.OlympicPrefs;
import DataModel.SERVER_CONSTANTS;

import GalroNor.ImageSetter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class NewsDetailsActivity extends BaseFragmentActivity implements NewsParser.FullNewsDownloadListener, OlympicPrefs.FontObserverInterface
{

  WebView webView ;
  ImageView artcleImage ;

  /**
   * Set once showFullNews runs with a non-null item; the share methods do nothing while it is
   * null.
   */
  News fullNews ;
  ProgressBar progressBar ;
  TextView canNotDownloadNewsText;
  ScrollView webViewContainer;
  TextView textViewTitle ;
  @Override
  protected void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    // The layout must exist before either branch below, since both touch progressBar or the
    // content views.
    this.reloadAlllayout();

    String longID = getIntent().getStringExtra("news_long_id");
    News news = NewsParser.getInstance(this).getNewsFull(longID);
    // A stored item with no body text counts as not yet downloaded.
    if (news == null || news.text == null || news.text.equals(""))
      downloadFullNews(longID);
    else {
      this.fullNewsDownloaded(news);
    }
    OlympicPrefs.getInstance(getApplicationContext()).addFontObserver(this);
  }

  /**
   * Also called on every font change: it re-inflates the layout and re-binds all view fields and
   * click handlers, so anything set on the old views is lost and has to be restored by
   * showFullNews.
   */
  public void reloadAlllayout() {
    setContentView(R.layout.news_details);

    webView = (WebView) findViewById(R.id.newsDetailWebView);
    webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

    webView.setWebViewClient(new WebViewClient() {
        public void onPageFinished(WebView view, String url)
        {
          super.onPageFinished(view, url);
          webView.invalidate();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          if (url == null)
            return false;

          openUrlInBrowser(url);
          return true;
        }
      });

    progressBar = (ProgressBar) findViewById(R.id.newsDetailsViewActivityIndicator);
    canNotDownloadNewsText = (TextView) findViewById(R.id.newsCantDownloadText);
    webViewContainer = (ScrollView) findViewById(R.id.newsWebViewContaner);
    textViewTitle = (TextView) findViewById(R.id.newsTypeTitle);
    artcleImage = (ImageView) findViewById(R.id.newsDetailImage);

    findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          goBack(v);
        }
      });
    findViewById(R.id.shareButton).setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          share(v);
        }
      });

    findViewById(R.id.fontButton).setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v) {
        fontChange(v);
      }
    });

    
  }

  public void goBack(View v) {
    super.onBackPressed();
  }

  public void fontChange(View v) {
    OlympicPrefs.getInstance(getApplicationContext()).switchFont();
  }

  @Override
  protected void shareFB() {
    // Plain news (type 0) shares a fixed local image, other types share the article image cached
    // as <longId>.jpg by the list adapter's download; the text carries the title and the site link
    // built from urlToSite.
    if (fullNews != null) {
      if (fullNews.type == 0) {
        Sharing.shareFacebook(this, SERVER_CONSTANTS.LOCAL_SHARE_IMAGE_PATH, fullNews.title, fullNews.title + ". http://talneren.com" + fullNews.urlToSite, true) ;
      } else {
        Sharing.shareFacebook(this, SERVER_CONSTANTS.IMAGES_PATH + File.separator + fullNews.longId + ".jpg", fullNews.title + ". http://talneren.com" + fullNews.urlToSite, null, true) ;
      }
    }


  }

  @Override
  protected void shareVK() {
    // Same image choice as shareFB: the fixed local image for plain news, the cached article image
    // otherwise.
    if (fullNews != null) {
      if (fullNews.type == 0) {
        Sharing.shareVk(this, SERVER_CONSTANTS.LOCAL_SHARE_IMAGE_PATH, fullNews.title + ". http://talneren.com" + fullNews.urlToSite, null);
      } else {
        Sharing.shareVk(this, SERVER_CONSTANTS.IMAGES_PATH + File.separator + fullNews.longId + ".jpg", fullNews.title + ". http://talneren.com" + fullNews.urlToSite, null);
      }
    }


  }

  @Override
  protected void shareTW() {
    // For plain news no image is attached to the tweet, only the title.
    if (fullNews != null){
      if (fullNews.type == 0) {
        Sharing.shareTwitter(this, null, fullNews.title);
      } else {
        Sharing.shareTwitter(this, SERVER_CONSTANTS.IMAGES_PATH + File.separator + fullNews.longId + ".jpg", fullNews.title);
      }
    }

  }

  /**
   * The result arrives asynchronously through fullNewsDownloaded, which hides the progress bar
   * again.
   */
  public void downloadFullNews(String longID) {
    progressBar.setVisibility(View.VISIBLE);
    NewsParser.getInstance(this).downloadFullNews(longID, this);
  }

  /**
   * A null item is ignored, which fontChanged relies on when nothing has been loaded yet.
   */
  public void showFullNews(News news) {
    if (news != null) {
      webViewContainer.setVisibility(View.VISIBLE);
      try {
        this.fullNews = news;

        // Type 0 is a news item with no header image; type 1 is an article whose cached image is
        // shown if the file decodes. Other types get neither a title nor image handling.
        if (news.type == 0) {
          textViewTitle.setText(getString(R.string.oneNewsTitle));
        } else if (news.type == 1){
          textViewTitle.setText(getString(R.string.oneArticleTitle));
          if (news.imageURL != null && news.imageURL.length() != 0) {
            ImageSetter imageSetter = new ImageSetter();
            Bitmap bmpImage = imageSetter.decodeBitmapFromFilesystem(SERVER_CONSTANTS.IMAGES_PATH + File.separator + news.longId + ".jpg");
            if (bmpImage != null) {
              Display display = getWindowManager().getDefaultDisplay();
              int dstWidth = display.getWidth();
              int srcH = bmpImage.getHeight();
              int srcW = bmpImage.getWidth();
              // Scales to the display width keeping the aspect ratio: an 800x600 bitmap on a
              // 1080-pixel-wide display becomes 1080x810.
              int dstHeight = dstWidth * srcH / srcW;
              Drawable d = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(bmpImage, dstWidth, dstHeight, true));

              Drawable layers[] = new Drawable[2];
              layers[0] = d;
              // The corner drawable is the upper layer, drawn over the photo.
              layers[1] = getResources().getDrawable(R.drawable.article_image_corner);

              LayerDrawable layerDrawable = new LayerDrawable(layers);
              artcleImage.setImageDrawable(layerDrawable);

            } else
              artcleImage.setVisibility(View.GONE);
          } else
            artcleImage.setVisibility(View.GONE);
        }

        Date dateDate = new Date(news.publication_timestamp*1000);
        // Uses the default locale's weekday names, unlike the list headers, which use their own
        // symbols.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE dd.MM.yyyy");
        String date = dateFormat.format(dateDate);

        String template = loadHTMLTemplate();
        if (template != null) {

          OlympicPrefs prefs = OlympicPrefs.getInstance(getApplicationContext());

          // The argument order must match the template's format specifiers: eight font sizes, then
          // date, title, head (empty when null), body text and source title. A stray percent sign
          // in the template makes String.format throw, which the catch below only logs.
          String endHTML = String.format(template, prefs.getFont(14), prefs.getFont(14), prefs.getFont(8), prefs.getFont(16), prefs.getFont(6), prefs.getFont(12), prefs.getFont(8), prefs.getFont(11), date, news.title, news.head != null?news.head:"", news.text, news.sourceTitle);
          String mime = "text/html";
          String encoding = "utf-8";
          // With a null base URL, relative links in the HTML have no page address to resolve
          // against.
          webView.loadDataWithBaseURL(null, endHTML, mime, encoding, null);

        }

      } catch (Exception e) {
        // Failures are only logged; the container has already been made visible.
        Log.e(this.toString(), "Cant load data in WebView, reason = " + e.getMessage());
      }
    }

  }

  @Override
  public void fullNewsDownloaded(News fullNews) {
    // A null result means the download failed, so the error text is shown instead of content.
    progressBar.setVisibility(View.GONE);
    if (fullNews == null) {
      canNotDownloadNewsText.setVisibility(View.VISIBLE);
    } else {
      this.showFullNews(fullNews);
    }

  }

  /**
   * Lines are joined without their line breaks, so the template must not depend on them; any read
   * failure returns null, and showFullNews then loads nothing.
   */
  String loadHTMLTemplate() {
    StringBuilder total = new StringBuilder();
    try (InputStream iStream = getResources().openRawResource(R.raw.newshtml)) {
      BufferedReader reader = new BufferedReader(new InputStreamReader(iStream, Charset.defaultCharset()));
      String line;
      while ((line = reader.readLine()) != null) {
        total.append(line);
      }
    } catch (Exception e) {
      return null;
    }

    return total.toString();
  }

  @Override
  public void fontChanged() {
    // Rebuilding the layout drops the loaded page, so the stored item is rendered again with the
    // new font sizes.
    this.reloadAlllayout();
    showFullNews(this.fullNews);
  }

  @Override
  public void onDestroy() {
    // Unregistering here keeps the prefs singleton from calling back into a destroyed activity.
    OlympicPrefs.getInstance(getApplicationContext()).removeFontObserver(this);
    super.onDestroy();
  }

  /**
   * The user must confirm before the URL is handed to ACTION_VIEW; since the dialog is not
   * cancelable, Back does not close it, only its two buttons do.
   */
  private void openUrlInBrowser(final String url) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.webViewAlertText) + " " + url + " " + getString(R.string.webViewAlertTextAppend))
      .setCancelable(false)
      .setTitle(getString(R.string.webViewAlertTitle))
      .setPositiveButton(getString(R.string.webViewAlertOk), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
          startActivity(i);

          dialog.cancel();
        }
      })
      .setNegativeButton(getString(R.string.webViewAlertCancel), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          dialog.cancel();
        }
      });
    AlertDialog alert = builder.create();
    alert.show();
  }

}

/*
 * Image banner that takes the Banner from BannerParser when it is built, scales its bitmap to the
 * screen width and draws a corner graphic over it. A tap opens WebViewActivity on the banner's URL
 * and logs a Flurry event. When there is no banner or no image, the view hides itself.
 */
package GalroNor;

import DataModel.Banner;
import DataModel.BannerParser;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talneren.sochi.R;
import com.talneren.sochi.WebViewActivity;
import com.flurry.android.FlurryAgent;

public class BannerView extends ImageView {

    Banner banner;

    public BannerView(Context context) {
        super(context);
        initBanner();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBanner();
    }

    /**
     * Both constructors call this, so code-created and XML-inflated banners load the same way.
     */
    private void initBanner() {
        BannerParser bannerParser = BannerParser.getInstance(this.getContext());
        banner = bannerParser.getBanner();
        if (banner != null && banner.image != null) {
            WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int width = display.getWidth();

            // The display width is passed to getResizedBitmap so the banner is sized to the screen
            // width.
            Drawable drawable = new BitmapDrawable(this.getResources(), banner.getResizedBitmap(width));
            Drawable[] layers = new Drawable[2];
            layers[0] = drawable;
            layers[1] = this.getResources().getDrawable(R.drawable.banner_corner);
            // LayerDrawable draws layers in array order, so the corner image at index 1 sits over
            // the banner.
            LayerDrawable layerDrawable = new LayerDrawable(layers);
            this.setImageDrawable(layerDrawable);
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A null or empty URL makes the tap do nothing and logs no event.
                    if (banner != null && banner.url_to_open != null && !banner.url_to_open.equals("")) {
                        Intent intent = new Intent(BannerView.this.getContext(), WebViewActivity.class);
                        intent.putExtra("urlToOpen", banner.url_to_open);
                        BannerView.this.getContext().startActivity(intent);
                        FlurryAgent.logEvent("BottomBannerClick");
                    }
                }
            });
        } else {
            // GONE rather than INVISIBLE, so a missing banner takes no layout space.
            this.setVisibility(View.GONE);
        }
    }
}

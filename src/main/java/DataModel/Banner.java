package DataModel;

import android.graphics.Bitmap;

public class Banner {
	
	public String id;
	public String url_to_banner;
	public String url_to_open;
	
	public Bitmap image;
	private Bitmap resizedBitmap;
	
	/**
	 * Computed once for each banner and width; a call with another width scales the image again.
	 */
	public Bitmap getResizedBitmap(int actual_width) {
		if (resizedBitmap != null && resizedBitmap.getWidth() == actual_width) {
			return resizedBitmap;
		} else if (image == null) {
			return null;
		} else {
			int h = image.getHeight();
			int w = image.getWidth();
			// определяем на сколько процентов изменилось в измененной
			int new_h = (actual_width * h) / w;

			resizedBitmap = getResizedBitmap(image, new_h, actual_width);
			return resizedBitmap;
		}

	}

	/**
	 * Scales to exactly the given size with filtering. A null bitmap gives null.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		if (bm == null) {
			return null;
		}
		  return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
		}

	
}

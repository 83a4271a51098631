/*
 * Holds one sponsor banner's id and image URL, with the decoded image in a static field shared by
 * all instances. getResizedBitmap(int) scales that image once to a target width and keeps its
 * aspect ratio; for example, 640x100 at width 320 gives 320x50.
 */
package DataModel;

import android.graphics.Bitmap;

public class Sponsor {
	public static Bitmap bg_image;
	boolean isResized = false;
	public String url_to_bg_image;
	public String id;
	
	public Bitmap getResizedBitmap(int w) {
		if (isResized) {
			return Sponsor.bg_image;
		} else {
			if (Sponsor.bg_image == null) return null;
			int h, w1, h1;
			h =  Sponsor.bg_image.getHeight();
			w1= Sponsor.bg_image.getWidth();
			h1 = w * h / w1;
			
			Sponsor.bg_image = getResizedBitmap( Sponsor.bg_image, h1, w);
			isResized = true;
			return Sponsor.bg_image;
		}
	}
	
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
	    if (bm == null) return null;
	    return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}
	
	
}

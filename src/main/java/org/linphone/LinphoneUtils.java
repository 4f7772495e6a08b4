/*
 * Static view helpers: a dp-to-pixel conversion that uses the display density, and a picture
 * loader that falls back to a placeholder resource.
 */
package org.linphone;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.ImageView;

import java.io.InputStream;

public final class LinphoneUtils {

	private LinphoneUtils() {
	}

	/** Converts dp to pixels for this screen. */
	public static int pixelsToDpi(Resources res, int dp) {
		// For example, 16 dp at density 2.0 gives 32; any fraction is cut off by the int cast.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
	}

	/** Shows the picture behind uri, or notFoundResource when it cannot be read. */
	public static void setImagePictureFromUri(Context context, ImageView view, Uri uri, int notFoundResource) {
		Bitmap bitmap = null;
		// Any failure, including a null stream, is caught; bitmap then stays null and the fallback
		// resource is shown.
		try {
			InputStream input = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
		} catch (Exception e) {
			// no picture
		}
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
		} else {
			view.setImageResource(notFoundResource);
		}
	}
}

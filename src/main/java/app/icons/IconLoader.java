package app.icons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads browser control icons stored as classpath resources, choosing the file by icon mode and
 * screen density bucket.
 */
public class IconLoader {
	
	/**
	 * -1 means "not read yet". The first Context passed fixes the density for all later calls on
	 * this instance.
	 */
	public float density = -1;
	
	/**
	 * 2.0 and above gives "xl", 1.5 up to 2.0 gives "l", below 1 gives "s", and anything else
	 * gives "m". For example, 1.33 gives "m" and 0.75 gives "s".
	 */
	public final String densityBucket(Context context) {
		if (density == -1)
			density = context.getResources().getDisplayMetrics().density;
		
        if (density >= 2.0) {
            return "xl";
        } else if (density >= 1.5) {
            return "l";
        } else if (density < 1) {
            return "s";
        } else {
            return "m";
        }
    }
	
	/**
	 * Loads a new Bitmap object for the "browser icon" specific to the
	 * given mode and the device's screen density
	 * 
	 * @param m an {@link IconMode IconMode} value
	 * @param ctx a {@link android.content.Context Context} object
	 * 
	 * @see IconMode
	 */
	public Bitmap loadBrowserIcon(IconMode m, Context ctx) throws IOException {
		
		InputStream in = null;
		try {
			in = IconLoader.class.getClassLoader().getResource("com/noqoush/adfalcon/android/sdk/images/browser_icon_" + m.toString() + "_" + densityBucket(ctx) + ".png").openStream();
			// decodeStream returns null when the data cannot be decoded, so the caller may receive
			// null.
			return BitmapFactory.decodeStream(in);
		} finally {
			// The stream is closed even when decoding throws. An exception from close propagates
			// to the caller.
			if (in != null)
				in.close();
		}
	}
	
	/**
	 * Loads a new Bitmap object for the "close icon" specific to the
	 * given mode and the device's screen density
	 * 
	 * @param m an {@link IconMode IconMode} value
	 * @param ctx a {@link android.content.Context Context} object
	 * 
	 * @see IconMode
	 */
	public Bitmap loadCloseIcon(IconMode m, Context ctx) throws IOException {
		
		InputStream in = null;
		try {
			in = IconLoader.class.getClassLoader().getResource("com/noqoush/adfalcon/android/sdk/images/close_icon_" + m.toString() + "_" + densityBucket(ctx) + ".png").openStream();
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null)
				in.close();
		}
	}
	
	/**
	 * Loads a new Bitmap object for the "forward icon" specific to the
	 * given mode and the device's screen density
	 * 
	 * @param m an {@link IconMode IconMode} value
	 * @param ctx a {@link android.content.Context Context} object
	 * 
	 * @see IconMode
	 */
	public Bitmap loadForwardIcon(IconMode m, Context ctx) throws IOException {
		
		InputStream in = null;
		try {
			in = IconLoader.class.getClassLoader().getResource("com/noqoush/adfalcon/android/sdk/images/forward_icon_" + m.toString() + "_" + densityBucket(ctx) + ".png").openStream();
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null)
				in.close();
		}
	}
	
	/**
	 * Loads a new Bitmap object for the "refresh icon" specific to the
	 * given mode and the device's screen density
	 * 
	 * @param m an {@link IconMode IconMode} value
	 * @param ctx a {@link android.content.Context Context} object
	 * 
	 * @see IconMode
	 */
	public Bitmap loadRefreshIcon(IconMode m, Context ctx) throws IOException {
		
		InputStream in = null;
		try {
			in = IconLoader.class.getClassLoader().getResource("com/noqoush/adfalcon/android/sdk/images/refresh_icon_" + m.toString() + "_" + densityBucket(ctx) + ".png").openStream();
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null)
				in.close();
		}
	}
	
	/**
	 * Loads a new Bitmap object for the "stop icon" specific to the
	 * given mode and the device's screen density
	 * 
	 * @param m an {@link IconMode IconMode} value
	 * @param ctx a {@link android.content.Context Context} object
	 * 
	 * @see IconMode
	 */
	public Bitmap loadStopIcon(IconMode m, Context ctx) throws IOException {
		
		InputStream in = null;
		try {
			in = IconLoader.class.getClassLoader().getResource("com/noqoush/adfalcon/android/sdk/images/stop_icon_" + m.toString() + "_" + densityBucket(ctx) + ".png").openStream();
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null)
				in.close();
		}
	}
	
	/**
	 * Loads a new Bitmap object for the "back icon" specific to the
	 * given mode and the device's screen density
	 * 
	 * @param m an {@link IconMode IconMode} value
	 * @param ctx a {@link android.content.Context Context} object
	 * 
	 * @see IconMode
	 */
	public Bitmap loadBackIcon(IconMode m, Context ctx) throws IOException {
		
		InputStream in = null;
		try {
			in = IconLoader.class.getClassLoader().getResource("com/noqoush/adfalcon/android/sdk/images/back_icon_" + m.toString() + "_" + densityBucket(ctx) + ".png").openStream();
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null)
				in.close();
		}
	}
}

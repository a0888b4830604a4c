/*
 * Dialog button handler that refuses a web page's geolocation request: clicking calls the stored
 * callback for the stored origin with allow false and retain true.
 */
package ad.display;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

public class GeolocationDenyListener implements DialogInterface.OnClickListener{

	public final GeolocationPermissions.Callback cb;
	public final String origin;
	public GeolocationDenyListener(AdWebChromeClient pweb, GeolocationPermissions.Callback cb, String origin) {
		this.cb = cb;
		this.origin = origin;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		cb.invoke(origin, false, true);
	}

}

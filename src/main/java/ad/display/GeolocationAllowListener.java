/*
 * Dialog button handler that grants a web page's geolocation request: clicking calls the stored
 * callback for the stored origin with allow true and retain true.
 */
package ad.display;

import android.content.DialogInterface;
import android.webkit.GeolocationPermissions;

public class GeolocationAllowListener implements DialogInterface.OnClickListener{

	public final GeolocationPermissions.Callback cb;
	public final String origin;
	public GeolocationAllowListener(AdWebChromeClient pweb, GeolocationPermissions.Callback cb, String origin) {
		this.cb = cb;
		this.origin = origin;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		cb.invoke(origin, true, true);
	}

}

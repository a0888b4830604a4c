/*
 * A WebView subclass that adds nothing beyond the superclass constructor.
 */
package ad.display;

import android.content.Context;
import android.webkit.WebView;

public class AdWebView extends WebView{
	
	public AdWebView(Context context) {
		super(context);
	}

}

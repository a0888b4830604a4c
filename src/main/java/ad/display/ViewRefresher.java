/*
 * A Runnable that, when the host has a custom view, invalidates it, requests layout and focuses
 * it, then always clears the host's reference to it.
 */
package ad.display;

public class ViewRefresher implements Runnable {
	
	public final AdWebChromeClient host;
	
	public ViewRefresher(final AdWebChromeClient outer) {
		this.host = outer;
	}
	
	@Override
	public void run() {
		if( AdWebChromeClient.getCustomView(host) != null ) {
  			AdWebChromeClient.getCustomView(host).invalidate();
  			AdWebChromeClient.getCustomView(host).requestLayout();
  			AdWebChromeClient.getCustomView(host).requestFocus();
  		}

		AdWebChromeClient.assignCustomView(host, null);
	}
}

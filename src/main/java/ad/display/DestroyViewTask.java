/*
 * Runnable that destroys the holder's WebView, fetched via WebViewHolder.getWebView when it runs;
 * any exception is ignored.
 */
package ad.display;

public class DestroyViewTask implements Runnable {
  public final WebViewHolder webViewHolder;
  
  /** Ctor. */
  public DestroyViewTask(
      final WebViewHolder webViewHolder) {
    this.webViewHolder = webViewHolder;
  }
  
  
  @Override
  public void run() {
    try {
      WebViewHolder.getWebView(webViewHolder).destroy();
    } catch (Exception ex) {
      // NOP
    }
  }
}

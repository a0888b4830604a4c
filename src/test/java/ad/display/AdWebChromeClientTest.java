/*
 * Checks under Robolectric how AdWebChromeClient handles a JavaScript confirm when it is built
 * with the application context and two null arguments. It must return true and cancel the
 * JsResult. The JsResult has a no-op receiver, so only its cancelled state is observed.
 */
package ad.display;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdWebChromeClientTest {

    @Test
    public void confirmWithoutAnActivityIsCancelled() {
        JsResult result = new JsResult(r -> { });
        AdWebChromeClient client = new AdWebChromeClient(RuntimeEnvironment.getApplication(), null, null);

        assertTrue(client.onJsConfirm(new WebView(RuntimeEnvironment.getApplication()), "about:blank", "Go on?", result));
        assertTrue(shadowOf(result).wasCancelled()); // the page's script is not left waiting
    }
}

/*
 * Runnable that hands a stored message and throwable to the error listener of a RequestTask when
 * it runs.
 */
package ad.util;

import ads.mediation.AdController;

public class ErrorNotifier implements Runnable {
    public final RequestTask owner;
    public final String message;
    public final Throwable error;

    public ErrorNotifier(RequestTask owner, String message, Throwable error) {
        this.owner = owner;
        this.message = message;
        this.error = error;
    }

    public void run() {
        // A missing listener is ignored. A listener that is present is cast to AdController, so it
        // must be one.
        ErrorListener notifier = RequestTask.getErrorListener(this.owner);
        if (notifier != null) {
            ((AdController) notifier).onError(this.message, this.error);
        }

    }
}

/*
 * Callbacks for ad action events, each given the request's AdSession; every method declares
 * Exception, so callers must handle failures.
 */
package app.events;

import ad.display.AdActionEvent;
import b.j.a.a.a.c.AdError;

public interface EventListener {

    public void onAdEvent(AdSession session, AdActionEvent event) throws Exception;

    public void onAdError(AdSession session, AdActionEvent event, AdError error, String message) throws Exception;

    public void onAdClicked(AdSession session, AdActionEvent event) throws Exception;

    public void onAdExpanded(AdSession session, AdActionEvent event) throws Exception;

    public void onAdDismissed(AdSession session, AdActionEvent event) throws Exception;
}

/*
 * Session state in which the ad counts as dismissed. Every event except a dismissal throws an
 * exception. A dismissal notifies the dispatcher, drops the request's tracker and returns the
 * session to IdleState.
 */
package app.ad.state;

import ad.display.AdActionEvent;
import app.ad.error.AdError;
import app.events.AdSession;
import app.events.EventListener;

public class DismissedState implements EventListener {

    @Override
    public void onAdEvent(AdSession adSession, AdActionEvent actionEvent) throws Exception {
        throw new Exception("Ad has already been dismissed");
    }

    @Override
    public void onAdClicked(AdSession adSession, AdActionEvent actionEvent) throws Exception {
        throw new Exception("Ad has already been dismissed");
    }

    @Override
    public void onAdDismissed(AdSession adSession, AdActionEvent actionEvent) {
        // The dispatcher is notified before the tracker is cleared and the state is switched, and
        // the next event on the session goes to the new IdleState.
        adSession.dispatcher.notifyDismissed();
        if (adSession.request.tracker != null) adSession.request.tracker = null;
        adSession.listener = new IdleState();
    }

    @Override
    public void onAdExpanded(AdSession adSession, AdActionEvent actionEvent) throws Exception {
        throw new Exception("Ad has already been dismissed");
    }

    @Override
    public void onAdError(AdSession adSession, AdActionEvent actionEvent, AdError errorType, String errorMessage) throws Exception {
        throw new Exception("Ad has already been dismissed");
    }
}

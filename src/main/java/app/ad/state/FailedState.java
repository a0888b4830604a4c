/*
 * Session state for a failed ad, in which only onAdError does work and every other event throws.
 * It fills in a default error type and message, clears the request's tracker, reports through the
 * dispatcher and returns the session to IdleState.
 */
package app.ad.state;

import ad.display.AdActionEvent;
import app.ad.error.AdError;
import app.events.AdSession;
import app.events.EventListener;

public class FailedState implements EventListener {
    @Override
    public void onAdEvent(AdSession adSession, AdActionEvent actionEvent) throws Exception {
        throw new Exception("Can't process failed ad");
    }

    @Override
    public void onAdClicked(AdSession adSession, AdActionEvent actionEvent) throws Exception {
        throw new Exception("Can't process failed ad");
    }

    @Override
    public void onAdDismissed(AdSession adSession, AdActionEvent actionEvent) throws Exception {
        throw new Exception("Can't process failed ad");
    }

    @Override
    public void onAdExpanded(AdSession adSession, AdActionEvent actionEvent) throws Exception {
        throw new Exception("Can't process failed ad");
    }

    @Override
    public void onAdError(AdSession adSession, AdActionEvent actionEvent, AdError errorType, String errorMessage) {
        // A null type becomes GENERIC_SDK_ERROR, and a null, empty or all-whitespace message
        // becomes a default text, so notifyError never receives either as null.
        if(errorType == null) {
            errorType = AdError.GENERIC_SDK_ERROR;
        }
        if(errorMessage == null || errorMessage.trim().isEmpty()) {
            errorMessage = "Error while loading ad";
        }

        if (adSession.request.tracker != null) adSession.request.tracker = null;
        adSession.dispatcher.notifyError(actionEvent, errorType, errorMessage);
        // Switching to IdleState comes last, so a later error on this session is handled by
        // IdleState rather than here.
        adSession.listener = new IdleState();
    }
}

/*
 * Forwards ad events to an AdController, passing along the AdEvent stored at construction. Every
 * method first checks for a controller, so calls made while it is null do nothing. Any exception
 * is reported through ErrorReporter and not rethrown.
 */
package app.events;

import ad.display.AdActionEvent;
import ad.display.AdController;
import ad.display.AdEvent;
import b.j.a.a.a.c.AdError;
import b.j.a.a.a.j.ErrorReporter;

public class EventDispatcher {

    public AdEvent event;
    public AdController controller;

    public EventDispatcher(AdController controller, AdEvent event) {
        try {
            this.controller = controller;
            this.event = event;
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * Acts only when the argument is an AdActionEvent, but the controller is notified with the
     * stored event field, not with the argument.
     */
    public void dispatchEvent(AdEvent e) {
        try {
            if (e instanceof AdActionEvent && controller != null) {
                controller.notifyAction(event);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * Applies the same AdActionEvent check as dispatchEvent, then passes the stored event with the
     * given error and message.
     */
    public void dispatchError(AdEvent e, AdError error, String message) {
        try {
            if (e instanceof AdActionEvent && controller != null) {
                controller.notifyError(event, error, message);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    /**
     * May be called at any time to replace the controller; passing null turns every notify method
     * into a no-op.
     */
    public void setController(AdController controller) {
        this.controller = controller;
    }

    public void notifyClick() {
        try {
            if (controller != null) {
                controller.notifyClick(event);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    public void notifyClosed() {
        try {
            if (controller != null) {
                controller.notifyClosed(event);
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }

    public void notifyPause() {
        try {
            if (controller != null) {
                controller.notifyPause();
            }
        } catch (Exception ex) {
            ErrorReporter.report(ex);
        }
    }
}

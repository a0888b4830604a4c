/*
 * Runnable that, when run, asks the given session's controller to refresh.
 */
package app.ad.state;

import app.events.AdSession;

public class StateUpdateTask implements Runnable {
    public final AdSession session;

    public StateUpdateTask(IdleState idleState, AdSession adSession) {
        this.session = adSession;
    }
    @Override
    public void run() {
        session.controller.refresh();
    }
}

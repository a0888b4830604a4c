package app.ad.state;

import app.events.AdSession;

/**
 * Runnable that refreshes the session config each time it runs.
 */
public class StateUpdateTask implements Runnable {
    public final AdSession ad;

    public StateUpdateTask(IdleState idleState, AdSession adSession) {
        this.ad = adSession;
    }
    @Override
    public void run() {
        ad.config.refresh();
    }
}

/*
 * Runs TrackerManager.trackUrl for one URL and optional beacon on its own thread. submitTracker
 * uses it when the thread pool rejects a task, and any exception is reported, not thrown.
 */
package app.tracking;

import app.ad.response.Beacon;
import b.j.a.a.a.j.ErrorReporter;

public class TrackerRunnable implements Runnable {
    public final TrackerManager manager;

    public final String url;
    public final Beacon tracker;

    public TrackerRunnable(TrackerManager manager, String url, Beacon tracker) {
        this.manager = manager;
        this.url = url;
        this.tracker = tracker;
    }

    @Override
    public void run() {
        try {
            manager.trackUrl(url, tracker);
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}

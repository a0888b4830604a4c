/*
 * Fires tracking URLs as HTTP requests on a fixed pool of five threads, trying each URL up to five
 * times. The URLs come either from a BeaconSet or from a plain list. The constructors that take a
 * Context read the user agent from a new AdWebView. fireTrackers queues one task per URL through
 * submitTracker, each task runs trackUrl, and then the pool is shut down. Submissions after that
 * are rejected by the pool and run on a dedicated thread instead.
 */
package app.tracking;

import android.content.Context;

import ad.display.AdWebView;
import b.j.a.a.a.b.AdRequestBuilder;
import app.ad.response.Beacon;
import app.ad.response.BeaconSet;
import b.j.a.a.a.j.ErrorReporter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class TrackerManager {

    public Vector<String> trackerUrls;
    public String userAgent;
    public BeaconSet config;
    /**
     * Created with the object and shut down at the end of fireTrackers; after that, execute
     * throws, and submitTracker falls back to a plain thread.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(5);

    public TrackerManager(Vector<String> trackerUrls, String userAgent) {
        try {
            this.trackerUrls = trackerUrls;
            this.userAgent = userAgent;
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public TrackerManager(Context context, Vector<String> trackerUrls) {
        try {
            this.trackerUrls = trackerUrls;
            // If creating the AdWebView fails, userAgent stays null and the error is only
            // reported.
            this.userAgent = new AdWebView(context).getSettings().getUserAgentString();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    public TrackerManager(Context context, BeaconSet config) {
        try {
            this.config = config;
            this.userAgent = new AdWebView(context).getSettings().getUserAgentString();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }

    /**
     * A beacon set, when present, takes priority and the URL list is ignored. Each beacon is
     * marked fired before its request is queued, so the flag means submitted, not delivered. If
     * both sources are null, the loop throws and the error is only reported. The pool is then
     * shut down: queued requests still run, and its threads end when they are done.
     */
    public void fireTrackers() {
        try {
            if (config != null) {
                for (Beacon tracker : config.beacons) {
                    tracker.fired = true;
                    submitTracker(tracker.url, tracker);
                }
            } else {
                for (String url : trackerUrls) {
                    submitTracker(url, null);
                }
            }

        } catch (Exception e) {
            ErrorReporter.report(e);
        }
        executor.shutdown();
    }

    public final void submitTracker(String url, Beacon tracker) {
        try {
            FutureTask<Boolean> futureTask = new FutureTask(new TrackerCallable(url, tracker));
            executor.execute(futureTask);
        } catch (Exception e) {
            // Reached when execute rejects the task, for example after shutdown; the URL is still
            // tracked, on its own thread, through TrackerRunnable calling trackUrl.
            Thread trackerThread = new Thread(new TrackerRunnable(this, url, tracker));
            trackerThread.start();
            ErrorReporter.report(e);
        }
    }

    /**
     * Adapts trackUrl to the executor; the FutureTask wrapping it is local to submitTracker, so
     * its Boolean result is not read.
     */
    private class TrackerCallable implements Callable {

        public String url;
        public Beacon tracker;

        public TrackerCallable(String url, Beacon tracker) {
            this.url = url;
            this.tracker = tracker;
        }

        @Override
        public Object call() {
            return trackUrl(url, tracker);
        }
    }

    public final Boolean trackUrl(String url, Beacon tracker) {
        // Example: against a server that always fails, counter runs from 1 to 5, the loop exits
        // with actionFailed true, and false is returned. If the second attempt succeeds, the loop
        // stops at counter 2 and returns true.
        final int MAX_TRY = 5;

        boolean actionFailed = false;
        int counter = 0;

        do {
            counter++;
            ErrorReporter.debug("Will call this tracker: " + url);
            InputStream is = null;
            HttpURLConnection connection = null;
            boolean success = false;

            try {
                AdRequestBuilder requestBuilder = new AdRequestBuilder();
                requestBuilder.address = url;
                requestBuilder.userAgent = userAgent;
                connection = requestBuilder.build();

                connection.connect();

                // an error header from the server counts as a failed attempt
                if (connection.getHeaderField("X-ADFALCON-ERROR-CODE") != null) {
                    ErrorReporter.warn("X-ADFALCON-ERROR-CODE: " + connection.getHeaderField("X-ADFALCON-ERROR-CODE")
                            + ", X-ADFALCON-ERROR-MESSAGE: " + connection.getHeaderField("X-ADFALCON-ERROR-MESSAGE"));
                } else {
                    // A 200 response body is read fully in 10-byte chunks and discarded. Any other
                    // status without the error header still counts as success.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_NO_CONTENT &&
                            connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        is = connection.getInputStream();

                        byte[] d = new byte[10];

                        while (is.read(d, 0, 10) > 0) {
                        }
                    }

                    success = true;
                }
            } catch (Exception e) {
                ErrorReporter.error("Tracker: " + e.toString());
                success = false;
            } finally {
                if (is != null)
                    try {
                        is.close();
                    } catch (Exception e) {
                        // do nothing...
                    }
                // connection is null when building the request failed; the resulting exception is
                // ignored here.
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    // do nothing ...
                }
            }

            if (success) {
                ErrorReporter.debug("The tracker was called successfully: " + url);
                actionFailed = false;

            } else {
                actionFailed = true;
            }

        } while (actionFailed && counter < MAX_TRY);

        // the beacon is marked as fired even when every attempt failed
        if (tracker != null)
            tracker.fired = true;

        // Reflects only the last attempt, since each pass overwrites actionFailed.
        return !actionFailed;
    }
}

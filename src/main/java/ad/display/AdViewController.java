/*
 * Runs one ad slot: loadAd and loadInterstitial fetch and parse a response through AdManager into
 * the shared AdRequest, then post numbered messages to this Handler, whose handleMessage drives
 * the view and listener callbacks. Status lives in the AdRequest, and changes here go through
 * setStatus under its lock; displayAd, requestRotation and rotateSlides move it from LOADING to
 * NORMAL. The view constructor and startTimer start a SlideTimer thread; stopTimer sets the flag
 * isStopped exposes and interrupts it. Errors are logged and turned into message 4 for the
 * listener.
 */
package ad.display;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.events.AdSession;
import ad.display.handlers.AdClickHandler;
import ad.display.reporting.ErrorReporter;
import app.ad.response.AdResponse;
import app.ad.response.ResourceGroup;
import app.ad.response.SlideElement;
import ad.display.types.AdError;
import content.resolver.UriFileResolver;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class AdViewController extends Handler {
    /**
     * Static lock object; launchInterstitial holds it while it fills InterstitialActivity's static
     * fields.
     */
    public static String activityKey = "loc_ADFActivity";
    public AdManager animator;
    /**
     * Wall-clock millis stamped when a load finishes or fails; -1 until the first one.
     */
    public long displayTime = -1;
    public int displayCount = 0;
    public long loadTime = 0;
    /**
     * Time the current slide was first shown; 0 means that rotateSlides's next call shows the
     * current slide and starts its clock.
     */
    public long lastSlideTime = 0;
    public AdRequest state = new AdRequest();
    public boolean stopped = false;
    public Thread thread;
    /**
     * Image loader threads started by applyLayout, kept so that the next applyLayout can interrupt
     * them.
     */
    public Vector<Thread> threads = new Vector<>();

    public enum AdStatus {
        EDIT,
        NEW,
        NORMAL,
        LOADING,
        LOADING_FAILED,
        DISPLAY_SLIDES,
        DISPLAY_SLIDES_INTERSTITIAL_AD,
        NORMAL_INTERSTITIAL_AD,
        DISPLAY_ACTION_OUT_APP,
        FAILED,
        DISPLAY_ACTION_IN_APP
    }

    /**
     * No SlideTimer or click listener is set up here and state.adView stays null, so loadAd ends
     * in LOADING_FAILED at its view post until a view is assigned.
     */
    public AdViewController(Context context, AdEvent adView) {
        synchronized (this.state) {
            try {
                this.state.settings = AdConfig.getInstance(context);
                this.state.config = null;
                this.state.context = context;
                this.state.callback = adView;
                this.animator = new AdManager();
                UriFileResolver.init(context);
            } catch (Exception exc) {
                // The listener is still null during construction, so a failure here only logs and
                // sets FAILED.
                reportError(exc, AdError.GENERIC_SDK_ERROR);
            }
        }
    }

    public AdViewController(AdView view) {
        synchronized (this.state) {
            try {
                this.state.settings = AdConfig.getInstance(view.getContext());
                this.state.config = null;
                this.state.context = view.getContext();
                this.state.adView = view;
                this.state.callback = view;
                this.animator = new AdManager();
                UriFileResolver.init(view.getContext());
                // The view variant also starts the SlideTimer thread and attaches the click
                // listener that AdClickAdapter backs.
                this.thread = createThread();
                this.thread.start();
                view.setClickListener(createClickListener());
            } catch (Exception exc) {
                reportError(exc, AdError.GENERIC_SDK_ERROR);
            }
        }
    }

    // Accessors used by the controller's helper tasks.
    public static void setLoadTime(AdViewController controller, long loadTime) {
        controller.loadTime = loadTime;
    }

    public static AdRequest getState(AdViewController controller) {
        return controller.state;
    }

    public static long getLoadTime(AdViewController controller) {
        return controller.loadTime;
    }

    public static long getDisplayTime(AdViewController controller) {
        return controller.displayTime;
    }

    public static void startRotation(AdViewController controller) {
        controller.requestRotation();
    }

    public static void advanceSlides(AdViewController controller) {
        controller.rotateSlides();
    }

    /**
     * View.post runs the update on the UI thread; throws NullPointerException if no view is set.
     */
    public static void postViewUpdate(AdViewController controller) {
        controller.state.adView.post(new ViewUpdateTask(controller));
    }

    public static boolean isStopped(AdViewController controller) {
        return controller.stopped;
    }

    public static void setDisplayTime(AdViewController controller, long displayTime) {
        controller.displayTime = displayTime;
    }

    public View.OnClickListener createClickListener() {
        return new AdClickHandler(new AdClickAdapter(this), this);
    }

    /**
     * Dispatches by message code: 1 display, 2 redraw the current slide, 3 rotate, 4 failure
     * callback from the "ec" and "ex" extras, 5 closed, 6 resumed, 8 clicked, 10 loaded, 12 clear
     * the view, 13 fire beacons; codes 7, 9 and 11 do nothing here. Listener callbacks are skipped
     * while no listener is set, and any exception is only logged, so later messages still run.
     */
    @Override
    public void handleMessage(Message msg) {
        try {
            if (msg.what == 1) {
                displayAd();
            } else if (msg.what == 2) {
                ResourceGroup slide = this.state.ad.slides.get(this.state.slideIndex);
                this.state.adView.showSlide(slide);
                this.state.adView.invalidate();
                this.state.adView.requestLayout();
            } else if (msg.what == 3) {
                rotateSlides();
            } else if (msg.what == 4) {
                if (this.state.listener != null) {
                    // The AdError is rebuilt with valueOf from the string that reportError or
                    // reportErrorMessage stored.
                    this.state.listener.onAdFailed(this.state.callback, AdError.valueOf(msg.getData().getString("ec")), msg.getData().getString("ex"));
                }
            } else if (msg.what == 5) {
                if (this.state.listener != null) {
                    this.state.listener.onAdClosed();
                }
            } else if (msg.what != 6) {
                if (msg.what == 8) {
                    if (this.state.listener != null) {
                        this.state.listener.onAdClicked(this.state.callback);
                    }
                } else if (msg.what == 10) {
                    if (this.state.adView != null) {
                        // The click listener is recreated on each successful load, so it wraps a
                        // fresh AdClickAdapter.
                        this.state.adView.setClickListener(createClickListener());
                    }
                    if (this.state.listener != null) {
                        this.state.listener.onAdLoaded(this.state.callback);
                    }
                } else if (msg.what == 12) {
                    // Collapses the view to zero size and drops its click listener after a failed
                    // load.
                    if (!(this.state == null || this.state.adView == null)) {
                        this.state.adView.removeAllViews();
                        this.state.adView.setClickListener(null);
                        if (this.state.adView.getLayoutParams() != null) {
                            this.state.adView.getLayoutParams().width = 0;
                            this.state.adView.getLayoutParams().height = 0;
                        }
                    }
                } else if (msg.what == 13) {
                    // Beacons are downloaded only when the current ad has a non-empty beacon set;
                    // a download failure is reported and the message is still passed to super.
                    if (this.state.ad != null && this.state.ad.beaconSet != null && this.state.ad.beaconSet.beacons.size() > 0) {
                        try {
                            this.animator.downloadBeacon(this.state);
                        } catch (Exception exc) {
                            ErrorReporter.report(exc);
                        }
                    }
                }
            } else if (this.state.listener != null) {
                this.state.listener.onAdResumed(this.state.callback);
            }
        } catch (Exception ex) {
            Logger2.error(ex.toString());
        }
        super.handleMessage(msg);
    }

    public final Thread createThread() {
        return new Thread(new SlideTimer(this));
    }

    /**
     * Reads the status under the same lock that setStatus takes.
     */
    public AdStatus getStatus() {
        AdStatus status;
        synchronized (this.state) {
            status = this.state.status;
        }
        return status;
    }

    /**
     * Blocking banner fetch: it builds the connection under the state lock, reads and parses the
     * body on the calling thread, then hands display work to the Handler. It does nothing while
     * the loading flag is set, when no context is set, or when the status is LOADING,
     * DISPLAY_SLIDES or either action state. Any exception sets LOADING_FAILED and reports
     * COMMUNICATION_ERROR.
     */
    public void loadAd() {
        try {
            if (!this.state.loading && this.state.context != null && getStatus() != AdStatus.LOADING && getStatus() != AdStatus.DISPLAY_SLIDES && getStatus() != AdStatus.DISPLAY_ACTION_IN_APP && getStatus() != AdStatus.DISPLAY_ACTION_OUT_APP) {
                Logger2.info("will load ad");
                this.loadTime = 0;
                setStatus(AdStatus.LOADING);
                // Index 0 with lastSlideTime 0 makes the first rotateSlides call show slide 0 and
                // start its clock.
                this.state.slideIndex = 0;
                this.lastSlideTime = 0;
                try {
                    // Clearing a running animation is best effort, and its failure is swallowed.
                    this.state.adView.post(new ClearAnimationTask(this));
                } catch (Exception e) {
                }
                HttpURLConnection urlConnection;
                synchronized (this.state) {
                    urlConnection = this.animator.buildConnection(this.state);
                }
                long ad_loading_begin = new Date().getTime();
                String body = this.animator.readResponse(urlConnection, this.state);
                Logger2.debug("requesting ad duration :" + (new Date().getTime() - ad_loading_begin));
                AdResponse response = this.animator.parseResponse(body, this.state);
                // The response is stored even when it reports an error, so state.ad holds the last
                // parse.
                this.state.ad = response;
                if (response.responseCode != 0) {
                    Logger2.warn("Failed to load new ad. error code:" + response.responseCode + " and message:" + response.message);
                    try {
                        if (this.state.listener != null) {
                            // Message 12 clears the view, but it is queued only when a listener is
                            // set.
                            Message message = obtainMessage(12);
                            message.setData(new Bundle());
                            sendMessage(message);
                        }
                    } catch (Exception exc) {
                        Logger2.error(exc.toString());
                    }
                    // Maps the server code to an AdError: 1 is NO_AVAILABLE_AD, 2 INVALID_PARAM,
                    // any other positive code MISSING_PARAM, and a negative code
                    // INTERNAL_SERVER_ERROR. For example, code 3 with message m is reported as
                    // "3:m" with MISSING_PARAM.
                    reportErrorMessage(response.responseCode + ":" + response.message, response.responseCode > 0 ? response.responseCode == 1 ? AdError.NO_AVAILABLE_AD : response.responseCode == 2 ? AdError.INVALID_PARAM : AdError.MISSING_PARAM : AdError.INTERNAL_SERVER_ERROR);
                    setStatus(AdStatus.FAILED);
                    this.state.impressionCount = 0;
                    // A failed load still stamps displayTime and resets the impression count.
                    this.displayTime = Calendar.getInstance().getTimeInMillis();
                    return;
                }
                this.state.adView.post(new ViewUpdateTask(this));
                if (response.responseType.equalsIgnoreCase("slides")) {
                    // Slide responses have their images loaded here, on the loading thread, before
                    // message 10 is sent.
                    this.animator.loadImages(this.state.context, response, this.state.settings.imageSettings);
                }
                synchronized (this.state) {
                    this.state.ad = response;
                    // impressionCount steers displayAd: only from the second load on does it
                    // animate the switch instead of showing the ad directly.
                    this.state.impressionCount++;
                }
                try {
                    sendMessage(obtainMessage(10));
                } catch (Exception e2) {
                }
                // An off-screen view parks the status at DISPLAY_SLIDES without queuing display,
                // which also makes loadAd's guard skip new loads until the status changes;
                // otherwise message 1 runs displayAd on the Handler.
                if (!this.state.adView.isShown()) {
                    synchronized (this.state) {
                        setStatus(AdStatus.DISPLAY_SLIDES);
                    }
                } else {
                    sendMessage(obtainMessage(1));
                }
                scheduleCheck();
                this.displayTime = Calendar.getInstance().getTimeInMillis();
                this.displayCount = 0;
            }
        } catch (Exception exc2) {
            ErrorReporter.report(exc2);
            setStatus(AdStatus.LOADING_FAILED);
            reportError(exc2, AdError.COMMUNICATION_ERROR);
        }
    }

    /**
     * Queues message 13 so the new ad's beacons are fired on the Handler thread.
     */
    public synchronized void scheduleCheck() {
        try {
            sendMessage(obtainMessage(13));
        } catch (Exception exc) {
            reportError(exc, AdError.GENERIC_SDK_ERROR);
        }
    }

    /**
     * Same fetch as loadAd, guarded only against LOADING and a missing context, with no view work.
     * Returns the parsed response on success and null when the server reports a nonzero code; if a
     * later step throws, it sets LOADING_FAILED and returns the response parsed so far.
     */
    public AdResponse loadInterstitial() {
        AdResponse response = null;
        try {
            if (getStatus() != AdStatus.LOADING && this.state.context != null) {
                Logger2.info("will load interstitial ad");
                this.loadTime = 0;
                setStatus(AdStatus.LOADING);
                this.state.slideIndex = 0;
                this.lastSlideTime = 0;
                HttpURLConnection urlConnection;
                synchronized (this.state) {
                    urlConnection = this.animator.buildConnection(this.state);
                }
                long ad_loading_begin = new Date().getTime();
                String body = this.animator.readResponse(urlConnection, this.state);
                Logger2.debug("requesting Ad duration: " + (new Date().getTime() - ad_loading_begin) + "ms");
                response = this.animator.parseResponse(body, this.state);
                this.state.ad = response;
                if (response.responseCode != 0) {
                    Logger2.warn("Failed to load new Ad. error code:" + response.responseCode + " and message:" + response.message);
                    reportErrorMessage(response.responseCode + ":" + response.message, response.responseCode > 0 ? response.responseCode == 1 ? AdError.NO_AVAILABLE_AD : response.responseCode == 2 ? AdError.INVALID_PARAM : AdError.MISSING_PARAM : AdError.INTERNAL_SERVER_ERROR);
                    setStatus(AdStatus.FAILED);
                    response = null;
                } else {
                    // A "url" response is inlined: the downloaded text becomes bodyText and
                    // headline, content is that text resolved against the response's base URL, and
                    // the type becomes "content" with url cleared.
                    if (response.responseType.equalsIgnoreCase("url")) {
                        String blob = UriFileResolver.download(response.url);
                        response.bodyText = blob;
                        response.headline = blob;
                        response.content = UriFileResolver.resolve(blob, response.extras.baseUrl);
                        response.responseType = "content";
                        response.url = null;
                        this.state.ad = response;
                    }
                    if (response.responseType.equalsIgnoreCase("slides")) {
                        this.animator.loadImages(this.state.context, response, this.state.settings.imageSettings);
                    }
                    Logger2.debug("synchronized (model)");
                    synchronized (this.state) {
                        Logger2.debug(" model.setResponse(response);");
                        this.state.ad = response;
                        Logger2.debug("model.incrementAdCount();");
                        this.state.impressionCount++;
                    }
                    try {
                        sendMessage(obtainMessage(10));
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception exc) {
            setStatus(AdStatus.LOADING_FAILED);
            reportError(exc, AdError.COMMUNICATION_ERROR);
        }
        return response;
    }

    public void showActionInApp() {
        setStatus(AdStatus.DISPLAY_ACTION_IN_APP);
    }

    public void showActionOutApp() {
        setStatus(AdStatus.DISPLAY_ACTION_OUT_APP);
    }

    /**
     * The first impression, or any impression with autoRotate off, goes straight to rotation:
     * DISPLAY_SLIDES, then requestRotation sets NORMAL and queues message 3. Example:
     * impressionCount 1 shows directly; 2 with autoRotate animates through DisplaySlidesListener.
     * Errors are dropped silently.
     */
    public final void displayAd() {
        try {
            if (!this.state.autoRotate || this.state.impressionCount <= 1) {
                synchronized (this.state) {
                    setStatus(AdStatus.DISPLAY_SLIDES);
                }
                requestRotation();
                return;
            }
            this.animator.animateSwitch(this.state.adView, new DisplaySlidesListener(this));
        } catch (Exception e) {
        }
    }

    /**
     * Starts a SlideTimer thread if none exists; if one exists it only interrupts it, which wakes
     * a sleeping thread rather than replacing it, and stopped is reset only for a new thread.
     */
    public void startTimer() {
        try {
            Logger2.info("will start the timer");
            if (this.thread == null) {
                this.stopped = false;
                this.thread = createThread();
                this.thread.start();
                return;
            }
            this.thread.interrupt();
        } catch (Exception exc) {
            Logger2.error(exc.toString());
        }
    }

    /**
     * Advances slide ads by elapsed time. The first call after a load shows the current slide and
     * stamps lastSlideTime; later calls advance once the whole seconds since then reach the
     * current slide's duration, and on the last slide they set NORMAL and keep the index. Example:
     * with three 5-second slides, a call 4.9 s in computes 4 and waits, while one 5.2 s in
     * computes 5 and moves to slide 1. Non-slide ads set NORMAL and are shown whole with the
     * tracker.
     */
    public final void rotateSlides() {
        try {
            if (this.state.ad == null) {
                return;
            }
            if (this.state.ad.responseType.equalsIgnoreCase("slides")) {
                long now = new Date().getTime();
                if (this.lastSlideTime == 0) {
                    applyLayout(this.state.ad.slides.get(this.state.slideIndex));
                    this.lastSlideTime = now;
                } else if (this.state.ad.slides.size() > 1 && (now - this.lastSlideTime) / 1000 >= this.state.ad.slides.get(this.state.slideIndex).duration) {
                    if (this.state.slideIndex == this.state.ad.slides.size() - 1) {
                        setStatus(AdStatus.NORMAL);
                    } else {
                        if ((this.state.slideIndex + 1) % this.state.ad.slides.size() == 0) {
                            setStatus(AdStatus.NORMAL);
                        }
                        this.state.slideIndex = (this.state.slideIndex + 1) % this.state.ad.slides.size();
                        applyLayout(this.state.ad.slides.get(this.state.slideIndex));
                        this.lastSlideTime = now;
                    }
                }
                // A one-slide ad never advances, so it is NORMAL as soon as this runs.
                if (this.state.ad.slides.size() == 1) {
                    setStatus(AdStatus.NORMAL);
                    return;
                }
                return;
            }
            setStatus(AdStatus.NORMAL);
            this.state.adView.showAd(this.state.ad, this.state.tracker);
        } catch (Exception exc) {
            reportError(exc, AdError.GENERIC_SDK_ERROR);
        }
    }

    /**
     * The stopped flag is set before the interrupt, so it holds even when no thread exists and the
     * interrupt's exception is swallowed.
     */
    public void stopTimer() {
        try {
            this.stopped = true;
            this.thread.interrupt();
        } catch (Exception ex) {
        }
    }

    /**
     * Status goes to NORMAL before message 6 queues onAdResumed.
     */
    public void resumeAd() {
        try {
            setStatus(AdStatus.NORMAL);
            sendMessage(obtainMessage(6));
        } catch (Exception ex) {
        }
    }

    /**
     * Only queues message 8, the clicked callback; no status changes.
     */
    public void finishDisplay() {
        try {
            sendMessage(obtainMessage(8));
        } catch (Exception ex) {
        }
    }

    /**
     * Hands the request, this controller, its tracker and the lifecycle object to
     * InterstitialActivity through static fields, then starts that activity. Nothing happens
     * without a current ad and context. Always returns null; failures set FAILED and report
     * GENERIC_SDK_ERROR.
     */
    public Dialog launchInterstitial(AdSession holder, AdView adView, MraidLifecycle mgr) {
        try {
            if (!(this.state.ad == null || this.state.context == null)) {
                Logger2.debug("will launch the interstitial");
                synchronized (this.state) {
                    // After this, setStatus turns the next non-failure change into
                    // NORMAL_INTERSTITIAL_AD.
                    setStatus(AdStatus.DISPLAY_SLIDES_INTERSTITIAL_AD);
                }
                // Holding the shared key keeps two launches from interleaving their writes to the
                // activity's static fields.
                synchronized (activityKey) {
                    InterstitialActivity.request = holder.request;
                    InterstitialActivity.controller = this;
                    InterstitialActivity.tracker = holder.request.tracker;
                    InterstitialActivity.lifecycle = mgr;
                    Intent intent = new Intent(this.state.context.getApplicationContext(), InterstitialActivity.class);
                    AdRequest request = holder.request;
                    // With no tracker and no URL on the current ad, the headline is copied into
                    // the request's ad URL.
                    if (request.tracker == null && this.state.ad.url == null) {
                        request.ad.url = this.state.ad.headline;
                    }
                    // NEW_TASK is required when an activity is started from a context that is not
                    // an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    holder.request.context.startActivity(intent);
                }
            }
        } catch (Exception exc) {
            setStatus(AdStatus.FAILED);
            reportError(exc, AdError.GENERIC_SDK_ERROR);
        }
        return null;
    }

    /**
     * Sets NORMAL; message 3 then runs rotateSlides on the Handler thread.
     */
    public final void requestRotation() {
        setStatus(AdStatus.NORMAL);
        sendMessage(obtainMessage(3));
    }

    public void notifyAdClosed() {
        try {
            sendMessage(obtainMessage(5));
        } catch (Exception ex) {
        }
    }

    // While an interstitial is showing, only a failure replaces its state.
    public void setStatus(AdStatus status) {
        // Example: after launchInterstitial sets DISPLAY_SLIDES_INTERSTITIAL_AD, setStatus(NORMAL)
        // stores NORMAL_INTERSTITIAL_AD, and the next call stores its argument as given;
        // setStatus(FAILED) is stored directly in either state.
        synchronized (this.state) {
            if (this.state.status == AdStatus.DISPLAY_SLIDES_INTERSTITIAL_AD && status != AdStatus.FAILED) {
                this.state.status = AdStatus.NORMAL_INTERSTITIAL_AD;
            } else {
                this.state.status = status;
            }
        }
    }

    /**
     * Interrupts each tracked loader that is still alive; null or finished entries are skipped.
     */
    public void interruptThreads() {
        for (Thread aThread : this.threads) {
            if (aThread != null) {
                try {
                    if (aThread.isAlive()) {
                        aThread.interrupt();
                    }
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Interrupts earlier image loaders, shows the slide, then starts one ImageLoader thread for
     * each element of type "i" that has fontInfo, recording each thread so the next slide can stop
     * it.
     */
    public final void applyLayout(ResourceGroup slide) {
        try {
            interruptThreads();
            this.state.adView.showSlide(slide);
            this.state.adView.invalidate();
            this.state.adView.requestLayout();
            for (int i = 0; i < slide.elements.size(); i++) {
                SlideElement element = slide.elements.get(i);
                if (element.type.equalsIgnoreCase("i") && element.fontInfo != null) {
                    try {
                        Thread aThread = new Thread(new ImageLoader(this, element, this.state.adView));
                        aThread.start();
                        this.threads.add(aThread);
                    } catch (Exception ex) {
                    }
                }
            }
        } catch (Exception exc) {
            reportError(exc, AdError.GENERIC_SDK_ERROR);
        }
    }

    public void reportLoadFailure(Exception error) {
        setStatus(AdStatus.LOADING_FAILED);
        reportError(error, AdError.COMMUNICATION_ERROR);
    }

    /**
     * Logs, then marks FAILED unless the status is already LOADING_FAILED, so reportLoadFailure's
     * status survives. With a listener set, queues message 4 with the message as "ex" (empty when
     * it is null) and the code as "ec".
     */
    public void reportError(Exception error, AdError errorCode) {
        try {
            Logger2.error(error.getMessage());
            if (getStatus() != AdStatus.LOADING_FAILED) {
                setStatus(AdStatus.FAILED);
            }
            if (this.state.listener != null) {
                Message message = obtainMessage(4);
                Bundle bundle = new Bundle();
                message.setData(bundle);
                bundle.putString("ex", error.getMessage() != null ? error.getMessage() : "");
                bundle.putString("ec", errorCode.toString());
                sendMessage(message);
            }
        } catch (Exception ex) {
            Logger2.error(ex.toString());
        }
    }

    /**
     * Like reportError, but it leaves the status to the caller and takes the message text
     * directly.
     */
    public final void reportErrorMessage(String errorMessage, AdError errorCode) {
        Logger2.error(errorMessage);
        try {
            if (this.state.listener != null) {
                Message message = obtainMessage(4);
                Bundle bundle = new Bundle();
                message.setData(bundle);
                bundle.putString("ex", errorMessage);
                bundle.putString("ec", errorCode.toString());
                sendMessage(message);
            }
        } catch (Exception ex) {
            Logger2.error(ex.toString());
        }
    }
}

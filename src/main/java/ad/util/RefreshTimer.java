/*
 * Posts one task per timer to the main thread after delaySeconds. When it fires, the task asks its
 * AdController owner whether to reload the ad or to destroy an unresponsive adapter. start always
 * cancels a pending post first, and stop saves the remaining seconds so that the next start
 * resumes the countdown.
 */
package ad.util;

import android.os.Handler;
import android.os.Looper;

import ads.mediation.AdAdapterBase;
import ads.mediation.AdController;
import ads.mediation.AdNetworkAdapter;

/**
 * Timer that runs its task on the main thread after a delay in seconds.
 */
public final class RefreshTimer {
    /**
     * Shared by every timer; removeCallbacks with this instance's task leaves other timers' posts
     * alone.
     */
    public static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /** Delay in seconds */
    public long delaySeconds = 0;
    /** start time */
    public long startedAt = -1;

    /**
     * Reused on every start, so cancel removes exactly this timer's pending run.
     */
    public final TimeoutTask task = new TimeoutTask();

    /**
     * The task casts this to AdController, so owners must be controllers.
     */
    public final Owner owner;
    
    public interface Owner {
    }

    private final class TimeoutTask implements Runnable {
        /**
         * Set by start before each post; lets one firing reload even when autoRefresh is off.
         */
        public boolean reload = false;

        public void run() {
            if (owner != null) {
                AdController controller = (AdController) owner;
                boolean reload = this.reload;
                if (!controller.destroyed) {
                    // Prefers the adapter still loading and falls back to the current one.
                    AdNetworkAdapter adapter = controller.loadingAdapter;
                    if (adapter == null) {
                        adapter = controller.currentAdapter;
                    }
                    // A timeout counts only on the controller's timeoutTimer, with an adapter
                    // present, while the state is LOADING.
                    boolean adapterTimedOut = RefreshTimer.this == controller.timeoutTimer && adapter != null
                            && controller.state == AdController.State.LOADING;
                    boolean shouldReload = reload || controller.autoRefresh;
                    if (RefreshTimer.this == controller.refreshTimer && shouldReload) {
                        SdkLogger.LOG.info("Reloading an Ad...");
                        controller.loadAd(controller.adRequest);
                    } else if (adapterTimedOut) {
                        SdkLogger.LOG.warning("Current adapter is not responding, destroying...");
                        // Destroys the inner adapter wrapped by AdAdapterBase, not the wrapper.
                        AdNetworkAdapter<?> ad = ((AdAdapterBase) adapter).adapter;
                        if (ad != null) {
                            ad.onDestroy();
                        }
                    }
                }
            }
        }
    }

    public RefreshTimer(Owner owner, long delay){
        this.owner = owner;
        this.delaySeconds = delay;
    }

    /**
     * Cancels the timer.
     */
    public void cancel() {
        startedAt = -1;
        MAIN_HANDLER.removeCallbacks(task);
    }

    /**
     * Starts the timer.
     *
     * @param reload whether the ad should be reloaded when the timer fires
     */
    public void start(boolean reload) {
        // A zero or negative delay returns before cancel, so any earlier pending run stays queued.
        if (delaySeconds <= 0){
            SdkLogger.LOG.warning("Timer delay can't be less or equals zero");
            return;
        }
        cancel();
        startedAt = System.currentTimeMillis();
        task.reload = reload;
        // Seconds are converted to milliseconds, for example 30 becomes 30000.
        MAIN_HANDLER.postDelayed(task, delaySeconds*1000);
    }
    
    public void stop() {
    	// A startedAt of -1 means nothing is pending, because cancel resets it.
    	if (startedAt != -1) {  //timer is currently running
	    	long elapsedTime = System.currentTimeMillis() - startedAt;
	    	// Integer division drops partial seconds. With a delay of 30 and 12500 ms elapsed, the
	    	// new delay is 18. If more time has passed than the delay, the old delay is kept.
	    	int newDelay = (int) (delaySeconds - elapsedTime/1000);
	    	if ( newDelay >= 0 )
	    		delaySeconds = newDelay; // keep the remaining time as the next delay
	    	cancel();
    	}
    	
    }
    
    /**
     * Does not reschedule a pending run; the new value takes effect on the next start.
     */
    public void setDelaySeconds(long delaySeconds){
    	this.delaySeconds = delaySeconds;
    }
}

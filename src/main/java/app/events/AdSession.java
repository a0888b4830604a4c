package app.events;

import android.content.Context;

import ad.display.AdViewController;
import ad.display.AdRequest;

import java.lang.ref.SoftReference;

/**
 * Per-request state shared by ad event handlers: context, device info, listener, dispatcher and
 * request id.
 */
public class AdSession {

    public boolean enabled;
    public AdViewController config;
    public String requestId;
    public SoftReference<Context> contextRef;
    public AdRequest deviceInfo;
    public EventListener listener;
    public EventDispatcher dispatcher;

    public AdSession(Context context, AdViewController config, AdRequest deviceInfo, EventListener listener, EventDispatcher dispatcher, boolean enabled, String requestId) {
        // A soft reference does not keep the Context alive. getContext returns null after
        // collection or when null was passed.
        this.contextRef = context == null ? null : new SoftReference<Context>(context);
        this.config = config;
        this.deviceInfo = deviceInfo;
        this.listener = listener;
        this.dispatcher = dispatcher;
        this.enabled = enabled;
        this.requestId = requestId;
    }

    public Context getContext() {
        return this.contextRef == null ? null : this.contextRef.get();
    }
}

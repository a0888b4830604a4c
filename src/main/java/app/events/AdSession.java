/*
 * Holds the per-request state that ad event handlers receive: context, controller, request,
 * listener, dispatcher, an enabled flag and a request id.
 */
package app.events;

import android.content.Context;

import ad.display.AdViewController;
import ad.display.AdRequest;

import java.lang.ref.SoftReference;

/**
 * Per-request state shared by ad event handlers: context, request, listener, dispatcher and
 * request id.
 */
public class AdSession {

    public boolean enabled;
    public AdViewController controller;
    public String requestId;
    public SoftReference<Context> contextRef;
    public AdRequest request;
    public EventListener listener;
    public EventDispatcher dispatcher;

    public AdSession(Context context, AdViewController controller, AdRequest request, EventListener listener, EventDispatcher dispatcher, boolean enabled, String requestId) {
        // The context is held only through a soft reference, so getContext returns null when none
        // was given or once the garbage collector has cleared it.
        this.contextRef = context == null ? null : new SoftReference<Context>(context);
        this.controller = controller;
        this.request = request;
        this.listener = listener;
        this.dispatcher = dispatcher;
        this.enabled = enabled;
        this.requestId = requestId;
    }

    public Context getContext() {
        return this.contextRef == null ? null : this.contextRef.get();
    }
}

/*
 * Handles browser-chrome callbacks for an ad WebView: it shows native dialogs for JavaScript alert
 * and confirm calls and for geolocation prompts, drives an optional progress bar from page-load
 * progress, and hosts fullscreen custom views such as HTML5 video. When the WebView asks to show a
 * custom view, the view and its callback go into shared fields, and the view is attached to the
 * activity's decor view or to the given container. If the view holds a VideoView, a media
 * controller is attached and this client listens for its completion and errors. Video completion,
 * video errors, onHideCustomView and hideCustomViewIfShown all go through removeCustomView. The
 * context sits behind a soft reference, so getContext can return null, and most callbacks log
 * exceptions instead of throwing them.
 */
package ad.display;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import app.aidl.util.StringHelpers;

import java.lang.ref.SoftReference;

public class AdWebChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	// Soft reference so the client does not keep the context alive.
	public SoftReference<Context> contextRef;
	/**
	 * Set by onShowCustomView or the setters; removeCustomView and hideCustomViewIfShown act only
	 * while it is non-null.
	 */
	public View customView;
    /**
     * Callback the WebView passed with the custom view; removeCustomView calls it so the WebView
     * knows the view was taken down.
     */
    public CustomViewCallback customViewCallback;
    /**
     * Fallback parent for custom views, used by getContentContainer when the context is not an
     * Activity; addCustomView checks its tag for a Dialog.
     */
    public RelativeLayout container;
    /**
     * May be null, in which case onProgressChanged does nothing.
     */
    public ProgressBar progressBar;

    /**
     * Any exception while storing the arguments is logged, leaving the object partly set up
     * instead of failing construction.
     */
    public AdWebChromeClient(Context context, RelativeLayout container, ProgressBar progressBar)
    {
    	try {
	    	this.setContext(context);
	    	this.container = container;
	        this.progressBar = progressBar;
    	}catch (Exception ex)
    	{
     	   StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->constrac->"));
    	}
    }
    
    /**
     * Builds but does not show the dialog, so the caller must call create().show(). Passing "" as
     * a button's text leaves that button out, as onJsAlert does for the negative button.
     */
    public final AlertDialog.Builder createAlertDialog(String title, String message, boolean cancelable, String btnPositiveText, DialogInterface.OnClickListener lsnPositive, String btnNegativeText, DialogInterface.OnClickListener lsnNegative)
    {
	    // getContext may be null here if the soft reference was cleared.
	    AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
	    alert.setTitle(title);
	    alert.setMessage(message);
	    alert.setCancelable(cancelable);
	    if (btnPositiveText != "")
	    	alert.setPositiveButton(btnPositiveText, lsnPositive);
	    if (btnNegativeText != "")
	    	alert.setNegativeButton(btnNegativeText, lsnNegative);
	    return alert;
	   
    }
    
    public final void setCustomView(View view)
    {
    	this.customView = view;
    }

    /**
     * Returns true when a custom view is stored and was handed to removeCustomView; the back-key
     * and close-button listeners use this to decide whether to consume their event.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    public boolean hideCustomViewIfShown()
    {
    	return removeCustomView(false);
    }
    
    @Override
    public View getVideoLoadingProgressView() {
    	ProgressBar proress = null;
    	try{
	    	// A spinner the WebView shows while video buffers; if creating it throws, null is
	    	// returned and the WebView uses its own default.
	    	proress = new ProgressBar(getContext(), null, android.R.attr.progressBarStyle);
	        return proress;
    	}catch(Exception ex)
    	{
    		StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->getVideoLoadingProgressView->"));
    	}
        return proress;
    }

	@Override
	public void onCompletion(MediaPlayer mp) {
		try{
			// Playback reached the end, so the fullscreen view is taken down automatically.
			removeCustomView(false);
		}catch(Exception ex)
		{
		   StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->onCompletion->"));
		}
		
	}
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try{
	         removeCustomView(false);
		}catch(Exception ex)
		{
		   StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->onError->"));
		}
	    // Returning false reports the error as unhandled, so the player's default error handling
	    // still runs after the view is removed.
	    return false;
	}

	@SuppressLint("NewApi")
	@Override
	public void onGeolocationPermissionsHidePrompt()
	{
		super.onGeolocationPermissionsHidePrompt();
	}
	
	@SuppressLint("NewApi")
	@Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
    {
       try{
		    // The third argument to invoke is false, so the allow or deny choice is not retained
		    // and the page can prompt again later.
		    AlertDialog.Builder alert = createAlertDialog("Locations", "This website wants to use your Location", true, "Allow", new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
		                        callback.invoke(origin, true, false);
							
						}
					}, "Don't Allow", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
		                       callback.invoke(origin, false, false);
							
						}
					});
	        alert.create().show();
       
       }catch(Exception ex)
       {
    	   StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->grolocation_permission->"));
       }
    }
    
    @Override
    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    public void onHideCustomView() {
    	try {
    		// Runs when the WebView itself asks to leave fullscreen; removeCustomView still calls
    		// the stored callback.
    		removeCustomView(true);
    		super.onHideCustomView();
    	}catch(Exception ex)
    	{
    		StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->onHideCustomView->"));
    	}
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
    	try{
	    		   // Returning true tells the WebView this client owns the alert, so the JsResult
	    		   // must be settled on every path or the page's script stays blocked. Each branch
	    		   // either shows a non-cancelable dialog whose OK confirms, or confirms at once.
	    		   if (getContext() instanceof Activity)
			      {
				          final Activity acivity = (Activity)getContext();
				          // The dialog is shown only while the activity is alive and the WebView
				          // is still attached; otherwise the alert is confirmed silently.
				          if (acivity != null && !acivity.isDestroyed() && view.getParent() != null)
			              {
							   AlertDialog.Builder alert = createAlertDialog("Information", message, false, "OK", new DialogInterface.OnClickListener() {
								
									@Override
									public void onClick(DialogInterface dialog, int which) {
										result.confirm();
										
									}
								}, "", null);
							   alert.create().show();
							   return true;
			             }else
						     {
								 result.confirm();
								 return true;
							 }	

			      }else
			      {
					 result.confirm();
					 return true;
			      }
    	}catch(Exception ex)
    	{
    		   StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->JS_Alert->"));
    	}
    	// Reached only after an exception, leaving the alert to the WebView's default handling.
    	return false;
    }
    
 
    @Override
    public boolean onJsConfirm(WebView view, String url, String message,
			final JsResult result) {
    	// Works like onJsAlert, but OK confirms and Cancel cancels. The dialog is non-cancelable,
    	// so one of the two buttons must settle the result.
    	try{
    		   if (getContext() instanceof Activity)
		       {
			          final Activity acivity = (Activity)getContext();
			          if (acivity != null && !acivity.isDestroyed() && view.getParent() != null)
		              {
						   AlertDialog.Builder alert = createAlertDialog("Confirmation", message, false, "OK", new DialogInterface.OnClickListener() {
							
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
									
								}
							}, "Cancel", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									result.cancel();
									
								}
							});
						   alert.create().show();
						   return true;
		             }	

		      }
    		   // No dialog can be shown, so the confirm is cancelled and the page's script goes on.
    		   result.cancel();
    		   return true;
    	}catch(Exception ex)
    	{
    		   StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->JS_Confirmation->"));
    	}
	   // Reached only after an exception, leaving the confirm to the WebView's default handling.
	   return false;
    }
    
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
       try{
	            if (this.progressBar == null)
	            	return;
	            // At 100 the bar becomes INVISIBLE, so it keeps its layout space. Any other value,
	            // for example 40, shows the bar with progress 40.
	            if(newProgress == 100) {
	            	progressBar.setVisibility(View.INVISIBLE);
	            } else  {
	            	progressBar.setVisibility(View.VISIBLE);
	            }
	            progressBar.setProgress(newProgress);
       }catch(Exception ex)
       {
    	   StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->onProgressChanged->"));
       }
    }

    
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
	   try {
		        // Same steps as the two-argument overload below: the superclass call comes first,
		        // then the callback and view are stored before the view is attached.
		        super.onShowCustomView(view,callback);
	           
		        // Stored before attaching so removeCustomView can notify the WebView later.
		        customViewCallback = callback;
		        
		        setCustomView(view);
		        addCustomView(view);
		   }catch(Exception ex)
		   {
			    StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->onShowCustomView->"));
		   }
    }
    
    /**
     * Gets a context for the activity.
     */
    public Context getContext() {
	   // contextRef is null only if setContext has not run; otherwise get() returns null once the
	   // context has been collected.
	   if ( contextRef == null ) {
		   return null;
	   }
	   return contextRef.get();
    }

    @TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
      try {
           super.onShowCustomView(view,callback);
           
           customViewCallback = callback;
           setCustomView(view);
           addCustomView(view);

      }catch(Exception ex)
	  {
		   StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->onShowCustomView->"));
	  }
    }
    
    /**
     * Searches the view hierarchy depth-first for the first VideoView.
     */
    public final VideoView findVideoView(ViewGroup viewGroup) {
        VideoView videoView = null;
        for(int i=0; i<viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if(child instanceof VideoView) {
                videoView = (VideoView)child;
            } else if(child instanceof ViewGroup) {
                videoView = findVideoView((ViewGroup)child);
            }
            // Stopping here matters: without it, a later sibling that is a ViewGroup would
            // overwrite a found match with a null result.
            if(videoView!=null)
                break;
        }
        return videoView;
       
    }

    @SuppressLint("ClickableViewAccessibility")
	@TargetApi(Build.VERSION_CODES.ECLAIR)
    public final void addCustomView(View customView) {
	   try {
		        if (customView == null)
		        {
		        	return;
		        }
		        // Null when the context is not an Activity and no container was given.
		        if (getContentContainer() == null) {
		        	return;
		        }
	
		        if (!(customView instanceof FrameLayout)) {
		        	return;
		        }
	
		        final VideoView videoView = findVideoView((FrameLayout) customView);
		        if (videoView != null) {
		           Context context = getContext();
		           android.widget.MediaController mediaController = new android.widget.MediaController(context);
		           // The controls are anchored to the same parent that the custom view is added
		           // to.
		           mediaController.setAnchorView(getContentContainer());
		           // Both calls put the video surface above other window content, so the video is
		           // not hidden behind the WebView.
		           videoView.setZOrderMediaOverlay(true);
		           videoView.setZOrderOnTop(true);
		           videoView.setMediaController(mediaController);
		           RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		                      RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		           params.addRule(RelativeLayout.CENTER_IN_PARENT); 
		           customView.setLayoutParams(params);
		           customView.setBackgroundColor(Color.BLACK);
		           getContentContainer().addView(customView);
		           // Both calls raise the video and then its parent above their siblings.
		           videoView.bringToFront();
		           getContentContainer().bringToFront();
		           // Routes the end of playback and playback errors to onCompletion and onError,
		           // which remove the fullscreen view.
		           videoView.setOnCompletionListener(this);
		           videoView.setOnErrorListener(this);
		           // Inside a dialog, swallow touches so the video view keeps them.
		           if (getContentContainer().getTag() != null && getContentContainer().getTag() instanceof Dialog)
		        	   videoView.setOnTouchListener(new View.OnTouchListener() {
		       			   @Override
		       			   public boolean onTouch(View v, MotionEvent event) {
		       				  return true;
		       			   }
		        	   });
		          
			    } else
			    {
			         customView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			         customView.setBackgroundColor(Color.BLACK);
			         // Adds the field rather than the parameter; from onShowCustomView these are
			         // the same view, because setCustomView runs just before.
			         getContentContainer().addView(this.customView);
	        
			    }
	   }catch(Exception ex)
	   {
		    StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->addCustomView->"));
	   }
	  
    }

    
    /**
     * Returns the activity's decor view if available, otherwise the given container.
     */
    public final ViewGroup getContentContainer() {
	      // Prefers the Activity window's decor view so the custom view covers the whole window,
	      // and falls back to container, which may be null.
	      Context context = getContext();  
	      if (context instanceof Activity && ((Activity)context).getWindow().getDecorView() instanceof ViewGroup)
	    	   return (ViewGroup)((Activity)context).getWindow().getDecorView();
          return container;
    }

	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	public boolean removeCustomView(boolean isFromOnHideCustomView) {
		if (customView != null) {
		   try{
	           getContentContainer().removeView(customView);
	           customViewCallback.onCustomViewHidden();
	           customView.post(new ViewRefresher(this));
		   }catch(Exception ex)
	       {
		      StringHelpers.logException(ex, new StringBuilder("ADFWebChromeClient->removeCustomView->"));
	       }
	       return true;
		}
        return false;
	}

	public static View getCustomView(AdWebChromeClient client) {
		return client.customView;
	}

	/**
	 * Wraps the context in a new soft reference, replacing any earlier one.
	 */
	public void setContext(Context context) {
		contextRef = new SoftReference<Context>(context);
	}

	public static void assignCustomView(AdWebChromeClient client, View view) {
		client.customView = view;
	}

}

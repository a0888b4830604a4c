/*
 * Stands in for a dialog by attaching itself over the activity's android.R.id.content view instead
 * of opening a separate window. show() measures the status bar offset and adds the overlay. For
 * the fullscreen translucent theme it also collapses the title bar's parent and hides the platform
 * or support action bar, recording what it changed. dismiss() undoes those changes and notifies
 * dismissListener. While attached, the overlay swallows all touches, handles volume keys itself,
 * offers other keys to keyListener and treats Back as a cancel. show() dereferences focusView, and
 * dismiss() dereferences dismissListener and keyTarget, so callers set them first.
 */
package ad.display;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import app.aidl.util.StringHelpers;

@SuppressWarnings("deprecation")
public class DialogOverlay extends RelativeLayout implements DialogInterface {
    /**
     * Called from dismiss() after the overlay has been removed from contentContainer.
     */
    public DialogInterface.OnDismissListener dismissListener;
	public ViewGroup contentContainer;
	public boolean translucentStatusBar = true;
	/**
	 * Its OnKeyListener is cleared to null during dismiss().
	 */
	public View keyTarget;
	/**
	 * Governs only the Back key: when true a Back release dismisses, and Back is consumed whether
	 * or not it is true.
	 */
	public boolean cancelable;
	/**
	 * Stored by setOnKeyListener and consulted after the volume keys but before the Back handling.
	 */
	public View.OnKeyListener keyListener;
	public View focusView;
    /**
     * Height from the title view parent's layout params, saved before show() sets it to 0 and
     * written back by dismiss().
     */
    public int savedTitleHeight;
    public View titleView;
	/**
	 * Set only when show() hides a visible action bar, so dismiss() shows a bar again only if it
	 * was showing before.
	 */
	public boolean actionBarWasShowing = false;
	public Activity activity;
	/**
	 * Computed in show() as the visible display frame's top minus the decor view's global visible
	 * top.
	 */
	public int statusBarHeight;
	public int theme;

	/**
	 * The context must be an Activity; a failed cast is logged and leaves activity and
	 * contentContainer null.
	 */
	public DialogOverlay(Context context, int fullscreenTheme) {
        super(context);

        try {
	        activity = (Activity)context;
	        theme = fullscreenTheme;
	        
	        //capture this activity's contentView
	        contentContainer = (ViewGroup) activity.findViewById(android.R.id.content);
	        titleView = activity.findViewById(android.R.id.title);

	        //transparent background
	        setBackgroundColor(Color.TRANSPARENT);
	        
	        // show() passes its own MATCH_PARENT params to addView, which replace these.
	        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
	        		ViewGroup.LayoutParams.MATCH_PARENT,
	        		ViewGroup.LayoutParams.MATCH_PARENT);
	        p.addRule(RelativeLayout.CENTER_IN_PARENT);
	        this.setLayoutParams(p);

	        setId(100);
        }
        catch(Exception e)
        {
        	StringHelpers.logException(e, new StringBuilder("ADFDialog->init: "));
        }
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void show() {
    	// rect is the window's visible display frame and rect2 the decor view's visible area; if
    	// the frame starts at 72 and the decor at 0, statusBarHeight is 72 and
    	// translucentStatusBar becomes true, while equal tops give 0 and false.
    	Rect rect = new Rect();
    	Rect rect2 = new Rect();
    	Window window = this.activity.getWindow();
    	window.getDecorView().getGlobalVisibleRect(rect2);
    	window.getDecorView().getWindowVisibleDisplayFrame(rect);
    	statusBarHeight = rect.top - rect2.top;
    	translucentStatusBar = (statusBarHeight != 0);
    	
    	// Added as the last child of the content view, so it is drawn over the activity's existing
    	// content.
    	contentContainer.addView(this, new ViewGroup.LayoutParams(
    			ViewGroup.LayoutParams.MATCH_PARENT,
    			ViewGroup.LayoutParams.MATCH_PARENT
    		));
    	
    	// For any other theme, titleView is nulled below so dismiss() skips restoring the title
    	// height.
    	if(theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen)
    	{
	    	// Zeroes the height of the title view's parent so the title bar takes no space;
	    	// savedTitleHeight keeps the old value for dismiss().
	    	if (titleView!= null && titleView.getParent() != null)
	    	{
	    		final View t = (View)titleView.getParent();
	    		savedTitleHeight = t.getLayoutParams().height;
	    		t.getLayoutParams().height = 0;
	    	}

	        if (activity.getActionBar() != null){
	            actionBarWasShowing = activity.getActionBar().isShowing();
	            activity.getActionBar().hide();
	        }
	        else
	        {
				Object supportActionBar;
				try {
					// Reflection reaches a support action bar without a compile-time dependency;
					// any failure is swallowed and leaves actionBarWasShowing false.
					supportActionBar = activity.getClass().getMethod("getSupportActionBar").invoke(activity);
	    		    if(supportActionBar != null)
	    		    {
	    		        actionBarWasShowing = (Boolean)supportActionBar.getClass().getMethod("isShowing").invoke(supportActionBar);
	    		        supportActionBar.getClass().getMethod("hide").invoke(supportActionBar);
	    		    }
				} catch (Exception e) { //we can't be sure what the exception will be, so we'll have to catch all
				}
	        }
    	} else {
    		//if they didn't specify fullscreen, we don't want to do anything with the title bar
    		titleView = null;
    	} 
    	
        // The overlay and then focusView take focus so that key events are dispatched through this
        // view.
        requestFocus();
        focusView.setFocusable(true);
        focusView.requestFocus();
    }
    
    @Override
    public void cancel() {
        dismiss();
    }
    
    @Override
    @SuppressLint("NewApi")
	public void dismiss() {
    	try
    	{
	    	// Set by show() only when it measured a nonzero status bar offset.
	    	if(translucentStatusBar) /* clear the fullscreen flag */
		    	activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

	    	contentContainer.removeView(this);
	    	
	    	dismissListener.onDismiss(this);
	    	
	    	keyTarget.setOnKeyListener(null);
	    	
	        // The support bar is looked up by reflection only when a bar was showing at show()
	        // time, and lookup failures are ignored.
	        if (activity.getActionBar() != null){
	        	if (actionBarWasShowing)
	        		activity.getActionBar().show();
	        }
	        else if (actionBarWasShowing)
	        {
        		Object supportActionBar;
				try {
					supportActionBar = activity.getClass().getMethod("getSupportActionBar").invoke(activity);
	    		    if(supportActionBar != null)
	    		    {
	    		        supportActionBar.getClass().getMethod("show").invoke(supportActionBar);
	    		    }
				} catch (Exception e) {
				} //there is nothing to do. We likely don't have an actionBar
        	}

    		if (titleView != null && titleView.getParent() != null)
    		{
    			((View)titleView.getParent()).getLayoutParams().height = savedTitleHeight;
    		}
    	}
        catch(Exception e)
        {
        	StringHelpers.logException(e, new StringBuilder("ADFDialog->init: "));
        }
    }
    
    /**
     * Checks run in order: volume keys, then keyListener, then Back, then default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Context context = getContext();
    	
    	boolean bRecognizedEvent = false;
        //System volume controls
        if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN && event.getAction() == KeyEvent.ACTION_UP)
	        {
	        	AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	            currentVolume -= 1;
	            if (currentVolume < 0) currentVolume = 0;
	            audio.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		        bRecognizedEvent = true;
	        }
	        else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP && event.getAction() == KeyEvent.ACTION_UP)
	        {
	        	AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
	            currentVolume += 1;
	            int maxVolume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	            if (currentVolume > maxVolume) currentVolume = maxVolume;
	            audio.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
	            bRecognizedEvent = true;
	        }
	        else if(event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE && event.getAction() == KeyEvent.ACTION_UP)
	        {
	        	AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	        	audio.setStreamMute(AudioManager.STREAM_MUSIC, true);
	            bRecognizedEvent = true;
	        }
        
        if(bRecognizedEvent)
        {
    		return true;
        }

        // The listener receives this overlay as its view and can claim any key before the Back
        // handling.
        if(keyListener != null && keyListener.onKey(this, event.getKeyCode(), event)) {
            return true;
        }
        
        // Back releases are always consumed here, so they never reach default dispatch even when
        // the overlay is not cancelable.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
        	try
        	{
	    		//if the dialog was marked as cancelable, close it
	            if(cancelable)
	            {
	            	dismiss();
	            }
	        }
        	catch(Exception e)
        	{
            	StringHelpers.logException(e, new StringBuilder("ADFDialog->dispatchKeyEvent: "));
        	}
    		return true;
        }

        return super.dispatchKeyEvent(event);
    }
    
    /**
     * @param listener
     * Listener that gets a chance to handle key events before the default handling.
     * Return true from it if the key was handled.
     */
    @Override
    public void setOnKeyListener(View.OnKeyListener listener) {
        keyListener = listener;
    }
    
    /**
     * Returning true stops touches not taken by child views from reaching the content underneath.
     */
    @SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	//consume all touch events
        return true;
     }
}

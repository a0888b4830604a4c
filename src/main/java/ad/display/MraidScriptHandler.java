/*
 * Injects and drives a JavaScript `mraid` object inside an ad web view. When asked, the
 * constructor loads the whole object in one script. That object keeps page-side globals for state,
 * viewability, sizes, positions, property sets and video tracking, and forwards actions such as
 * open, expand, resize, close and video control to a native bridge object. The other public
 * methods turn native-side values into short `mraid.*` calls and queue them with postScript.
 * handleMessage later runs each call through evaluateScript, so native updates reach the page
 * through the handler's message queue rather than directly.
 */
package ad.display;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import ad.display.video.VideoTracking;
import app.aidl.util.StringHelpers;

/**
 * Each queued message carries one script in its data bundle. The no-argument Handler constructor
 * binds this handler to the looper of the thread that creates it, so that thread must have a
 * looper, and every queued script is evaluated there.
 */
public class MraidScriptHandler extends Handler implements MraidVideoCallbacks{
    /**
     * Read when building scripts: updateState uses its currentState and setPlacementType uses its
     * webView field.
     */
    public MraidContext state;
    /**
     * Target of every script. postScript drops scripts while this is null, and evaluateScript
     * checks it again when the script actually runs.
     */
    public AdWebView webView;
    /**
     * When false, the constructor loads nothing, and the later `mraid.*` calls only work if the
     * page already defines those functions.
     */
    public boolean injectMraid;

    /**
     * The injection script is evaluated directly rather than queued. Since nothing can be posted
     * before construction, the definitions are issued ahead of every setter script this handler
     * queues.
     */
    public MraidScriptHandler(MraidContext state, AdWebView webView, boolean injectMraid){
        this.state = state;
        this.webView = webView;
        this.injectMraid = injectMraid;

        // Any exception while loading the script is only logged, so construction still completes
        // and queued scripts can still be posted.
        try{
            if(this.injectMraid){
                // Listeners are kept per event name. addEventListener ignores a listener that is
                // already registered, and removeEventListener without a listener clears that
                // event's list. After each add or remove, the bridge's tilt sensor runs while any
                // shake or tiltChange listener exists and stops once both lists are empty.
                // setState, setViewable, setIVideoTracking and setIVideoTimeUpdate notify
                // listeners only when the value changes. setExpandProperties forwards only the
                // keys it was given, so width 320 with useCustomClose true sends
                // {width:320,useCustomClose:true}, while resize and orientation forward the full
                // merged set. mraid.log reaches the bridge one second later.
                evaluateScript("" +
                        "var mraid = window.mraid = {};" +

                        "var console = {};" +
                        "console.log = function(log){ try{ ADFalconSDK.log('v', 'console.log: ' + log); }catch(e){ } };" +
                        "console.debug = function(log){ try{ ADFalconSDK.log('d', 'console.debug: ' + log); }catch(e){ } };" +
                        "console.info = function(log){ try{ ADFalconSDK.log('i', 'console.info: ' + log); }catch(e){ } };" +
                        "console.warn = function(log){ try{ ADFalconSDK.log('w', 'console.warn: ' + log); }catch(e){ } };" +
                        "console.error = function(log){ try{ ADFalconSDK.log('e', 'console.error: ' + log); }catch(e){ } };" +

                        "var ADFMraidEventKeyListenerVal = {};" +
                        "var ADFMraidSupports = {};" +
                        "var ADFMraidState = 'loading';" +
                        "var ADFMraidViewable = false;" +
                        "var ADFMraidPlacementType = 'inline';" +
                        "var ADFMraidIVideoTracking = 'none';" +
                        "var ADFMraidIVideoTimeUpdate = -1;" +
                        "var ADFMraidIVideoDuration = -1;" +
                        "var ADFMraidMaxSize = { width:0, height:0 };" +
                        "var ADFMraidScreenSize = { width:0, height:0 };" +
                        "var ADFMraidDefaultPosition = { x:0, y:0, width:0, height:0 };" +
                        "var ADFMraidCurrentPosition = { x:0, y:0, width:0, height:0 };" +
                        "var ADFMraidExpandProperties = { width:0, height:0, useCustomClose:false, isModal:true };" +
                        "var ADFMraidResizeProperties = { width:0, height:0, customClosePosition: 'top-right', offsetX:0, offsetY:0, allowOffscreen:false };" +
                        "var ADFMraidShakeProperties = { intensity : 0, interval : 0 };" +
                        "var ADFMraidOrientationProperties = { allowOrientationChange : true, forceOrientation : 'none' };" +
                        "var ADFTiltProperties = { x : 0, y : 0, z : 0 };" +

                        "mraid.log = function(fun, desc){ try{ setTimeout(function(){ ADFalconSDK.log('v', fun + ': ' + desc); }, 1000); }catch(e){ } };" +

                        "mraid.addEventListener = function(event, listener) { mraid.log('addEventListener', event);" +
                        "  if(!ADFMraidEventKeyListenerVal[event]){" +
                        "    ADFMraidEventKeyListenerVal[event] = [];" +
                        "  }" +
                        "  for(var i = 0; i < ADFMraidEventKeyListenerVal[event].length; i++){" +
                        "    if(ADFMraidEventKeyListenerVal[event][i] == listener){" +
                        "      return;" +
                        "    }" +
                        "  }" +
                        "  ADFMraidEventKeyListenerVal[event].push(listener);" +
                        "  if((ADFMraidEventKeyListenerVal['shake'] || []).length || (ADFMraidEventKeyListenerVal['tiltChange'] || []).length){" +
                        "    ADFalconSDK.runTiltSensor();" +
                        "  }" +
                        "};" +

                        "mraid.removeEventListener = function(event, listener) { mraid.log('removeEventListener', event);" +
                        "  if(!ADFMraidEventKeyListenerVal[event]){" +
                        "    return;" +
                        "  }" +
                        "  if(!listener){" +
                        "    ADFMraidEventKeyListenerVal[event] = [];" +
                        "  }else{" +
                        "    var index = ADFMraidEventKeyListenerVal[event].indexOf(listener);" +
                        "    if(index != -1){" +
                        "      ADFMraidEventKeyListenerVal[event].splice(index,1);" +
                        "    }" +
                        "  }" +
                        "  if(!(ADFMraidEventKeyListenerVal['shake'] || []).length && !(ADFMraidEventKeyListenerVal['tiltChange'] || []).length){" +
                        "    ADFalconSDK.stopTiltSensor();" +
                        "  }" +
                        "};" +

                        "mraid.setState = function(state){ mraid.log('setState', state);" +
                        "  if(ADFMraidState == state)return;" +
                        "  ADFMraidState = state;" +
                        "  if(!ADFMraidEventKeyListenerVal['stateChange'])return;" +
                        "  for(var i = 0; i < ADFMraidEventKeyListenerVal['stateChange'].length; i++){" +
                        "    listener = ADFMraidEventKeyListenerVal['stateChange'][i];" +
                        "    listener(ADFMraidState);" +
                        "  }" +
                        "};" +

                        "mraid.getState = function(){ mraid.log('getState', ADFMraidState); return ADFMraidState; };" +
                        "mraid.fireReadyEvent = function(){ mraid.log('fireReadyEvent', '');" +
                        "  if(!ADFMraidEventKeyListenerVal['ready'])return;" +
                        "  for(var i = 0; i < ADFMraidEventKeyListenerVal['ready'].length; i++){" +
                        "    listener = ADFMraidEventKeyListenerVal['ready'][i];" +
                        "    listener();" +
                        "  }" +
                        "};" +

                        "mraid.fireErrorEvent = function(message, action){ mraid.log('fireErrorEvent', action + ': ' + message);" +
                        "  if(!ADFMraidEventKeyListenerVal['error'])return;" +
                        "  for(var i = 0; i < ADFMraidEventKeyListenerVal['error'].length; i++){" +
                        "    listener = ADFMraidEventKeyListenerVal['error'][i];" +
                        "    listener(message, action);" +
                        "  }" +
                        "};" +

                        "mraid.isViewable = function(){ mraid.log('isViewable', ADFMraidViewable); return ADFMraidViewable; };" +
                        "mraid.setViewable = function(viewable){ mraid.log('setViewable', viewable);" +
                        "  if(ADFMraidViewable == viewable)return;" +
                        "  ADFMraidViewable = viewable;" +
                        "  if(!ADFMraidEventKeyListenerVal['viewableChange'])return;" +
                        "  for(var i = 0; i < ADFMraidEventKeyListenerVal['viewableChange'].length; i++){" +
                        "    listener = ADFMraidEventKeyListenerVal['viewableChange'][i];" +
                        "    listener(viewable);" +
                        "  }" +
                        "};" +

                        "mraid.fireSizeChangeEvent = function(width, height) { mraid.log('fireSizeChangeEvent', '(' + width + ',' + height + ')');" +
                        "  if(!ADFMraidEventKeyListenerVal['sizeChange'])return;" +
                        "  for(var i = 0; i < ADFMraidEventKeyListenerVal['sizeChange'].length; i++){" +
                        "    listener = ADFMraidEventKeyListenerVal['sizeChange'][i];" +
                        "    listener(width, height);" +
                        "  }" +
                        "};" +


                        "mraid.setPlacementType = function(newPlacementType) { mraid.log('setPlacementType', newPlacementType);" +
                        "  ADFMraidPlacementType = newPlacementType;" +
                        "};" +

                        "mraid.getPlacementType = function() { mraid.log('getPlacementType', ADFMraidPlacementType); return ADFMraidPlacementType; };" +

                        "mraid.setMaxSize = function(width, height) { mraid.log('setMaxSize', '(' + width + ',' + height + ')');" +
                        "  ADFMraidMaxSize.width = width;" +
                        "  ADFMraidMaxSize.height = height;" +
                        "};" +

                        "mraid.getMaxSize = function() { mraid.log('getMaxSize', '(' + ADFMraidMaxSize.width + ',' + ADFMraidMaxSize.height + ')'); return ADFMraidMaxSize; };" +

                        "mraid.setDefaultPosition = function(x, y, width, height){ mraid.log('setDefaultPosition', '(' + width + ',' + height + ')');" +
                        "  ADFMraidDefaultPosition.x = x;" +
                        "  ADFMraidDefaultPosition.y = y;" +
                        "  ADFMraidDefaultPosition.width = width;" +
                        "  ADFMraidDefaultPosition.height = height;" +
                        "};" +

                        "mraid.getDefaultPosition = function(){ mraid.log('getDefaultPosition', '(' + ADFMraidDefaultPosition.width + ',' + ADFMraidDefaultPosition.height + ')'); return ADFMraidDefaultPosition; };" +

                        "mraid.getScreenSize = function(){ mraid.log('getScreenSize', '(' + ADFMraidScreenSize.width + ',' + ADFMraidScreenSize.height + ')'); return ADFMraidScreenSize; };" +

                        "mraid.setScreenSize = function(width, height) { mraid.log('setScreenSize', '(' + width + ',' + height + ')');" +
                        "  ADFMraidScreenSize.width = width;" +
                        "  ADFMraidScreenSize.height = height;" +
                        "};" +

                        "mraid.setCurrentPosition = function(x, y, width, height){ mraid.log('setCurrentPosition', '(' + x + ',' + y + ',' + width + ',' + height + ')');" +
                        "  ADFMraidCurrentPosition.x = x;" +
                        "  ADFMraidCurrentPosition.y = y;" +
                        "  ADFMraidCurrentPosition.width = width;" +
                        "  ADFMraidCurrentPosition.height = height;" +
                        "};" +

                        "mraid.getCurrentPosition = function(){ mraid.log('getCurrentPosition', '(' + ADFMraidCurrentPosition.x + ',' + ADFMraidCurrentPosition.y + ',' + ADFMraidCurrentPosition.width + ',' + ADFMraidCurrentPosition.height + ')'); " +
                        "  return ADFMraidCurrentPosition; " +
                        "};" +

                        "mraid.setSupport = function(feature){ mraid.log('setSupport', feature);" +
                        "  ADFMraidSupports[feature] = true;" +
                        "};" +

                        "mraid.supports = function(feature){ mraid.log('supports', feature);" +
                        "  if(!ADFMraidSupports[feature]){" +
                        "    return false;" +
                        "  }" +
                        "  return ADFMraidSupports[feature];" +
                        "};" +

                        "mraid.getVersion = function(){ mraid.log('getVersion', '2.0'); return '2.0'; };" +
                        "mraid.open = function(url){ mraid.log('open', url); ADFalconSDK.open(url); };" +

                        "mraid.expand = function(url){ mraid.log('expand', url); ADFalconSDK.expand(url); };" +

                        "mraid.setExpandProperties = function(properties) { var jsonString = '{';" +

                        "  if (properties['width'] !== undefined) { ADFMraidExpandProperties['width'] = properties['width']; jsonString+= 'width:' + ADFMraidExpandProperties['width']; }" +
                        "  if (properties['height'] !== undefined) { ADFMraidExpandProperties['height'] = properties['height']; if(jsonString.length > 1){ jsonString += ','; } jsonString+= 'height:' + ADFMraidExpandProperties['height']; }" +
                        "  if (properties['useCustomClose'] !== undefined) { ADFMraidExpandProperties['useCustomClose'] = properties['useCustomClose']; if(jsonString.length > 1){ jsonString += ','; } jsonString+= 'useCustomClose:' + ADFMraidExpandProperties['useCustomClose']; }" +
                        "  if (properties['isModal'] !== undefined) { ADFMraidExpandProperties['isModal'] = properties['isModal']; if(jsonString.length > 1){ jsonString += ','; } jsonString+= 'isModal:' + ADFMraidExpandProperties['isModal']; }" +

                        "  jsonString+= '}';" +
                        "  mraid.log('setExpandProperties', jsonString);" +

                        "  ADFalconSDK.setExpandProperties(jsonString);" +
                        "};" +

                        "mraid.getExpandProperties = function() { mraid.log('getExpandProperties', ADFMraidExpandProperties); return ADFMraidExpandProperties; };" +

                        "mraid.createCalendarEvent = function(parameters){ json = '{description:\"' + parameters['description'] + '\",location:\"' + parameters['location'] + '\",start:\"' + parameters['start'] + '\",end:\"' + parameters['end'] + '\"}'; mraid.log('createCalendarEvent', json); ADFalconSDK.createCalendarEvent(json); };" +

                        "mraid.playVideo = function(url){ mraid.log('playVideo', url); ADFalconSDK.playVideo(url); };" +

                        "mraid.storePicture = function(uri){ mraid.log('storePicture', uri); ADFalconSDK.storePicture(uri); };" +

                        "mraid.getOrientation = function(){ mraid.log('getOrientation', ''); return 0 };" +

                        "mraid.getSize = function(){ mraid.log('getSize', ''); return ADFMraidCurrentPosition; };" +

                        "mraid.resize = function(){ mraid.log('resize', ''); ADFalconSDK.resize(); };" +

                        "mraid.setResizeProperties = function(properties){" +
                        "  if (properties['width'] !== undefined){ ADFMraidResizeProperties.width = properties.width; }" +
                        "  if (properties['height'] !== undefined){ ADFMraidResizeProperties.height = properties.height; }" +
                        "  if (properties['customClosePosition'] !== undefined){ ADFMraidResizeProperties.customClosePosition = properties.customClosePosition; }" +
                        "  if (properties['offsetX'] !== undefined){ ADFMraidResizeProperties.offsetX = properties.offsetX; }" +
                        "  if (properties['offsetY'] !== undefined){ ADFMraidResizeProperties.offsetY = properties.offsetY; }" +
                        "  if (properties['allowOffscreen'] !== undefined){ ADFMraidResizeProperties.allowOffscreen = properties.allowOffscreen; }" +
                        "  var json = '{width:' + ADFMraidResizeProperties['width'] + ',height:' + ADFMraidResizeProperties['height'] + ',customClosePosition:\"' + ADFMraidResizeProperties['customClosePosition'] + '\",offsetX:' + ADFMraidResizeProperties['offsetX'] + ',offsetY:' + ADFMraidResizeProperties['offsetY'] + ',allowOffscreen:' + ADFMraidResizeProperties['allowOffscreen'] + '}';" +
                        "  mraid.log('setResizeProperties', json);" +
                        "  ADFalconSDK.setResizeProperties(json);" +
                        "};" +

                        "mraid.getResizeProperties = function(){" +
                        "  mraid.log('getResizeProperties', '');" +
                        "  return ADFMraidResizeProperties;" +
                        "};" +

                        "mraid.useCustomClose = function(useCustomClose){" +
                        "  mraid.log('useCustomClose', useCustomClose);" +
                        "  var property = { useCustomClose : useCustomClose };" +
                        "  mraid.setExpandProperties(property);" +
                        "};" +

                        "mraid.getOrientationProperties = function(){" +
                        "  mraid.log('getOrientationProperties', '');" +
                        "  return ADFMraidOrientationProperties;" +
                        "};" +
                        "mraid.setOrientationProperties = function(properties){" +
                        "  if (properties['allowOrientationChange'] !== undefined){ ADFMraidOrientationProperties.allowOrientationChange = properties.allowOrientationChange; }" +
                        "  if (properties['forceOrientation'] !== undefined){ ADFMraidOrientationProperties.forceOrientation = properties.forceOrientation; }" +
                        "  var json = '{allowOrientationChange:' + ADFMraidOrientationProperties['allowOrientationChange'] + ',forceOrientation:\"' + ADFMraidOrientationProperties['forceOrientation'] + '\"}';" +
                        "  mraid.log('setOrientationProperties', json);" +
                        "  ADFalconSDK.setOrientationProperties(json);" +
                        "};" +

                        "mraid.close = function(){" +
                        "  mraid.log('close', '');" +
                        "  ADFalconSDK.close();" +
                        "};" +

                        "mraid.fireTiltEvent = function(x, y, z){" +
                        "  mraid.log('fireTiltEvent', 'x: ' + x + ', y: ' + y + ', z: ' + z);" +
                        "  try{" +
                        "    ADFTiltProperties.x = x;" +
                        "    ADFTiltProperties.y = y;" +
                        "    ADFTiltProperties.z = z;" +
                        "    if(!ADFMraidEventKeyListenerVal['tiltChange'])return;" +
                        "    for(var i = 0; i < ADFMraidEventKeyListenerVal['tiltChange'].length; i++){" +
                        "      listener = ADFMraidEventKeyListenerVal['tiltChange'][i];" +
                        "      listener(x, y, z);" +
                        "    }" +
                        "  }catch(e){" +
                        "    ADFalconSDK.stopTiltSensor();" +
                        "    console.error('fireTiltEvent: ' + e);" +
                        "  }" +
                        "};" +

                        "mraid.getTilt = function(){" +
                        "  mraid.log('getTilt', '');" +
                        "  return ADFTiltProperties;" +
                        "};" +

                        "mraid.fireShakeEvent = function(){" +
                        "  mraid.log('fireShakeEvent','');" +
                        "  try{" +
                        "    if(!ADFMraidEventKeyListenerVal['shake'])return;" +
                        "    for(var i = 0; i < ADFMraidEventKeyListenerVal['shake'].length; i++){" +
                        "      listener = ADFMraidEventKeyListenerVal['shake'][i];" +
                        "      listener();" +
                        "    }" +
                        "  }catch(e){" +
                        "    ADFalconSDK.stopTiltSensor();" +
                        "    console.error('fireShakeEvent: ' + e);" +
                        "  }" +
                        "};" +

                        "mraid.setShakeProperties = function(properties){" +
                        "  ADFMraidShakeProperties = properties;" +
                        "};" +

                        "mraid.getShakeProperties = function(){" +
                        "  return ADFMraidShakeProperties;" +
                        "};" +

                        "mraid.setIVideoTracking = function(tracking){" +
                        "  mraid.log('setIVideoTracking', tracking);" +
                        "  if(ADFMraidIVideoTracking == tracking)return;" +
                        "  ADFMraidIVideoTracking = tracking;" +
                        "  if(!ADFMraidEventKeyListenerVal['ivideoTrackingChange'])return;" +
                        "  for(var i = 0; i < ADFMraidEventKeyListenerVal['ivideoTrackingChange'].length; i++){" +
                        "    listener = ADFMraidEventKeyListenerVal['ivideoTrackingChange'][i];" +
                        "    listener(ADFMraidIVideoTracking);" +
                        "  }" +
                        "};" +

                        "mraid.getIVideoTracking = function(){" +
                        "  mraid.log('getIVideoTracking', ADFMraidIVideoTracking);" +
                        "  return ADFMraidIVideoTracking;" +
                        "};" +

                        "mraid.setIVideoTimeUpdate = function(position){" +
                        "  if(ADFMraidIVideoTimeUpdate == position)return;" +
                        "  ADFMraidIVideoTimeUpdate = position;" +
                        "  if(!ADFMraidEventKeyListenerVal['ivideoTimeUpdateChange'])return;" +
                        "  for(var i = 0; i < ADFMraidEventKeyListenerVal['ivideoTimeUpdateChange'].length; i++){" +
                        "    listener = ADFMraidEventKeyListenerVal['ivideoTimeUpdateChange'][i];" +
                        "    listener(ADFMraidIVideoTimeUpdate);" +
                        "  }" +
                        "};" +

                        "mraid.getIVideoCurrentPosition = function(){" +
                        "  mraid.log('setIVideoTimeUpdate', ADFMraidIVideoTimeUpdate);" +
                        "  return ADFMraidIVideoTimeUpdate;" +
                        "};" +

                        "mraid.playIVideo = function(url){" +
                        "  mraid.log('playIVideo', url);" +
                        "  ADFalconSDK.playIVideo(url);" +
                        "};" +

                        "mraid.pauseIVideo = function(){" +
                        "  mraid.log('pauseIVideo', '');" +
                        "  ADFalconSDK.pauseIVideo();" +
                        "};" +

                        "mraid.resumeIVideo = function(){" +
                        "  mraid.log('resumeIVideo', '');" +
                        "  ADFalconSDK.resumeIVideo();" +
                        "};" +

                        "mraid.closeIVideo = function(){" +
                        "  mraid.log('closeIVideo', '');" +
                        "  ADFalconSDK.closeIVideo();" +
                        "};" +

                        "mraid.seekIVideo = function(toPosition){" +
                        "  mraid.log('seekIVideo', 'toPosition: ' + toPosition);" +
                        "  ADFalconSDK.seekIVideo(toPosition);" +
                        "};" +

                        "mraid.muteIVideo = function(){" +
                        "  mraid.log('muteIVideo', '');" +
                        "  ADFalconSDK.muteIVideo();" +
                        "};" +

                        "mraid.unMuteIVideo = function(){" +
                        "  mraid.log('unMuteIVideo', '');" +
                        "  ADFalconSDK.unMuteIVideo();" +
                        "};" +

                        "mraid.setIVideoDuration = function(duration){" +
                        "  mraid.log('setIVideoDuration', duration);" +
                        "  ADFMraidIVideoDuration = duration;" +
                        "};" +

                        "mraid.getIVideoDuration = function(){" +
                        "  mraid.log('getIVideoDuration', ADFMraidIVideoDuration);" +
                        "  return ADFMraidIVideoDuration;" +
                        "};" +

                        "mraid.replayIVideo = function(){" +
                        "  mraid.log('replayIVideo', '');" +
                        "  ADFalconSDK.replayIVideo();" +
                        "};" +

                        "");
            }

        }catch(Exception ex){
            // The failure is logged with a fixed context prefix and not rethrown.
            StringHelpers.logException(ex, new StringBuilder("ADFMraidJSOutListener->init->"));
        }
    }

    public void updateState(){
        // The state's text is trimmed and lowercased, so a state printing as "EXPANDED" becomes
        // mraid.setState('expanded'). The page fires stateChange only if this differs from its
        // stored state.
        String javascript = "mraid.setState('" + this.state.currentState.toString().trim().toLowerCase() + "');";
        postScript(javascript);
    }

    // Queues the script so it is evaluated on the handler's thread.
    public final void postScript(String scriptPage){
        // Updates made while there is no view are discarded rather than held until a view exists.
        if(scriptPage == null || scriptPage.length() == 0 || webView == null)return;

        // obtainMessage takes a pooled Message already targeted at this handler, and getData
        // supplies an empty bundle when the message has none.
        Message msg = this.obtainMessage();
        Bundle bundle = msg.getData();
        // The key "function" must match the key handleMessage reads back.
        bundle.putString("function", scriptPage);
        // Messages are appended to the queue, so scripts run in the order they were posted.
        sendMessage(msg);
    }

    /**
     * Runs on the caller's thread. Apart from the constructor and handleMessage, callers should
     * use postScript so the script lands on the handler's thread.
     */
    public final void evaluateScript(String scriptPage){
        if(scriptPage == null || scriptPage.length() == 0)return;

        // Copying the field into a local makes the null check and the loadUrl call use the same
        // reference.
        WebView view = this.webView;
        if(view != null){
            // The javascript: prefix makes the WebView execute the text in the current page
            // instead of navigating, and any result is discarded.
            view.loadUrl("javascript:" + scriptPage);
        }
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value){
        if(value == null)return null;
        // Backslashes are replaced first so the backslashes added before quotes and newlines are
        // not doubled again. For example, it's becomes it\'s. A null input returns null, which the
        // callers' concatenation prints as the text null inside the quotes.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void setSupport(String feature){
        // The page only marks features as true and offers no way to unmark them. mraid.supports
        // returns false for any feature never set here.
        String javascript = "mraid.setSupport('" + escapeJs(feature) + "');";
        postScript(javascript);
    }

    @Override
    public void handleMessage(Message msg){
        Bundle bundle = msg.getData();
        try{
            // evaluateScript ignores a null or empty script, so a message without the "function"
            // key does nothing.
            evaluateScript(bundle.getString("function"));
        }catch(Exception e){
            // Only the exception's message is logged and the stack trace is dropped.
            Logger2.error(e.getMessage());
        }
        super.handleMessage(msg);
    }

    public void setScreenSize(int width, int height){
        // The page stores the screen size without notifying any listener.
        String javascript = "mraid.setScreenSize(" + width + "," + height + ");";
        postScript(javascript);
    }

    public void setPlacementType(){
        // The placement type is the lowercased text of the state's webView field. The page stores
        // it without firing an event.
        String javascript = "mraid.setPlacementType('" + this.state.webView.toString().toLowerCase() + "');";
        postScript(javascript);
    }

    public void fireErrorEvent(String msg, String action){
        // Both parts are escaped, and every error listener receives them as (message, action).
        String javascript = "mraid.fireErrorEvent('" + escapeJs(msg) + "', '" + escapeJs(action) + "');";
        postScript(javascript);
    }

    public void setViewable(boolean viewable){
        // The boolean prints as a bare true or false literal, and the page notifies viewableChange
        // listeners only on a change.
        String javascript = "mraid.setViewable(" + viewable + ");";
        postScript(javascript);
    }

    public void fireSizeChangeEvent(int width, int height){
        // Unlike the setters, this stores nothing in the page and notifies every sizeChange
        // listener each time it runs.
        String javascript = "mraid.fireSizeChangeEvent(" + width + "," + height + ");";
        postScript(javascript);
    }

    public void setMaxSize(int width, int height){
        // Stored in the page and returned by mraid.getMaxSize, with no event fired.
        String javascript = "mraid.setMaxSize(" + width + "," + height + ");";
        postScript(javascript);
    }

    public void setCurrentPosition(int x, int y, int width, int height){
        // The page stores these values and returns them from both getCurrentPosition and getSize.
        String javascript = "mraid.setCurrentPosition(" + x + "," + y + "," + width + "," + height + ");";
        postScript(javascript);
    }

    public void setDefaultPosition(int x, int y, int width, int height){
        // Stored in the page for mraid.getDefaultPosition, with no event fired.
        String javascript = "mraid.setDefaultPosition(" + x + "," + y + "," + width + "," + height + ");";
        postScript(javascript);
    }

    public void fireTiltEvent(float x, float y, float z){
        // Floats print in Java's float format, such as 9.81 or 1.0E-5, and both are valid
        // JavaScript numbers. If a tiltChange listener throws, the page stops the tilt sensor.
        String javascript = "mraid.fireTiltEvent(" + x + "," + y + "," + z + ");";
        postScript(javascript);
    }

    @Override
    public void setIVideoDuration(long duration) {
        // The page stores the duration for getIVideoDuration and notifies no listener.
        final String script = "mraid.setIVideoDuration(" + duration + ");";
        postScript(script);
    }

    @Override
    public void setIVideoTracking(VideoTracking videoTracking) {
        // The tracking value's text is quoted unescaped. The page fires ivideoTrackingChange only
        // when the text differs from the stored value.
        final String script = "mraid.setIVideoTracking('" + videoTracking.toString() + "');";
        postScript(script);
    }

    @Override
    public void setIVideoTimeUpdate(long time) {
        // Repeating the same time does nothing on the page side, because listeners fire only when
        // the position changes.
        final String script = "mraid.setIVideoTimeUpdate(" + time + ");";
        postScript(script);
    }

    @Override
    public void playIVideo(String url) {
        // Nothing is played here. Instead an error event is sent with "playIVideo" as the message
        // and the URL as the action.
        fireErrorEvent("playIVideo", url);
    }

    public void onIVideoPosition(int position) {
    }
}

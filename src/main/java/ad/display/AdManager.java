/*
 * Runs the ad pipeline for one request. buildConnection turns an AdRequest and its config into
 * query parameters, and readResponse returns the body, or a canned JSON taken from the config
 * extras. parseResponse turns that body into an AdResponse, and loadImages fills each image
 * element's bitmap through the shared ImageCache and fetchImage. The animation methods run the
 * view transitions between ads, alternating scale-out and fade-out through this manager's
 * animationPhase counter. downloadBeacon hands the beacon fetch to a background thread.
 */
package ad.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import ad.display.cache.ImageCache;
import ad.display.net.DownloadThread;
import ad.display.request.AdRequestBuilder;
import app.ad.response.AdResponse;
import app.ad.response.ResourceGroup;
import app.ad.response.SlideElement;
import ad.display.size.AdSize;
import ad.display.size.BannerSize;
import ad.display.util.ErrorReporter;
import ad.display.util.FontInfo;
import ad.display.util.SessionInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class AdManager {
	 public int animationPhase = 0; // 0 -> next switch scales out, 1 -> next switch fades out
		/**
		 * Length in milliseconds of every animation built here, covering the zoom-in and fade-in
		 * as well as the scale-out and fade-out in animateSwitch.
		 */
		public int animationDuration = 250;

		 /**
		  * Builds a grow-from-nothing animation scaled from 0 to 1 on both axes around the view's
		  * centre (pivot 0.5, 0.5 relative to itself); the listener gets this manager and the
		  * view, and null comes back if construction throws.
		  */
		 public final Animation createZoomInAnimation(View view) {
			// increases size  inside a parent view
			try { 
		        ScaleAnimation scale = new ScaleAnimation(0, 1,
		        		0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
		                Animation.RELATIVE_TO_SELF, 0.5f);
		        scale.setDuration(animationDuration);
		        scale.setAnimationListener(new AnimationListener(this, view));  
		        return scale;
			} catch (Exception e) {
				
			}
			return null;
	    }
	 /**
	  * Fade-in counterpart of createZoomInAnimation, taking alpha from 0 to 1 over
	  * animationDuration; returns null if construction throws.
	  */
	 public final Animation createFadeInAnimation(View view) {
		 try {
		        Animation fade = new AlphaAnimation(0, 1);
		        fade.setDuration(animationDuration);
		        fade.setAnimationListener(new FadeListener(this, view));
		        
		        return fade;
			} catch (Exception e) {
				
			}
			return null;
		 
	    }
	 
	  /**
	   * Plays the outgoing half of an ad switch, picking scale-out or fade-out from animationPhase
	   * and handing the callback to the listener attached to that animation.
	   */
	  public void animateSwitch(View view, AdViewCallback ch) {
		  try {
			  // 0 -> scale out, 1 -> fade out
			  try {
				  if (animationPhase == 0) {
					  ScaleAnimation scale = new ScaleAnimation(1, 0,
				        		1, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				                Animation.RELATIVE_TO_SELF, 0.5f);
				        scale.setDuration(animationDuration);
				        scale.setAnimationListener(new ScaleListener(this, ch, view)); 
				        view.clearAnimation();
				        view.setAnimation(scale);
				        view.invalidate();
				        scale.start();
				  } else {
					  Animation fade = new AlphaAnimation(1, 0);
				        fade.setDuration(animationDuration);
				        fade.setAnimationListener(new FadeOutListener(this, ch, view));
				        
				        view.clearAnimation();
				        view.setAnimation(fade);
				        view.invalidate();
				        fade.start();
				  }
			  } catch (Exception e) {
				  
			  }
		        
		        // The phase flips even when building the animation failed, since the inner catch
		        // swallows that error: 0 becomes 1, and 1 becomes 0 (1 + 1 = 2, 2 % 2 = 0).
		        animationPhase++;
		        animationPhase = animationPhase % 2;
		        
		  } catch (Exception e) {
			  
		  }
	  }
	  
	  /**
	   * Walks every slide's elements and gives each image element (type "i") a bitmap, from
	   * ImageCache when present, otherwise downloaded; animated results keep their FontInfo and
	   * show frame 0. An element's failure is logged and skipped, except when the response is a
	   * single slide with a single element, where it aborts the load; any exception leaving the
	   * loop becomes a generic Exception.
	   */
	  public void loadImages(Context ctx, AdResponse resp, String ua) throws Exception {
		  try {
			  ResourceGroup rg = null;
			  SlideElement se = null;
			  for (int i = 0; i < resp.slides.size(); ++i) {
				  rg = resp.slides.get(i);
				  for (int ii = 0; ii < rg.elements.size(); ++ii) {
					  try {
						  se = rg.elements.get(ii);
						  if (se.type.equalsIgnoreCase("i")) { 
							  ErrorLogger.info("will load an image");
							long lst = new Date().getTime();
								// Cache values are either FontInfo or Bitmap, so both the miss and
								// hit branches below need the same type test.
								Object o = ImageCache.getInstance().get(se.imageUrl);
								if (o == null) {
									o = fetchImage(se.imageUrl, ua, false);
									if (o instanceof FontInfo) {
										se.fontInfo = ((FontInfo)o);
										se.bitmap = se.fontInfo.getFrame(0);
										// The FontInfo itself, not its first frame, is cached so a
										// later cache hit restores all frames.
										ImageCache.getInstance().put(se.imageUrl, se.fontInfo);
									} else {
										se.bitmap = (Bitmap)o;
										ImageCache.getInstance().put(se.imageUrl, se.bitmap);
									}
								} else {
									if (o instanceof FontInfo) {
										se.fontInfo = ((FontInfo)o);
										se.bitmap = se.fontInfo.getFrame(0);
									} else {
										se.bitmap = (Bitmap)o;
									}
								}

								
								ErrorLogger.debug("did load an image in " + (new Date().getTime() - lst) + " ms, url:" + se.imageUrl);
						  }
					  } catch (Exception e) {
						ErrorLogger.error("Error is occured during loading an image: " + e.toString());
						// Example: one slide with one element that fails throws here; a slide with
						// two elements where one fails just leaves that element's bitmap unset and
						// carries on.
						if (resp.slides.size() == 1 && resp.slides.get(0).elements.size() == 1) {
							throw new Exception("Error is occured during loading an image");
						}
					}
				}
			  }
		  } catch (Exception e) {
			  ErrorLogger.error("Error is occured during loading an image");
			  throw new Exception("Error is occured during loading an image");
		  }
	  }
	  
	  /**
	   * Accepts only a body starting with '{' and builds an AdResponse scaled by the screen
	   * density; anything else throws, and an empty string fails at charAt(0) before the check.
	   * The response's width and height are copied onto the request's retryCount and errorCount.
	   */
	  public AdResponse parseResponse(String s, AdRequest req) throws Exception {
		  ErrorLogger.info(s);
			if (s.charAt(0) == '{') {
				AdResponse resp = new AdResponse(s, req.context.getResources().getDisplayMetrics().density);

				
				req.retryCount = resp.width;
				req.errorCount = resp.height;
				return resp;
			} else {
				throw new Exception("Failed to connect to Nimbus server");
			}
		  
	  }
	  
	  /**
	   * Downloads one image with 5-second connect and read timeouts. It returns a FontInfo for
	   * GIFs or a decoded Bitmap otherwise, which is null if decoding fails. It returns an empty
	   * string when the server sent the error header and acceptAnyResponse is true.
	   */
	  public Object fetchImage(String url, String ua, boolean acceptAnyResponse) throws IOException {
		  HttpURLConnection urlc = null;
		  InputStream stream=null;
			try {
				// The user agent is set as a process-wide system property, so it applies to every
				// later connection in the process, not just this one.
				System.setProperty("http.agent", ua);
				URL imageUrl = new URL(url);
				urlc = (HttpURLConnection)imageUrl.openConnection();
				urlc.setConnectTimeout(5 * 1000);
				urlc.setReadTimeout(5 * 1000);
				urlc.connect();
				try {
					// With acceptAnyResponse false, the error header is only logged and the body
					// is still read as an image.
					if (urlc.getHeaderField("X-ADFALCON-ERROR-CODE") != null) {
						ErrorLogger.info("X-ADFALCON-ERROR-CODE: " + urlc.getHeaderField("X-ADFALCON-ERROR-CODE")
								+ ", X-ADFALCON-ERROR-MESSAGE: " + urlc.getHeaderField("X-ADFALCON-ERROR-MESSAGE"));
						
						if (acceptAnyResponse)
							return "";
						
					}
				} catch (Exception e) {
					
				}
				
		        stream=urlc.getInputStream();
		        Bitmap loadedBitmap = null;
		        FontInfo fi = null;
		        // A URL containing ".gif" or a content type mentioning gif goes to the FontInfo
		        // reader; for example, "image/GIF" matches after lower-casing.
		        if (url.contains(".gif") || (urlc.getContentType() != null && urlc.getContentType().toLowerCase().contains("gif"))) {
			        fi = new FontInfo();
		        	int res = fi.readStream(stream); 
		        	// Any readStream result other than 1 returns the FontInfo; a result of 1 drops
		        	// this stream and downloads the URL again to decode it as a still Bitmap.
		        	if (res != 1) {
		        		return fi;
		        	}
		        	
		    	try {
		    		stream.close();
		    		urlc.disconnect();
		    	} catch (Exception e) {
		    		
		    	}
	    		imageUrl = new URL(url);
				urlc = (HttpURLConnection)imageUrl.openConnection();
				urlc.connect();
		        stream=urlc.getInputStream();
		        loadedBitmap = BitmapFactory.decodeStream(stream);
		        } else {
		        	loadedBitmap = BitmapFactory.decodeStream(stream);
		        }
				ErrorLogger.info("did download the image");
				return loadedBitmap;
			} finally {
				if (stream != null)
					try { stream.close(); } catch (Exception e) {}
				if (urlc != null)
					try { urlc.disconnect(); } catch (Exception e) {}
			}
	  }
	  
/**
 * Returns the response body as one string, and extras can bypass the network: a "JSON" entry is
 * returned as is, and a "CONTENT" entry is placed under "content" in a fixed 320x50 banner
 * response. Otherwise all lines are joined without line breaks, errors are reported and rethrown,
 * and the connection is disconnected afterwards.
 */
public String readResponse(HttpURLConnection urlc, AdRequest req) throws IOException, JSONException {
		if (req.config != null && req.config.extras != null 
				&& req.config.extras.containsKey("JSON")) {
			return req.config.extras.get("JSON");
		}
		if (req.config != null && req.config.extras != null 
				&& req.config.extras.containsKey("CONTENT")) {
			JSONObject jo = new JSONObject("{\"pac\":false,\"adType\":\"banner\","
					+ "\"adSize\":[320,50],\"responseType\":\"content\","
					+ "\"adAction\":NULL,\"settings\":{\"EA\":0,\"RD\":100},"
					+ "\"beacon_url\":NULL}");
		
			jo.put("content", req.config.extras.get("CONTENT"));
			return jo.toString();
		}
		
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(urlc.getInputStream()));
			StringBuilder sb = new StringBuilder();
			String s = "";
			while((s = reader.readLine()) != null){
				sb.append(s);
			}
			return sb.toString();
		} catch (Exception e) {
			ErrorReporter.report(e);
			throw e;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					
				}
			}
			if (urlc != null) {
				try { 
					urlc.disconnect();
				} catch (Exception e) {
					
				}
			}
		}
		
	}

/**
 * Collects query parameters into an AdRequestBuilder and returns requestBuilder.build(). The
 * parameters are fixed ids, values from the request's config, the AdConfig params, session
 * counters and a size code.
 */
public HttpURLConnection buildConnection(AdRequest request)
		throws IOException {
		AdRequestBuilder requestBuilder = new AdRequestBuilder();
		requestBuilder.put("R_SID", request.text);
		requestBuilder.put("R_AdType", "t,b,ph,rm");
		if (request.config != null) {
			Hashtable<String, String> data = new Hashtable<String, String>();
			// A configured language is used only if it is exactly two characters after trimming
			// (for example "en"); otherwise the device locale's language is sent if it has at
			// least two characters.
			if (request.config.getLanguage() != null && request.config.getLanguage().trim().length() == 2) {
				data.put("U_LN", request.config.getLanguage());
			} else {
			
				try {
					if (java.util.Locale.getDefault() != null && java.util.Locale.getDefault().getLanguage() != null
							&& java.util.Locale.getDefault().getLanguage().length() > 1) {
						data.put("U_LN", java.util.Locale.getDefault().getLanguage());
					}
				} catch (Exception e) {
					ErrorReporter.report(e);
				}
			}
			if (request.config.postalCode != null && request.config.postalCode.trim().length() != 0) {
				data.put("U_PC", request.config.postalCode);
			}
			if (request.config.areaCode != null && request.config.areaCode.trim().length() != 0) {
				data.put("U_AC", request.config.areaCode);
			}
			// Ages of 3 or less are treated as unset and not sent.
			if (request.config.age > 3) {
				data.put("U_AGE", "" + request.config.age);
			}
			if (request.config.keywords != null && !request.config.keywords.isEmpty()) {
				String keywords = "";
				for (int i = 0; i < request.config.keywords.size(); ++i) {
					// Joins keywords with commas and no spaces, so [news, sport] gives
					// "news,sport".
					keywords += (keywords.length() > 0 ? "," : "") + request.config.keywords.get(i);
				}
				data.put("U_KW", keywords);
			}
			if (request.config.gender != -1) {
				// Gender -1 means unset; 1 sends "m" and every other value sends "f".
				data.put("U_G", (request.config.gender == 1 ? "m" : "f"));
			}
			if (request.config.countryCode != null && request.config.countryCode.trim().length() != 0) {
				data.put("U_CC", request.config.countryCode);
			}
			if (request.config.birthDate != null) {
				data.put("U_BD", new SimpleDateFormat("dd.MM.yyyy", java.util.Locale.ENGLISH).format(request.config.birthDate));
			}
			// Every extra is copied into data after the fields above, so an extra with a key such
			// as U_AC replaces that value.
			if (request.config.extras != null) {
				String key = null;
				for (int i = 0; i < request.config.extras.size(); ++i) {
					key = (String)request.config.extras.keySet().toArray()[i];
					data.put(key, request.config.extras.get(key));
				}
			}
			
			// Request coordinates are sent only while the global AdConfig still holds -1 for both
			// latitude and longitude and the request's own values are both not -1.
			if (AdConfig.getInstance(null).latitude == -1 && AdConfig.getInstance(null).longitude == -1
					&& request.config.latitude != -1 && request.config.longitude != -1) {
				data.put("U_LA", "" + request.config.latitude);
				data.put("U_LO", "" + request.config.longitude);
			}
			
			if (request.config.extras != null
					&& request.config.extras.containsKey("R_URL")) {
				requestBuilder.url = request.config.extras
						.get("R_URL");
			}
			// X-Forwarded-For is used only together with an R_URL override.
			if (request.config.extras != null
					&& request.config.extras.containsKey("R_URL")
					&& request.config.extras.containsKey("X-Forwarded-For")) {
				requestBuilder.forwardedFor =
						request.config.extras.get("X-Forwarded-For");
			}
			Enumeration<String> keys = data.keys();
			while (keys.hasMoreElements()) {
				String k = keys.nextElement();
				// These control keys are consumed above or by readResponse and are not sent as
				// parameters; the comparison ignores case.
				if (k.equalsIgnoreCase("content")
						|| k.equalsIgnoreCase("json")
						|| k.equalsIgnoreCase("R_URL")
						|| k.equalsIgnoreCase("X-Forwarded-For"))
					continue;
				requestBuilder.put(k, data.get(k));
			}

		}
		requestBuilder.put("dateTime",
				"" + new java.util.Date().getTime());
		requestBuilder.put("R_V", "sdk-a-3.2.0");
		requestBuilder.put("R_F", "JSON");
		Context ctx = request.context;
		AdConfig adConfig = request.settings;
		Hashtable<String, String> params = adConfig.getParams(
				ctx, null);
		requestBuilder.userAgent = adConfig.userAgent;
		Enumeration<String> enumr = params.keys();

		String key = null;
		while (enumr.hasMoreElements()) {
			key = enumr.nextElement();
			requestBuilder.put(key, params.get(key));
		}
		requestBuilder.put(
				"R_SessionId",
				""
						+ SessionInfo
								.getSessionId(ctx));
		requestBuilder.put(
				"R_SessionSeq",
				""
						+ SessionInfo
								.getSessionSeq(ctx));
		requestBuilder.put("R_TM", ""
				+ request.closed);

		// R_AS carries a size code. When request.loading is set, the network field picks it:
		// 320x480 gives 11, 1024x768 gives 12, 300x250 gives 8, and anything else gives 13.
		if (request.loading) {
			requestBuilder.put(
					"R_AS",
					request.network == AdSize.AD_UNIT_320x480 ? "11"
							: (request.network == AdSize.AD_UNIT_1024x768 ? "12"
									: (request.network == AdSize.AD_UNIT_300x250 ? "8"
											: "13")));
		} else {
			// For banners, each known size has its own code and auto banner sends no R_AS; a size
			// matching none of these leaves s empty, so R_AS is sent as an empty string.
			String s = "";
			if (request.adSize == BannerSize.AD_UNIT_320x50) {
				s = "10";
			} else if (request.adSize == BannerSize.AD_UNIT_468x60) {
				s = "6";
			} else if (request.adSize == BannerSize.AD_UNIT_728x90) {
				s = "7";
			} else if (request.adSize == BannerSize.AD_UNIT_300x250) {
				s = "8";
			} else if (request.adSize == BannerSize.AD_UNIT_120x600) {
				s = "9";
			} else if (request.adSize == BannerSize.AD_UNIT_AUTO_BANNER) {
				s = null;
			}
			if (s != null) {
				requestBuilder.put("R_AS", s);
			}
		}
		// R_STG=true is added only when the request is paused.
		if (request.paused) {
			requestBuilder.put("R_STG", "true");
		}

		return requestBuilder.build();
	}

/**
 * Starts the beacon download on a separate DownloadThread with a BeaconCallback and returns at
 * once.
 */
public void downloadBeacon(AdRequest req) {
		ErrorLogger.info("will downLoad the beacon");
		
		DownloadThread dt = new DownloadThread(
				new BeaconCallback(this, req));
		dt.start();
	}
}

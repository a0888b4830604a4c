/*
 * Sets up the shared LSMSDK logger once and prefixes each message with its caller's class, file
 * and line. SEVERE records that carry a throwable also build an error report URL and send it
 * before the record is logged. If a logger with that name already exists, it is reused as LOG,
 * possibly without LogcatHandler. The level is forced to WARNING either way.
 */
package ad.util;

import android.net.Uri;

import ads.mediation.AdController;
import ads.mediation.sdk.core.ErrorCode;
import ads.mediation.sdk.core.Logger2;

import com.talravik.android.lsmsdk.exceptions.AdapterException;
import com.talravik.android.lsmsdk.exceptions.SlotException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public final class SdkLogger extends Logger {

    public static final Logger LOG;

    static {
        LogManager manager = LogManager.getLogManager();

        Logger l = manager.getLogger("LSMSDK");
        if (l == null) {
            // Create the logger and add an adaptive Android logging handler
            l = new SdkLogger("LSMSDK", null);
            l.addHandler(new LogcatHandler());
            manager.addLogger(l);
        }
        LOG = l;
        // At WARNING, CONFIG and finer records are filtered out before LogcatHandler sees them, so
        // its output appears only after the level is lowered.
        LOG.setLevel(Level.WARNING); // Hide info and verbose messages by default
    }


    public SdkLogger(final String name, final String resourceBundleName) {
        super(name, resourceBundleName);
    }

    /**
     * Frame 3 skips this method, the overriding log and a convenience method such as info, landing
     * on the logging code. A direct log call lands one frame further out. The result looks like
     * "RefreshTimer (RefreshTimer.java:174): Reloading an Ad...".
     */
    public final String withCallerInfo(String message) {
        StringBuilder sb = new StringBuilder();
        // Do fancy logging with calling method
        StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
        if (stackTrace != null && stackTrace.length > 3) {
            StackTraceElement current = stackTrace[3];

            // class and line number
            String fullClassName = current.getClassName();
            // Strips the package, so ad.util.RefreshTimer becomes RefreshTimer.
            if (fullClassName != null && fullClassName.contains(".")) {
                fullClassName = fullClassName.substring(fullClassName.lastIndexOf(".") + 1);
            }
            sb.append(fullClassName).append(" (").append(current.getFileName()).append(":").append(current.getLineNumber()).append("): ");
        }
        sb.append(message);
        return sb.toString();
    }

    @Override public void log(Level level, String msg) {
        super.log(level, withCallerInfo(msg));
    }

    @Override public void log(Level level, String msg, Throwable ex) {
        // Only an exact SEVERE level triggers reporting; the record itself is logged afterwards in
        // every case.
        if (level.intValue() == Level.SEVERE.intValue()) {
            Logger2 loggerAttrs = null;
            if (ex instanceof SlotException) {
                loggerAttrs = ((SlotException) ex).getAttributes();
            }else if(ex instanceof AdapterException){
                loggerAttrs = ((AdapterException) ex).getAttributes();
            }
            boolean enabled;
            // Reports whenever there are no attributes or no reporting key; otherwise HttpUtils
            // decides per key.
            if (loggerAttrs == null || loggerAttrs.getReportingKey() == null) {
                enabled = true;
            }else {
                enabled = HttpUtils.isReportingEnabled(loggerAttrs.getReportingKey());
            }
            if (enabled) {
                Map<String, String> params;
                if (loggerAttrs != null) {
                    // Copies the exception's params so that the keys added below do not change its
                    // map.
                    params = new HashMap<String, String>(loggerAttrs.params);
                } else {
                    params = new HashMap<String, String>();
                }
                // Keeps only the last path segment of the slot URL, so a URL ending in /slots/abc
                // gives abc; otherwise the value is null.
                params.put("slot", (loggerAttrs != null && loggerAttrs.getSlotUrl() != null) ?
                                    Uri.parse(loggerAttrs.getSlotUrl()).getLastPathSegment() : null);
                StackTraceElement[] stackTrace = ex.getStackTrace();
                String className = null;
                String line = null;
                // Reports the class and line of the throwable's top frame.
                if (stackTrace != null) {
                    className = stackTrace[0].getClassName();
                    line = String.valueOf(ex.getStackTrace()[0].getLineNumber());
                }
                params.put("sdkerror_class", className);
                params.put("sdkerrorline", line);
                // Codes come from SlotException or AdapterException. Other throwables logged as
                // "Uncaught exception" get UNHANDLED_EXCEPTION, and the rest get NO_ERROR.
                ErrorCode error = ErrorCode.NO_ERROR;
                if (ex instanceof SlotException) {
                    error = ((SlotException) ex).getErrorCode();
                }else if(ex instanceof AdapterException){
                    error = ((AdapterException) ex).getErrorCode();
                }else if ("Uncaught exception".equals(msg)) {
                    error = ErrorCode.UNHANDLED_EXCEPTION;
                }
                params.put("sdkerror", String.valueOf(error.code));
                params.put("sdkerror_reason", ex.getMessage());
                // A new formatter is built on each call, with US locale and US Pacific time, for
                // example 03-14-2020 09:05:00.
                SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("US/Pacific"));
                params.put("sdkerror_time", sdf.format(new Date()));
                // Appends every param to the reporting endpoint as query values.
                String url = HttpUtils.buildUrl("http://errors.example/sdkerror", params).toString();
                // Goes through the two-argument log, so it cannot re-enter this reporting path; at
                // the default WARNING level it is filtered out.
                LOG.info("Report error URL: " + url);
                HttpUtils.sendRequest(url, AdController.context);
            }

        }
        super.log(level, withCallerInfo(msg), ex);
    }

}

/*
 * Forwards java.util.logging records to Android Log by level.
 */
package ad.util;

import android.util.Log;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class LogcatHandler extends Handler {
    public void close() {
    }

    public void flush() {
    }

    /**
     * Matches exact level values: CONFIG goes to info, FINE and FINER to debug, FINEST to verbose.
     * INFO, WARNING, SEVERE and any custom level are not written here.
     */
    public void publish(LogRecord record) {
        int levelValue = record.getLevel().intValue();
        String name = record.getLoggerName();
        if (levelValue == Level.CONFIG.intValue()) {
            Log.i(name, record.getMessage());
        } else if (levelValue == Level.FINE.intValue() || levelValue == Level.FINER.intValue()) {
            Log.d(name, record.getMessage());
        } else if (levelValue == Level.FINEST.intValue()) {
            Log.v(name, record.getMessage());
        }
    }
}

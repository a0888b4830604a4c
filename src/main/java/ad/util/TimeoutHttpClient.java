/*
 * HTTP client whose connection and socket-read timeouts and 8 KB socket buffer are fixed when it
 * is built. Because setParams replaces the whole parameter set, only these three values are
 * configured on it.
 */
package ad.util;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class TimeoutHttpClient extends DefaultHttpClient {
    public TimeoutHttpClient() {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000); //30 sec
        HttpConnectionParams.setSoTimeout(params, 30000);//30sec
        HttpConnectionParams.setSocketBufferSize(params, 8192); //8 kB
        this.setParams(params);
    }

    /**
     * One timeout in milliseconds is used for both connecting and reading; in
     * HttpConnectionParams, 0 means wait without limit.
     */
    public TimeoutHttpClient(int timeout) {
        BasicHttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setSocketBufferSize(params, 8192); //8 kB
        this.setParams(params);
    }
}

/*
 * Holds a request URL together with its response body and HTTP headers, all in final fields.
 */
package ad.util;

import org.apache.http.Header;

public class ResponseData {
    public final String body;
    public final Header[] headers;
    public final String url;

    public ResponseData(String url, String body, Header[] headers) {
        this.url = url;
        this.body = body;
        this.headers = headers;
    }
}

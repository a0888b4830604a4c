/*
 * Holds one beacon URL and a fired flag, which starts false.
 */
package app.ad.response;

public class Beacon {
    public String url;
    public boolean fired;

    public Beacon(String url) {
        super();
        this.url = url;
    }
}

/*
 * Collects Beacon objects from a parsed ad reply. It takes either a single beacon_url string or a
 * beacons array of URL strings.
 */
package app.ad.response;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeaconSet {
    public Vector<Beacon> beacons = new Vector<>();

    public BeaconSet(JSONObject responseJson) throws JSONException {
        super();

        // beacon_url wins: when it is present the beacons array is ignored, and with neither key
        // the list stays empty.
        if (!responseJson.isNull("beacon_url")) {
            String beaconUrl = responseJson.getString("beacon_url");
            beacons.add(new Beacon(beaconUrl));
        } else if (!responseJson.isNull("beacons")) {
            JSONArray beaconsJSON = responseJson.getJSONArray("beacons");
            for (int i = 0; i < beaconsJSON.length(); i++) {
                beacons.add(new Beacon(beaconsJSON.getString(i)));
            }
        }
    }
}

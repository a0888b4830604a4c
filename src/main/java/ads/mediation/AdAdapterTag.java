/*
 * Empty interface with no members, implemented by AdAdapterBase as a marker.
 */
package ads.mediation;

public interface AdAdapterTag {
}

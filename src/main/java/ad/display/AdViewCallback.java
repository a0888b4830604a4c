/*
 * Empty marker interface; DisplaySlidesListener implements it without adding any methods.
 */
package ad.display;

public interface AdViewCallback {

}

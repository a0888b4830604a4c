/*
 * Declares four callbacks for an ad's ready, expand, close and error events.
 */
package ad.display;

public interface MraidLifecycle {
    public void onReady();
    public void onExpand();
    public void onClose();
    public void onError();
}

/*
 * Runnable posted to the main handler that makes one AdLoader.loadNext attempt.
 */
package ads.mediation;

public class NextAdRunnable implements Runnable {
   public final AdLoader loader;

   public NextAdRunnable(AdLoader loader) {
      this.loader = loader;
   }

   @Override
   public void run() {
      AdLoader.loadNext(this.loader);
   }
}

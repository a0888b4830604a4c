/*
 * Transition styles an ad view may use, defaulting to NONE.
 */
package ads.mediation;

public enum TransitionType {
   NONE,
   RANDOM,
   FLIPFROMLEFT,
   FLIPFROMRIGHT,
   CURLUP,
   CURLDOWN;

   public static final TransitionType defaultTransition = NONE;
}

/*
 * Ad formats a config can declare. BANNER is the default, and AdLoader treats only INTERSTITIAL
 * specially.
 */
package ads.mediation;

public enum AdFormat {
   BANNER,
   INTERSTITIAL,
   VIDEO,
   AUDIO;

   public static final AdFormat defaultFormat;

   static {
      defaultFormat = BANNER;
   }
}

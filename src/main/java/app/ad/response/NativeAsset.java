/*
 * Empty abstract base that the title, image, data and HTML assets extend.
 */
package app.ad.response;

public abstract class NativeAsset {
}

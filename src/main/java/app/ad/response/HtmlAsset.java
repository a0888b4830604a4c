package app.ad.response;

/**
 * Created for each native asset holding an xhtml object. It has no fields.
 */
public class HtmlAsset extends NativeAsset {
}

package app.ad.response;

/**
 * Created for each native asset holding an xhtml object, with its content.
 */
public class HtmlAsset extends NativeAsset {
    public String content;
}

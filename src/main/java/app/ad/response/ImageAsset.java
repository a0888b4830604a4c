package app.ad.response;

/**
 * Created for each native asset holding an img object, with its url, type, w and h.
 */
public class ImageAsset extends NativeAsset {
    public String url;
    public int type, width, height;
}

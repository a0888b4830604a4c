package app.ad.response;

/**
 * Created for each native asset holding an img object. It has no fields.
 */
public class ImageAsset extends NativeAsset {
}

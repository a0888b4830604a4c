package app.ad.response;

/**
 * Created for each native asset holding a data object. It has no fields.
 */
public class DataAsset extends NativeAsset{
}

package app.ad.response;

/**
 * Created for each native asset holding a data object, with its type and value.
 */
public class DataAsset extends NativeAsset{
    public int type;
    public String value;
}

package app.ad.response;

/**
 * Created for each native asset holding a title object. It has no fields.
 */
public class TitleAsset  extends NativeAsset{

}

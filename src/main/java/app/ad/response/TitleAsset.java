package app.ad.response;

/**
 * Created for each native asset holding a title object; text is the title's text.
 */
public class TitleAsset  extends NativeAsset{
    public String text;

}

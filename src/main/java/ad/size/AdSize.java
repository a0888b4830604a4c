/*
 * Describes an ad size as a float width and height, rounded to whole numbers for the getters and
 * for toString. A fixed list of preset sizes lets forDimensions pick the first preset that fits
 * inside the given space.
 */
package ad.size;

public class AdSize {
    public float height;
    public float width;
    public int getHeight() {
        return Math.round(this.height);
    }

    public int getWidth() {
        return Math.round(this.width);
    }

    /**
     * Rounds each side before printing, so a 320.4 by 49.6 size prints as 320x50.
     */
    public String toString() {
        return new StringBuilder().append(Math.round(this.width)).append("x").append(Math.round(this.height)).toString();
    }
    
    /**
     * Walks SIZES in array order and takes the first preset no larger than the request, not the
     * one with the largest area. For example, 800x600 skips both tablet sizes and returns
     * LEADERBOARD (728x90). When nothing fits, such as 100x100, it falls back to BANNER even
     * though BANNER is larger.
     */
    public static AdSize forDimensions(float width, float height) {
    	AdSize result = BANNER;
    	int intWidth  = Math.round(width);
    	int intHeight = Math.round(height);
    	for (AdSize size : SIZES) {
			if (intWidth >= size.getWidth() && intHeight >= size.getHeight()) {
				result = size;
				break;
			}
		}
    	return result;
    }

    public AdSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
    public static final AdSize TABLET_PORTRAIT = new AdSize(768.0F, 1024.0F);
    public static final AdSize TABLET_LANDSCAPE = new AdSize(1024.0F, 768.0F);
    public static final AdSize LEADERBOARD = new AdSize(728.0F, 90.0F);
    public static final AdSize PHONE_LANDSCAPE = new AdSize(480.0F, 320.0F);
    public static final AdSize PHONE_PORTRAIT = new AdSize(320.0F, 480.0F);
    public static final AdSize SKYSCRAPER = new AdSize(160.0F, 600.0F);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300.0F, 250.0F);
    public static final AdSize BANNER = new AdSize(320.0F, 50.0F);
    /**
     * Order matters because forDimensions stops at the first match.
     */
    public static final AdSize[] SIZES = {TABLET_PORTRAIT, TABLET_LANDSCAPE, LEADERBOARD, PHONE_LANDSCAPE, PHONE_PORTRAIT, SKYSCRAPER, MEDIUM_RECTANGLE, BANNER};

}

/*
 * Holds one parsed slide element: its type, scaled bounds, text styling, image URL and colors. It
 * also has View, Bitmap and FontInfo fields that the parsing in AdResponse does not set.
 */
package app.ad.response;

import android.graphics.Bitmap;
import android.view.View;

import app.ad.text.FontInfo;

public class SlideElement {
    public String type;
    public int fontSize;
    public FontInfo fontInfo;
    public ElementBounds bounds;
    public String fontName;
    public String alignment;
    public String text;
    public String imageUrl;
    public View view;
    public Bitmap bitmap;
    public int backgroundColor, gradientColor;
    public int textColor;

    public SlideElement() {
        super();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setAlignment(String attributeValue) {
        this.alignment = attributeValue;
    }

    /**
     * This is an inner, non-static class, so creating one needs an enclosing SlideElement, as in
     * element.new ElementBounds(...). Its values arrive already multiplied by the scale.
     */
    public class ElementBounds {
        public int left, top, width, height;

        public ElementBounds(int left, int top, int width, int height) {
            super();
            this.left   = left;
            this.top    = top;
            this.width  = width;
            this.height = height;
        }
    }
}

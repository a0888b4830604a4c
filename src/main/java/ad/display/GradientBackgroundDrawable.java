/*
 * Drawable that paints a slide element's background as a rectangular vertical gradient inside the
 * element's bounds. Each draw call builds a fresh GradientDrawable from the element's current
 * fields, so a change to its colours or bounds shows on the next redraw.
 */
package ad.display;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.ad.response.SlideElement;

public class GradientBackgroundDrawable extends Drawable {
  public final SlideElement slide;

  public GradientBackgroundDrawable(
      final SlideView slideView, 
      final SlideElement slide) {
    this.slide = slide;
  } 

  @Override
  public void draw(Canvas canvas) {
    final GradientDrawable.Orientation orientation = 
        GradientDrawable.Orientation.TOP_BOTTOM;
    // The top colour is backgroundColor and the bottom colour is gradientColor.
    final int[] colors = 
      new int[] {
          slide.backgroundColor,
          slide.gradientColor
        };
    final GradientDrawable gDrawable = new GradientDrawable(orientation, colors);
    gDrawable.setShape(GradientDrawable.RECTANGLE);
    // Rect takes right and bottom edges, so the box spans from (left, top) to (left + width,
    // top + height).
    gDrawable.setBounds(new Rect(
        slide.bounds.left,
        slide.bounds.top,
        slide.bounds.left + slide.bounds.width,
        slide.bounds.top + slide.bounds.height
        )
    );
    
    // The element's bounds are used directly as canvas coordinates, with no density scaling.
    gDrawable.draw(canvas);
  }

  @Override
  public int getOpacity() {
    return 255;
  }

  @Override
  public void setAlpha(int alpha) {

  }

  @Override
  public void setColorFilter(ColorFilter cf) {

  }
}

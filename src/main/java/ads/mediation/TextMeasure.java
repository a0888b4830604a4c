/*
 * Measures text in device pixels. The outer class holds a reusable Paint and the display metrics.
 * TextBounds converts an sp size to pixels and fills a Rect with the text's bounds.
 */
package ads.mediation;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class TextMeasure {
   public final Paint paint = new Paint();
   public final DisplayMetrics metrics;
   public float measuredWidth;
   public float measuredHeight;

   public TextMeasure(DisplayMetrics metrics) {
      this.metrics = metrics;
   }

   final class TextBounds {
      public final Rect bounds = new Rect();
      public final float pixelSize;
      public final String text;

      /**
       * Changes the given paint's text size as a side effect. With a scaledDensity of 2.0, a
       * textSize of 12sp becomes 24px before measuring.
       */
      public TextBounds(Paint paint, String text, float textSize) {
         this.text = text;
         this.pixelSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, TextMeasure.this.metrics);
         paint.setTextSize(this.pixelSize);
         paint.getTextBounds(this.text, 0, this.text.length(), this.bounds);
      }
   }
}

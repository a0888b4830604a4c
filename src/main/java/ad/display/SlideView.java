/*
 * Relative layout that renders a group of slide elements: images and text views placed at each
 * element's bounds, plus a gradient background element. renderSlides clears the layout and builds
 * one child for each image or text element, storing the new view back on the element. The
 * slideshow field must be set before rendering or adding text, because both read from it.
 */
package ad.display;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ad.response.ResourceGroup;
import app.ad.response.SlideElement;

import ui.compat.UriFileResolver;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SlideView extends RelativeLayout {
  public AdSessionState slideshow;

  public SlideView(Context context) {
    super(context);
  }

  /**
   * Sizes the view to the element's bounds and places it with top and left margins; for example
   * left 10, top 20, width 100 and height 50 give a 100 by 50 box at (10, 20), with no density
   * scaling.
   */
  public final RelativeLayout.LayoutParams createParams(SlideElement slide) {
    RelativeLayout.LayoutParams params = 
        new RelativeLayout.LayoutParams(
            slide.bounds.width, 
            slide.bounds.height
        );
    // anchor to top left corner
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    // offset by the element's position
    params.setMargins(
        slide.bounds.left, 
        slide.bounds.top, 
        0, 
        0
    );
    
    return params;
  }

  /**
   * Builds a text view for the element; the font size is multiplied by density, so size 12 at
   * density 2 becomes 24 pixels.
   */
  public final void addTextView(final SlideElement slide, final float density) {
    TextView text = new TextView(getContext());
    RelativeLayout.LayoutParams params = createParams(slide);

    text.setLayoutParams(params);
    // A fontName of "b" selects bold and "i" selects italic, ignoring case; any other value gives
    // normal.
    text.setTypeface(
        Typeface.defaultFromStyle(
            slide.fontName.equalsIgnoreCase("b")
                ? Typeface.BOLD : slide.fontName.equalsIgnoreCase("i")
                    ? Typeface.ITALIC : Typeface.NORMAL));
    text.setTextColor(slide.textColor);

    // On API level 11 and above, an rtl alignment is rewritten to ltr on the element itself, so it
    // stays ltr in later renders; an unknown alignment keeps the default gravity.
    if (slideshow.settings.apiLevel >= 11 && slide.alignment.equalsIgnoreCase("rtl")) {
      slide.alignment = "ltr";
    }
    if (slide.alignment.equalsIgnoreCase("rtl")) {
      text.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    } else if (slide.alignment.equalsIgnoreCase("ltr")) {
      text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    } else if (slide.alignment.equalsIgnoreCase("ctr")) {
      text.setGravity(Gravity.CENTER);
    }

    // Setting the width, maximum width and minimum width to the same bound stops the text from
    // growing or shrinking horizontally.
    text.setWidth(slide.bounds.width);
    text.setMaxWidth(slide.bounds.width);
    text.setMinWidth(slide.bounds.width);
    text.setSingleLine(false);
    text.setEllipsize(TextUtils.TruncateAt.END);
    text.setScrollContainer(false);

    text.setText(slide.text);
    // scale the font size by the screen density
    text.getPaint().setTextSize(slide.fontSize * density);

    addView(text);
    // Storing the view on the element lets later tasks, such as SetBitmapTask, reach it.
    slide.view = text;
  }

  public void renderSlides(final ResourceGroup group) {
    try {
      // Without a context, nothing is cleared or drawn.
      if (slideshow.context == null) {
        return;
      }
      
      setPadding(0, 0, 0, 0);

      // Removing all children first makes each call rebuild the whole slide rather than add to it.
      removeAllViews();

      // getResources().getDisplayMetrics().densityDpi always returns the DPI.
      // We need the density
      final float density = 
          slideshow.context.getResources().getDisplayMetrics().density;

      for (int i = 0; i < group.elements.size(); i++) {
        try {
          SlideElement slide = group.elements.get(i);

          // Holds the element's lock while reading it and setting its view, so other code that
          // locks the same element has to wait.
          synchronized (slide) {
            if (slide.type.equalsIgnoreCase("i")) {
              ImageView image = new ImageView(getContext());
              image.setLayoutParams(createParams(slide));
              image.setImageBitmap(slide.bitmap);
              addView(image);
              slide.view = image;
            } else if (slide.type.equalsIgnoreCase("t")) {
              addTextView(slide, density);
            } else if (slide.type.equalsIgnoreCase("bg")) {
              // Only a bg element sets a minimum size, and that size is scaled by density; for
              // example width 320 at density 1.5 gives 480.
              setMinimumWidth((int) (slide.bounds.width * density));
              setMinimumHeight((int) (slide.bounds.height * density));

              UriFileResolver.resolve(
                  getContext(), this, new GradientBackgroundDrawable(this, slide));
            }
          }
          invalidate();
        } catch (Exception e) {
          // A failing element is logged and skipped, so the remaining elements still render.
          Logger2.b(e.getMessage());
        }
      }
    } catch (Exception e) {
      Logger2.b(e.getMessage());
    }
  }
}

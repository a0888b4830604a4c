/*
 * Runnable that loads a bitmap through the element's fontInfo, using the loader's context, and
 * shows it in the element's view.
 */
package ad.display;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.ad.response.SlideElement;

public class SetBitmapTask implements Runnable {
  public final ImageLoader imageCache;
  public final SlideElement slide;

  public SetBitmapTask(ImageLoader imageCache, SlideElement slide) {
    this.imageCache = imageCache;
    this.slide = slide;
  }

  @Override
  public void run() {
    try {
      Bitmap bitmap = slide.fontInfo.load(imageCache.context);

      // A null bitmap leaves the view unchanged; any failure, including a view that is not an
      // ImageView, is ignored.
      if (bitmap != null) {
        ((ImageView) slide.view).setImageBitmap(bitmap);
        slide.view.invalidate();
      }
    } catch (Exception ex) {
      // NOP
    }
  }
}

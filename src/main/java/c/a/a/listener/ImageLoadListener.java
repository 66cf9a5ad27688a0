/*
 * Callback that receives an image view and a long id when an image is ready for it.
 */
package c.a.a.listener;

import android.widget.ImageView;

public interface ImageLoadListener {

    void onImageReady(ImageView imageView, long id);
}

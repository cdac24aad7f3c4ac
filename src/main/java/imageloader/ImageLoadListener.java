package imageloader;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Universal Image Loader's listener with empty callbacks: a caller overrides only those it needs.
 */
public class ImageLoadListener extends SimpleImageLoadingListener {
}

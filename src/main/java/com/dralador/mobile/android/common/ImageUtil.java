package com.dralador.mobile.android.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dralador.mobile.android.R;

/**
 * Universal Image Loader wrapper. The *FromCDN methods take paths relative to
 * App.AppSettings.PhotosBaseUrl, e.g. "mediumlarge/a.jpg".
 */
public class ImageUtil {

    /**
     * Used when a caller passes no options: cached in memory and on disk, with the default image
     * while loading, for no URL and on failure.
     */
    private static DisplayImageOptions mDefaultOptions;

    private static DisplayImageOptions getDefaultOptions() {
        if (mDefaultOptions == null) {
            mDefaultOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.default_image)
                    .showImageForEmptyUri(R.drawable.default_image)
                    .showImageOnFail(R.drawable.default_image)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return mDefaultOptions;
    }

    public static void displayImage(ImageView imageView, String Url, DisplayImageOptions Options) {
        ImageLoader.getInstance().displayImage(Url, imageView, Options != null ? Options : getDefaultOptions());
    }

    public static void displayImageFromCDN(String RelativePath, DisplayImageOptions Options, ImageView imageView) {
        displayImage(imageView, App.AppSettings.PhotosBaseUrl + RelativePath, Options);
    }

    /**
     * Loads into the caches; the listener (may be null) gets the bitmap.
     */
    public static void loadImage(String Url, ImageLoadingListener Listener) {
        ImageLoader.getInstance().loadImage(Url, getDefaultOptions(), Listener);
    }

    public static void loadImageFromCDN(String RelativePath, DisplayImageOptions Options, ImageLoadingListener Listener) {
        ImageLoader.getInstance().loadImage(App.AppSettings.PhotosBaseUrl + RelativePath,
                Options != null ? Options : getDefaultOptions(), Listener);
    }

    /**
     * A circular crop from the centre of the bitmap (the chat toolbar logo).
     */
    public static Bitmap getRoundedBitmap(Bitmap Source) {
        int size = Math.min(Source.getWidth(), Source.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(Source, (size - Source.getWidth()) / 2f, (size - Source.getHeight()) / 2f, paint);
        return output;
    }
}

/*
 * Shows bitmaps by URL, taking them from WebCacheManager when present. Otherwise all requests for
 * the same URL share one download: the views wait in mLoadings, and a background thread fetches
 * the image. A UI-thread callback then caches the bitmap, sets it on every waiting view and drops
 * the URL's entry. stopLoad takes a view off those wait lists. The static loadBitmap methods can
 * also fetch a batch of URLs one after another on a single thread.
 */
package com.velrotro.haierfreezer.manager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.velrotro.haierfreezer.web.WebCacheManager;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 图片缓存和加载
 */
public class ImageLoadManager {

    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built
     * instance.
     */
    private static volatile ImageLoadManager imageLoadManager;

    public ImageLoadManager() {
        mLoadings = new HashMap<String, List<ImageView>>();
    }

    public static ImageLoadManager getInstance() {
        if (imageLoadManager == null) {
            synchronized (ImageLoadManager.class) {
                if (imageLoadManager == null) {
                    imageLoadManager = new ImageLoadManager();
                }
            }
        }
        return imageLoadManager;
    }

    /**
     * Maps a URL to the views waiting for its download. An entry exists only from the first
     * request until the download succeeds or fails, which is how load tells a running download
     * from a new one.
     */
    private Map<String, List<ImageView>> mLoadings;

    public synchronized void load(final Activity activity, String url, final ImageView imageView) {
        Bitmap bitmap = (Bitmap) WebCacheManager.getInstance().get(url);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            // An existing entry means a download is already running, so the view only joins the
            // wait list, and only once.
            List<ImageView> imageViews = mLoadings.get(url);
            if (imageViews != null) {
                if (!imageViews.contains(imageView)) {
                    imageViews.add(imageView);
                }
            } else {
                imageViews = new LinkedList<>();
                imageViews.add(imageView);
                mLoadings.put(url, imageViews);
                // Only the first request for a URL starts a thread, and its callbacks run on the
                // activity's UI thread.
                loadBitmap(activity, url, new OnLoadListener() {
                    @Override
                    public void onSuccess(int index, String url, Bitmap bitmap) {
                        // Cached before the views are set, so a later load of this URL after the
                        // entry is removed hits the cache instead of downloading again.
                        WebCacheManager.getInstance().cache(url, bitmap);
                        List<ImageView> waits = mLoadings.get(url);
                        if (waits != null) {
                            for (ImageView imageView : waits) {
                                if (imageView != null) {
                                    imageView.setImageBitmap(bitmap);
                                }
                            }
                            mLoadings.remove(url);
                        }
                    }

                    @Override
                    public void onFailure(int index, String url, Throwable e) {
                        // The waiting views are left unchanged, and the next load of this URL
                        // starts a fresh download.
                        mLoadings.remove(url);
                    }
                });
            }
        }
    }

    /**
     * Removes the view from every wait list so a download that finishes later does not set its
     * bitmap on it. The URL entries themselves stay until their downloads end.
     */
    public synchronized void stopLoad(ImageView imageView) {
        for (String key : mLoadings.keySet()) {
            List<ImageView> imageViews = mLoadings.get(key);
            if (imageViews != null) {
                imageViews.remove(imageView);
            }
        }
    }

    /**
     * index is the URL's position in the array given to loadBitmap, which is 0 for the single-URL
     * form.
     */
    public static abstract class OnLoadListener {
        public abstract void onSuccess(final int index, final String url, final Bitmap bitmap);

        public abstract void onFailure(final int index, final String url, final Throwable e);
    }

    public static Thread loadBitmap(final Activity activity, String url, final OnLoadListener listener) {
        String[] urls = new String[]{url};
        return loadBitmap(activity, urls, listener);
    }

    /**
     * Starts one thread that fetches the URLs in order and returns it already started. Each URL
     * reached gives exactly one callback, onSuccess or onFailure, posted to the activity's UI
     * thread.
     */
    public static Thread loadBitmap(final Activity activity, final String[] urls, final OnLoadListener listener) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < urls.length; i++) {
                    final int index = i;
                    try {
                        final URL bitmapUrl = new URL(urls[i]);
                        InputStream in = bitmapUrl.openStream();
                        final Bitmap bitmap;
                        try {
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            // Closed in finally so the stream is released even when decoding
                            // throws.
                            in.close();
                        }
                        // decodeStream returns null for data it cannot decode, and throwing here
                        // sends that case to onFailure like a network error.
                        if (bitmap == null) {
                            throw new NullPointerException();
                        }
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.onSuccess(index, urls[index], bitmap);
                            }
                        });
                        // Once the activity is finishing, the thread ends after this URL's
                        // callback (which lets a caller forget the download), and no later URL
                        // is loaded.
                        if (activity.isFinishing()) {
                            return;
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                listener.onFailure(index, urls[index], e);
                            }
                        });
                        if (activity.isFinishing()) {
                            return;
                        }
                    }
                }
            }
        });
        thread.start();
        return thread;
    }
}

// Stand-in for xUtils 2's BitmapUtils (not served by any registry here): loads an image from a URL
// on a background thread, keeps it in a small memory cache, and shows it in the view on the main
// thread (or hands it to the callback).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapUtils {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
    /**
     * LruCache's default size counts entries, so this stub keeps at most 32 bitmaps whatever their
     * size and has no disk cache, unlike xUtils, which sizes its memory cache in bytes and also
     * caches files on disk.
     */
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(32);

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig config) {
        display(container, uri, config, null);
    }

    public <T extends View> void display(final T container, final String uri, final BitmapDisplayConfig config,
                                         final BitmapLoadCallBack<T> callBack) {
        Bitmap cached = CACHE.get(uri);
        if (cached != null) {
            completed(container, uri, cached, config, callBack, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        if (config != null && config.getLoadingDrawable() != null) {
            show(container, config.getLoadingDrawable());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    URLConnection connection = new URL(uri).openConnection();
                    final long total = connection.getContentLength();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                        final long current = bytes.size();
                        if (callBack != null) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.onLoading(container, uri, config, total, current);
                                }
                            });
                        }
                    }
                    in.close();
                    // Decodes at full size; xUtils scales the picture down to the size the display
                    // config or view asks for.
                    bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
                } catch (Exception e) {
                    bitmap = null;
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            Drawable failed = config == null ? null : config.getLoadFailedDrawable();
                            if (callBack != null) {
                                callBack.onLoadFailed(container, uri, failed);
                            } else if (failed != null) {
                                show(container, failed);
                            }
                        } else {
                            CACHE.put(uri, result);
                            completed(container, uri, result, config, callBack, BitmapLoadFrom.URI);
                        }
                    }
                });
            }
        });
    }

    private <T extends View> void completed(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
                                            BitmapLoadCallBack<T> callBack, BitmapLoadFrom from) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else {
            show(container, new BitmapDrawable(context.getResources(), bitmap));
        }
    }

    private static void show(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }
}

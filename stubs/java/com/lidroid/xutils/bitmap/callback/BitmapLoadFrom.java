// Stand-in for xUtils 2 (not served by any registry here): where a loaded bitmap came from.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, URI
}

// Stands in for RxHttp's cache set-up (RxHttp is not served): keeps the cache folder, size, mode
// and the keys left out of cache keys.
package k;

import java.io.File;

import k.f.b.b;

public final class e_2 {
    public static File cacheDir;
    public static long maxSize;
    public static b cacheMode;
    public static String[] excludedKeys = new String[0];

    public static void h(File dir, long size, b mode) {
        cacheDir = dir;
        maxSize = size;
        cacheMode = mode;
    }

    public static void j(String... keys) {
        excludedKeys = keys;
    }
}

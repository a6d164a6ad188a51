// Stands in for RxHttp's set-up (RxHttp is not served): keeps the client and the two debug flags
// for the app's requests.
package k.f.i;

import okhttp3.OkHttpClient;

public final class r {
    public static OkHttpClient okHttpClient;
    public static boolean debug;
    public static boolean segmentPrint;

    public static void o(OkHttpClient client) {
        okHttpClient = client;
    }

    public static void r(boolean debug, boolean segmentPrint) {
        r.debug = debug;
        r.segmentPrint = segmentPrint;
    }
}

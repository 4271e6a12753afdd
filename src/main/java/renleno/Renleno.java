/*
 * Declares the package's static native entry points, whose work runs in native code bound through
 * go.Seq. They include calls taking a file descriptor and a JSON config string, probes and pings
 * that return a long, and converters from links or tokens to strings. The other classes here call
 * touch so that this class's initialization finishes before their own native calls.
 */
package renleno;

import go.Seq;

public abstract class Renleno {
    static {
          // Seq.touch comes before _init so the Seq class is initialized before the first native
          // call made from here.
          Seq.touch();
          _init();
    }

    /**
     * No instances: the class is abstract with a private constructor, so every member is used
     * statically.
     */
    private Renleno() {}

    private static native void _init();

    // Calling this forces the class (and thus the native library) to initialize.
    public static void touch() {}

    /**
     * Private handle for a ProxyDialer held as a refnum; close and protocol are native calls on
     * that handle.
     */
    private static final class proxyProxyDialer implements Seq.Proxy, ProxyDialer {
        private final int refnum;

        @Override public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }

        proxyProxyDialer(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        @Override public native void close() throws Exception;

        @Override public native String protocol();
    }
    public static native void activateWG() throws Exception;
    public static native int getSocketV4();
    public static native int getSocketV6();
    public static native String parseServerURI(String uri) throws Exception;
    public static native long pingServer(String address) throws Exception;
    public static native long probeServer(String configJson) throws Exception;
    public static native long probeTCPServer(String address) throws Exception;
    public static native void resetSingBoxNetwork() throws Exception;
    public static native String resolveConfig(String vkLink) throws Exception;
    public static native String resolveConfigMAX(String token, long targetUserId) throws Exception;
    public static native void startSingBox(int fd, String configJson) throws Exception;
    public static native void startVPN(int fd, String configJson) throws Exception;
    public static native void startVPNWithConfig(int fd, String configJson) throws Exception;
    public static native void stopDNSProxy();
    public static native void stopSingBox();
    public static native void stopVPN();
}

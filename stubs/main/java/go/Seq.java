// Stands in for gomobile's go.Seq, the Java side of the Go core's reference-tracking runtime
// (the Go core itself, libgojni, is not available here). Only the members the renleno classes
// call are present.
package go;

import java.util.IdentityHashMap;

public class Seq {
    /** Java proxies of Go values, each keyed by the Go reference number it holds. */
    private static final IdentityHashMap<Object, Integer> refs = new IdentityHashMap<>();

    private Seq() {}

    // Calling this forces the class to initialize before the core's natives are used.
    public static void touch() {}

    /** Keeps the Go value of refnum alive while proxy is reachable from Java. */
    public static synchronized void trackGoRef(int refnum, Object proxy) {
        refs.put(proxy, refnum);
    }

    /** Adds a reference before a Go value is handed back to Go by its number. */
    public static synchronized void incGoRef(int refnum, Object proxy) {
        refs.put(proxy, refnum);
    }

    /** A Java proxy of a Go value. */
    public interface Proxy {
        int incRefnum();
    }
}

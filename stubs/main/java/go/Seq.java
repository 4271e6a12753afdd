// Stands in for gomobile's go.Seq, the Java side of the Go core's reference-tracking runtime
// (the Go core itself, libgojni, is not available here). Only the members the renleno classes
// call are present; with no Go side there are no Go references to keep alive or release.
package go;

public class Seq {
    private Seq() {}

    // Calling this forces the class to initialize before the core's natives are used.
    public static void touch() {}

    /** Ties the Go value numbered refnum to the lifetime of its Java proxy. */
    public static void trackGoRef(int refnum, Object proxy) {}

    /** Adds a reference before a Go value is handed back to Go by its number. */
    public static void incGoRef(int refnum, Object proxy) {}

    /** A Java proxy of a Go value. */
    public interface Proxy {
        int incRefnum();
    }
}

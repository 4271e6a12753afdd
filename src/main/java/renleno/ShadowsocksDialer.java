/*
 * Wraps a Go-side Shadowsocks dialer, identified by refnum, as a Java ProxyDialer; protocol and
 * close are native calls, and Seq tracks the handle from construction.
 */
package renleno;

import go.Seq;

import java.util.Arrays;

/**
 * ShadowsocksDialer is the Shadowsocks ProxyDialer.
 */
public final class ShadowsocksDialer implements Seq.Proxy, ProxyDialer {
    static { Renleno.touch(); }
    
    private final int refnum;
    
    /**
     * Adds a Go-side reference through Seq before handing the refnum out.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Package-private and the only constructor, so callers outside renleno cannot create one
     * directly.
     */
    ShadowsocksDialer(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    @Override public native String protocol();
    
    @Override public native void close() throws Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ShadowsocksDialer)) {
            return false;
        }
        ShadowsocksDialer that = (ShadowsocksDialer)o;
        // No fields are compared, so every ShadowsocksDialer equals every other, whatever its
        // refnum.
        return true;
    }
    
    @Override public int hashCode() {
        // Constant hash, consistent with equals.
        return Arrays.hashCode(new Object[0]);
    }
    
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ShadowsocksDialer").append("{");
        // Always yields "ShadowsocksDialer{}", with no state shown.
        return builder.append("}").toString();
    }
}

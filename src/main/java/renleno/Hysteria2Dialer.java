/*
 * Wraps a Go-side Hysteria2 dialer, identified by refnum, as a Java ProxyDialer; protocol and
 * close run in native code, and the constructor registers the handle with Seq.
 */
package renleno;

import go.Seq;

import java.util.Arrays;

/**
 * Hysteria2Dialer is the Hysteria2 ProxyDialer.
 */
public final class Hysteria2Dialer implements Seq.Proxy, ProxyDialer {
    static { Renleno.touch(); }
    
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    Hysteria2Dialer(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    @Override public native String protocol();
    
    @Override public native void close() throws Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Hysteria2Dialer)) {
            return false;
        }
        Hysteria2Dialer that = (Hysteria2Dialer)o;
        // No fields are compared, so any two instances are equal whatever their refnum.
        return true;
    }
    
    @Override public int hashCode() {
        // Hashing an empty array gives the same constant for every instance, which matches equals.
        return Arrays.hashCode(new Object[0]);
    }
    
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Hysteria2Dialer").append("{");
        return builder.append("}").toString();
    }
}

/*
 * Handle to a native dialer by refnum, with close and protocol done natively. It holds no fields
 * of its own, so equals is true for any two VLESSDialer objects, and hashCode is always 1, the
 * start value Arrays.hashCode returns for an empty array.
 */
package renleno;

import go.Seq;

public final class VLESSDialer implements Seq.Proxy, ProxyDialer {
      
    private final int refnum;
        
      static {
          // Runs Renleno's static initializer first, so its _init is done before close or
          // protocol.
          Renleno.touch();
      }
        
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    VLESSDialer(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
        @Override public native void close() throws Exception;
      
        @Override public native String protocol();
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof VLESSDialer)) {
            return false;
        }
        VLESSDialer that = (VLESSDialer)o;
                            return true;
    }
    
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("VLESSDialer").append("{");
        return b.append("}").toString();
    }
}

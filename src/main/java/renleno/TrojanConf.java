/*
 * Java handle to a native record of five string fields, identified by an int refnum. Every getter
 * and setter is a native call, so the refnum is the only state kept in Java. The public
 * constructor gets a fresh refnum from __New, and the package-private one wraps a refnum it is
 * given; both then register this object with Seq. equals, hashCode and toString are built from the
 * five getters.
 */
package renleno;

import go.Seq;

public final class TrojanConf implements Seq.Proxy {
      
    private final int refnum;
        
      static {
          // Loads the native library via Renleno before any native method here runs.
          Renleno.touch();
      }
        
    /**
     * Has Seq add a reference for refnum on this object's behalf, then returns refnum so the
     * caller can pass it on.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    TrojanConf(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public TrojanConf() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
      
    public final native String getPassword();
    public final native void setPassword(String v);
      
    public final native String getTransport();
    public final native void setTransport(String v);
      
    public final native String getTLS();
    public final native void setTLS(String v);
      
    public final native String getSNI();
    public final native void setSNI(String v);
      
    public final native String getWSPath();
    public final native void setWSPath(String v);
        
    /**
     * Checks Password, Transport, TLS, SNI and WSPath in that order, with two native reads each,
     * and returns false at the first mismatch; null equals only null. Two handles with different
     * refnums are equal when all five values match.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof TrojanConf)) {
            return false;
        }
        TrojanConf that = (TrojanConf)o;
                            String v1 = this.getPassword();
                String v2 = that.getPassword();
                if (v1 == null) { if (v2 != null) { return false; }
                } else if (!v1.equals(v2)) { return false; }
                    String v3 = this.getTransport();
                String v4 = that.getTransport();
                if (v3 == null) { if (v4 != null) { return false; }
                } else if (!v3.equals(v4)) { return false; }
                    String v5 = this.getTLS();
                String v6 = that.getTLS();
                if (v5 == null) { if (v6 != null) { return false; }
                } else if (!v5.equals(v6)) { return false; }
                    String v7 = this.getSNI();
                String v8 = that.getSNI();
                if (v7 == null) { if (v8 != null) { return false; }
                } else if (!v7.equals(v8)) { return false; }
                    String v9 = this.getWSPath();
                String v10 = that.getWSPath();
                if (v9 == null) { if (v10 != null) { return false; }
                } else if (!v9.equals(v10)) { return false; }
                return true;
    }
    
    /**
     * Uses the same five values as equals, so equal objects hash alike; a null field adds 0 to the
     * running 31-based sum.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {this.getPassword(), this.getTransport(), this.getTLS(), this.getSNI(), this.getWSPath()});
    }
    
    /**
     * Yields TrojanConf{Password:a,Transport:b,TLS:c,SNI:d,WSPath:e,}, with a comma after the last
     * field too; nulls print as null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("TrojanConf").append("{");
        b.append("Password:").append(this.getPassword()).append(",").append("Transport:").append(this.getTransport()).append(",").append("TLS:").append(this.getTLS()).append(",").append("SNI:").append(this.getSNI()).append(",").append("WSPath:").append(this.getWSPath()).append(",");
        return b.append("}").toString();
    }
}

/*
 * Java handle to a native record of thirteen string fields, identified by an int refnum. Each
 * getter and setter crosses into native code, so the refnum is the only state held in Java. The
 * public constructor obtains a fresh refnum from __New, and the package-private one wraps a refnum
 * it is given; both register this object with Seq. equals, hashCode and toString all read the same
 * thirteen fields in the same order.
 */
package renleno;

import go.Seq;

public final class VLESSConf implements Seq.Proxy {
      
    private final int refnum;
        
      static {
          // Loads the native library via Renleno before any native method here runs.
          Renleno.touch();
      }
        
    /**
     * Asks Seq to add a reference to refnum for this object, and returns refnum so the caller can
     * pass the handle on.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an existing refnum instead of calling __New; registration with Seq is the same as in
     * the public constructor.
     */
    VLESSConf(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    /**
     * __New runs before trackGoRef because the refnum to register comes from it.
     */
    public VLESSConf() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
      
    /**
     * Every getter below is a native read and every setter a native write. No Java-side copy is
     * kept, so each repeated read crosses into native code again.
     */
    public final native String getUUID();
    public final native void setUUID(String v);
      
    public final native String getFlow();
    public final native void setFlow(String v);
      
    public final native String getTransport();
    public final native void setTransport(String v);
      
    public final native String getTLS();
    public final native void setTLS(String v);
      
    public final native String getSNI();
    public final native void setSNI(String v);
      
    public final native String getFingerprint();
    public final native void setFingerprint(String v);
      
    public final native String getRealityPublicKey();
    public final native void setRealityPublicKey(String v);
      
    public final native String getRealityShortID();
    public final native void setRealityShortID(String v);
      
    public final native String getWSPath();
    public final native void setWSPath(String v);
      
    public final native String getGRPCServiceName();
    public final native void setGRPCServiceName(String v);
      
    public final native String getXHTTPPath();
    public final native void setXHTTPPath(String v);
      
    public final native String getXHTTPHost();
    public final native void setXHTTPHost(String v);
      
    public final native String getXHTTPMode();
    public final native void setXHTTPMode(String v);
        
    /**
     * Compares UUID, Flow, Transport, TLS, SNI, Fingerprint, RealityPublicKey, RealityShortID,
     * WSPath, GRPCServiceName, XHTTPPath, XHTTPHost and XHTTPMode in that order, two native reads
     * per field, and returns false at the first difference; a null matches only a null. For
     * example, objects differing only in XHTTPMode make all 26 reads before returning false.
     * Refnums are not compared.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof VLESSConf)) {
            return false;
        }
        VLESSConf that = (VLESSConf)o;
                            String v1 = this.getUUID();
                String v2 = that.getUUID();
                if (v1 == null) { if (v2 != null) { return false; }
                } else if (!v1.equals(v2)) { return false; }
                    String v3 = this.getFlow();
                String v4 = that.getFlow();
                if (v3 == null) { if (v4 != null) { return false; }
                } else if (!v3.equals(v4)) { return false; }
                    String v5 = this.getTransport();
                String v6 = that.getTransport();
                if (v5 == null) { if (v6 != null) { return false; }
                } else if (!v5.equals(v6)) { return false; }
                    String v7 = this.getTLS();
                String v8 = that.getTLS();
                if (v7 == null) { if (v8 != null) { return false; }
                } else if (!v7.equals(v8)) { return false; }
                    String v9 = this.getSNI();
                String v10 = that.getSNI();
                if (v9 == null) { if (v10 != null) { return false; }
                } else if (!v9.equals(v10)) { return false; }
                    String v11 = this.getFingerprint();
                String v12 = that.getFingerprint();
                if (v11 == null) { if (v12 != null) { return false; }
                } else if (!v11.equals(v12)) { return false; }
                    String v13 = this.getRealityPublicKey();
                String v14 = that.getRealityPublicKey();
                if (v13 == null) { if (v14 != null) { return false; }
                } else if (!v13.equals(v14)) { return false; }
                    String v15 = this.getRealityShortID();
                String v16 = that.getRealityShortID();
                if (v15 == null) { if (v16 != null) { return false; }
                } else if (!v15.equals(v16)) { return false; }
                    String v17 = this.getWSPath();
                String v18 = that.getWSPath();
                if (v17 == null) { if (v18 != null) { return false; }
                } else if (!v17.equals(v18)) { return false; }
                    String v19 = this.getGRPCServiceName();
                String v20 = that.getGRPCServiceName();
                if (v19 == null) { if (v20 != null) { return false; }
                } else if (!v19.equals(v20)) { return false; }
                    String v21 = this.getXHTTPPath();
                String v22 = that.getXHTTPPath();
                if (v21 == null) { if (v22 != null) { return false; }
                } else if (!v21.equals(v22)) { return false; }
                    String v23 = this.getXHTTPHost();
                String v24 = that.getXHTTPHost();
                if (v23 == null) { if (v24 != null) { return false; }
                } else if (!v23.equals(v24)) { return false; }
                    String v25 = this.getXHTTPMode();
                String v26 = that.getXHTTPMode();
                if (v25 == null) { if (v26 != null) { return false; }
                } else if (!v25.equals(v26)) { return false; }
                return true;
    }
    
    /**
     * Hashes the same thirteen values as equals, so equal objects hash alike. Arrays.hashCode
     * multiplies the running result by 31 per position, so swapping two fields' values generally
     * changes the hash; a null field adds 0.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {this.getUUID(), this.getFlow(), this.getTransport(), this.getTLS(), this.getSNI(), this.getFingerprint(), this.getRealityPublicKey(), this.getRealityShortID(), this.getWSPath(), this.getGRPCServiceName(), this.getXHTTPPath(), this.getXHTTPHost(), this.getXHTTPMode()});
    }
    
    /**
     * Output is VLESSConf{UUID:u,Flow:f, and so on up to XHTTPMode:m,} in declaration order. Each
     * value is followed by a comma, including the last, and nulls print as null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("VLESSConf").append("{");
        b.append("UUID:").append(this.getUUID()).append(",").append("Flow:").append(this.getFlow()).append(",").append("Transport:").append(this.getTransport()).append(",").append("TLS:").append(this.getTLS()).append(",").append("SNI:").append(this.getSNI()).append(",").append("Fingerprint:").append(this.getFingerprint()).append(",").append("RealityPublicKey:").append(this.getRealityPublicKey()).append(",").append("RealityShortID:").append(this.getRealityShortID()).append(",").append("WSPath:").append(this.getWSPath()).append(",").append("GRPCServiceName:").append(this.getGRPCServiceName()).append(",").append("XHTTPPath:").append(this.getXHTTPPath()).append(",").append("XHTTPHost:").append(this.getXHTTPHost()).append(",").append("XHTTPMode:").append(this.getXHTTPMode()).append(",");
        return b.append("}").toString();
    }
}

/*
 * Java handle to a native record identified by an int refnum, with six string fields and one long,
 * AlterID. Getters and setters are native calls. The public constructor takes a fresh refnum from
 * __New, and the package-private one wraps a given refnum; both register with Seq. equals,
 * hashCode and toString read the seven fields in one fixed order.
 */
package renleno;

import go.Seq;

public final class VMessConf implements Seq.Proxy {
      
    private final int refnum;
        
      static {
          // Loads the native library via Renleno before any native method here runs.
          Renleno.touch();
      }
        
    /**
     * Has Seq add a reference for refnum on behalf of this object, then returns refnum.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    VMessConf(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public VMessConf() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
      
    public final native String getUUID();
    public final native void setUUID(String v);
      
    /**
     * A Java long, so any signed 64-bit value can be passed; no range check happens on this side.
     */
    public final native long getAlterID();
    public final native void setAlterID(long v);
      
    public final native String getSecurity();
    public final native void setSecurity(String v);
      
    public final native String getTransport();
    public final native void setTransport(String v);
      
    public final native String getTLS();
    public final native void setTLS(String v);
      
    public final native String getSNI();
    public final native void setSNI(String v);
      
    public final native String getWSPath();
    public final native void setWSPath(String v);
        
    /**
     * Compares UUID, AlterID, Security, Transport, TLS, SNI and WSPath in order, returning false
     * at the first difference. AlterID is compared with !=, and each string treats null as equal
     * only to null. Refnums are not compared.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof VMessConf)) {
            return false;
        }
        VMessConf that = (VMessConf)o;
                            String v1 = this.getUUID();
                String v2 = that.getUUID();
                if (v1 == null) { if (v2 != null) { return false; }
                } else if (!v1.equals(v2)) { return false; }
                    long v3 = this.getAlterID();
                long v4 = that.getAlterID();
                if (v3 != v4) { return false; }
                    String v5 = this.getSecurity();
                String v6 = that.getSecurity();
                if (v5 == null) { if (v6 != null) { return false; }
                } else if (!v5.equals(v6)) { return false; }
                    String v7 = this.getTransport();
                String v8 = that.getTransport();
                if (v7 == null) { if (v8 != null) { return false; }
                } else if (!v7.equals(v8)) { return false; }
                    String v9 = this.getTLS();
                String v10 = that.getTLS();
                if (v9 == null) { if (v10 != null) { return false; }
                } else if (!v9.equals(v10)) { return false; }
                    String v11 = this.getSNI();
                String v12 = that.getSNI();
                if (v11 == null) { if (v12 != null) { return false; }
                } else if (!v11.equals(v12)) { return false; }
                    String v13 = this.getWSPath();
                String v14 = that.getWSPath();
                if (v13 == null) { if (v14 != null) { return false; }
                } else if (!v13.equals(v14)) { return false; }
                return true;
    }
    
    /**
     * AlterID is boxed to Long, whose hash is (int)(v ^ (v >>> 32)); for AlterID 0 that is 0, the
     * same amount a null string adds. Equal objects hash alike, since the same seven values are
     * used.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {this.getUUID(), this.getAlterID(), this.getSecurity(), this.getTransport(), this.getTLS(), this.getSNI(), this.getWSPath()});
    }
    
    /**
     * Output is VMessConf{UUID:u,AlterID:0,Security:s, and so on up to WSPath:w,}, with AlterID in
     * decimal and a comma after every field.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("VMessConf").append("{");
        b.append("UUID:").append(this.getUUID()).append(",").append("AlterID:").append(this.getAlterID()).append(",").append("Security:").append(this.getSecurity()).append(",").append("Transport:").append(this.getTransport()).append(",").append("TLS:").append(this.getTLS()).append(",").append("SNI:").append(this.getSNI()).append(",").append("WSPath:").append(this.getWSPath()).append(",");
        return b.append("}").toString();
    }
}

/*
 * Java handle to a native record identified by an int refnum, holding six string fields followed
 * by ten long fields. Getters and setters are native calls, and nothing but the refnum is stored
 * in Java. The public constructor takes a fresh refnum from __New, and the package-private one
 * wraps a given refnum; both register the object with Seq. equals, hashCode and toString read all
 * sixteen fields, strings first and then longs, in declaration order.
 */
package renleno;

import go.Seq;

public final class WireGuardConf implements Seq.Proxy {
      
    private final int refnum;
        
      static {
          // Loads the native library via Renleno before any native method here runs.
          Renleno.touch();
      }
        
    /**
     * Has Seq add a reference for refnum on this object's behalf, and returns refnum for the
     * caller to pass on.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    WireGuardConf(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    /**
     * __New must run first, since its result is the refnum that trackGoRef registers.
     */
    public WireGuardConf() { this.refnum = __New(); Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
      
    /**
     * No Java-side copy of any field below is kept, so each getter call reads from native code
     * again.
     */
    public final native String getPrivateKey();
    public final native void setPrivateKey(String v);
      
    public final native String getPublicKey();
    public final native void setPublicKey(String v);
      
    public final native String getPresharedKey();
    public final native void setPresharedKey(String v);
      
    public final native String getPeerAddress();
    public final native void setPeerAddress(String v);
      
    public final native String getWGAddress();
    public final native void setWGAddress(String v);
      
    public final native String getDNS();
    public final native void setDNS(String v);
      
    /**
     * The long fields from here on accept any signed 64-bit value on the Java side; no range check
     * is made before the native call.
     */
    public final native long getMTU();
    public final native void setMTU(long v);
      
    public final native long getJc();
    public final native void setJc(long v);
      
    public final native long getJmin();
    public final native void setJmin(long v);
      
    public final native long getJmax();
    public final native void setJmax(long v);
      
    public final native long getS1();
    public final native void setS1(long v);
      
    public final native long getS2();
    public final native void setS2(long v);
      
    public final native long getH1();
    public final native void setH1(long v);
      
    public final native long getH2();
    public final native void setH2(long v);
      
    public final native long getH3();
    public final native void setH3(long v);
      
    public final native long getH4();
    public final native void setH4(long v);
        
    /**
     * Compares the six strings (null equals only null) and then the ten longs with !=, returning
     * false at the first difference, so it makes up to 32 native reads. For example, two records
     * that match in every field except H4 do all 32 reads before returning false. Refnums are not
     * compared.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof WireGuardConf)) {
            return false;
        }
        WireGuardConf that = (WireGuardConf)o;
                            String v1 = this.getPrivateKey();
                String v2 = that.getPrivateKey();
                if (v1 == null) { if (v2 != null) { return false; }
                } else if (!v1.equals(v2)) { return false; }
                    String v3 = this.getPublicKey();
                String v4 = that.getPublicKey();
                if (v3 == null) { if (v4 != null) { return false; }
                } else if (!v3.equals(v4)) { return false; }
                    String v5 = this.getPresharedKey();
                String v6 = that.getPresharedKey();
                if (v5 == null) { if (v6 != null) { return false; }
                } else if (!v5.equals(v6)) { return false; }
                    String v7 = this.getPeerAddress();
                String v8 = that.getPeerAddress();
                if (v7 == null) { if (v8 != null) { return false; }
                } else if (!v7.equals(v8)) { return false; }
                    String v9 = this.getWGAddress();
                String v10 = that.getWGAddress();
                if (v9 == null) { if (v10 != null) { return false; }
                } else if (!v9.equals(v10)) { return false; }
                    String v11 = this.getDNS();
                String v12 = that.getDNS();
                if (v11 == null) { if (v12 != null) { return false; }
                } else if (!v11.equals(v12)) { return false; }
                    long v13 = this.getMTU();
                long v14 = that.getMTU();
                if (v13 != v14) { return false; }
                    long v15 = this.getJc();
                long v16 = that.getJc();
                if (v15 != v16) { return false; }
                    long v17 = this.getJmin();
                long v18 = that.getJmin();
                if (v17 != v18) { return false; }
                    long v19 = this.getJmax();
                long v20 = that.getJmax();
                if (v19 != v20) { return false; }
                    long v21 = this.getS1();
                long v22 = that.getS1();
                if (v21 != v22) { return false; }
                    long v23 = this.getS2();
                long v24 = that.getS2();
                if (v23 != v24) { return false; }
                    long v25 = this.getH1();
                long v26 = that.getH1();
                if (v25 != v26) { return false; }
                    long v27 = this.getH2();
                long v28 = that.getH2();
                if (v27 != v28) { return false; }
                    long v29 = this.getH3();
                long v30 = that.getH3();
                if (v29 != v30) { return false; }
                    long v31 = this.getH4();
                long v32 = that.getH4();
                if (v31 != v32) { return false; }
                return true;
    }
    
    /**
     * Hashes the sixteen values with Arrays.hashCode. Each long is boxed and hashes as (int)(v ^
     * (v >>> 32)), so MTU 1280 contributes 1280 at its position, and a value of 0 contributes the
     * same as a null string. Equal objects hash alike.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {this.getPrivateKey(), this.getPublicKey(), this.getPresharedKey(), this.getPeerAddress(), this.getWGAddress(), this.getDNS(), this.getMTU(), this.getJc(), this.getJmin(), this.getJmax(), this.getS1(), this.getS2(), this.getH1(), this.getH2(), this.getH3(), this.getH4()});
    }
    
    /**
     * Output is WireGuardConf{PrivateKey:a, and so on up to H4:n,} with all sixteen fields, each
     * followed by a comma, longs in decimal and null strings as null.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("WireGuardConf").append("{");
        b.append("PrivateKey:").append(this.getPrivateKey()).append(",").append("PublicKey:").append(this.getPublicKey()).append(",").append("PresharedKey:").append(this.getPresharedKey()).append(",").append("PeerAddress:").append(this.getPeerAddress()).append(",").append("WGAddress:").append(this.getWGAddress()).append(",").append("DNS:").append(this.getDNS()).append(",").append("MTU:").append(this.getMTU()).append(",").append("Jc:").append(this.getJc()).append(",").append("Jmin:").append(this.getJmin()).append(",").append("Jmax:").append(this.getJmax()).append(",").append("S1:").append(this.getS1()).append(",").append("S2:").append(this.getS2()).append(",").append("H1:").append(this.getH1()).append(",").append("H2:").append(this.getH2()).append(",").append("H3:").append(this.getH3()).append(",").append("H4:").append(this.getH4()).append(",");
        return b.append("}").toString();
    }
}

package renleno;

import go.Seq;

import java.util.Arrays;

/**
 * ShadowsocksConf holds Shadowsocks parameters.
 */
public final class ShadowsocksConf implements Seq.Proxy {
    static { Renleno.touch(); }
    
    /**
     * Go-side handle; the proxy holds no field values itself.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an existing Go value by number.
     */
    ShadowsocksConf(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Empty constructor
    public ShadowsocksConf() {
        // Allocates a new Go value and registers this proxy for it.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    // renleno.ShadowsocksConf is comparable if its constituent fields are
    
    // renleno.ShadowsocksConf.Method is comparable if its type is string
    // renleno.ShadowsocksConf.Password is comparable if its type is string
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ShadowsocksConf)) {
            return false;
        }
        ShadowsocksConf that = (ShadowsocksConf)o;
        // Method is compared before Password; a null on both sides counts as a match.
        String mine, theirs;
        mine = this.getMethod();
        theirs = that.getMethod();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        mine = this.getPassword();
        theirs = that.getPassword();
        return ((mine == null) ? (theirs == null) : mine.equals(theirs));
    }
    
    @Override public int hashCode() {
        // Same two fields as equals, so equal configs hash alike.
        return Arrays.hashCode(new Object[]{getMethod(), getPassword()});
    }
    
    // renleno.ShadowsocksConf.Method is string
    // Method is the cipher method name.
    public final native String getMethod();
    public final native void setMethod(String v);
    
    // renleno.ShadowsocksConf.Password is string
    // Password is the client password.
    public final native String getPassword();
    public final native void setPassword(String v);
    
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ShadowsocksConf").append("{");
        builder.append("Method:").append(getMethod()).append(",");
        builder.append("Password:").append(getPassword()).append(",");
        return builder.append("}").toString();
    }
}

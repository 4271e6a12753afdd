package renleno;

import go.Seq;

import java.util.Arrays;

/**
 * HTTPConf holds HTTP proxy configuration.
 */
public final class HTTPConf implements Seq.Proxy {
    static { Renleno.touch(); }
    
    /**
     * Go-side handle; it never changes after construction, so one proxy always speaks for one Go
     * value.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
        // Adds a Go reference before the same number is handed back across the boundary.
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Used when an existing Go value is passed to Java; no new value is allocated here.
     */
    HTTPConf(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Empty constructor
    public HTTPConf() {
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    // renleno.HTTPConf is comparable if its constituent fields are
    
    // renleno.HTTPConf.Username is comparable if its type is string
    // renleno.HTTPConf.Password is comparable if its type is string
    // renleno.HTTPConf.TLS is comparable if its type is bool
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof HTTPConf)) {
            return false;
        }
        HTTPConf that = (HTTPConf)o;
        // Each getter crosses into native code, so a comparison costs one round trip per field and
        // side.
        String mine, theirs;
        mine = this.getUsername();
        theirs = that.getUsername();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        mine = this.getPassword();
        theirs = that.getPassword();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        return this.getTLS() == that.getTLS();
    }
    
    @Override public int hashCode() {
        // Covers the same three fields as equals, keeping equal objects at equal hashes; TLS adds
        // 1231 when true and 1237 when false.
        return Arrays.hashCode(new Object[]{getUsername(), getPassword(), Boolean.valueOf(getTLS())});
    }
    
    // renleno.HTTPConf.Username is string
    // Username is the proxy username.
    public final native String getUsername();
    public final native void setUsername(String v);
    
    // renleno.HTTPConf.Password is string
    // Password is the proxy password.
    public final native String getPassword();
    public final native void setPassword(String v);
    
    // renleno.HTTPConf.TLS is bool
    // TLS enables HTTPS proxy mode.
    public final native boolean getTLS();
    public final native void setTLS(boolean v);
    
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("HTTPConf").append("{");
        builder.append("Username:").append(getUsername()).append(",");
        builder.append("Password:").append(getPassword()).append(",");
        builder.append("TLS:").append(getTLS()).append(",");
        return builder.append("}").toString();
    }
}

package renleno;

import go.Seq;

import java.util.Arrays;

/**
 * Socks5Conf holds SOCKS5 outbound credentials and mode.
 */
public final class Socks5Conf implements Seq.Proxy {
    static { Renleno.touch(); }
    
    /**
     * Go-side handle behind every accessor.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an existing Go value and tracks it.
     */
    Socks5Conf(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Empty constructor
    public Socks5Conf() {
        // Creates a new Go value for this proxy.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    // renleno.Socks5Conf is comparable if its constituent fields are
    
    // renleno.Socks5Conf.Username is comparable if its type is string
    // renleno.Socks5Conf.Password is comparable if its type is string
    // renleno.Socks5Conf.TLS is comparable if its type is bool
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Socks5Conf)) {
            return false;
        }
        Socks5Conf that = (Socks5Conf)o;
        // Username, then Password, then TLS; strings match when equal or both null.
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
        // TLS is a Go bool compared directly as a Java boolean.
        return this.getTLS() == that.getTLS();
    }
    
    @Override public int hashCode() {
        // Matches equals field for field; Boolean hashes are 1231 for true and 1237 for false.
        return Arrays.hashCode(new Object[]{getUsername(), getPassword(), Boolean.valueOf(getTLS())});
    }
    
    // renleno.Socks5Conf.Username is string
    // Username is the SOCKS5 username.
    public final native String getUsername();
    public final native void setUsername(String v);
    
    // renleno.Socks5Conf.Password is string
    // Password is the SOCKS5 password.
    public final native String getPassword();
    public final native void setPassword(String v);
    
    // renleno.Socks5Conf.TLS is bool
    // TLS enables TLS to the SOCKS5 proxy.
    public final native boolean getTLS();
    public final native void setTLS(boolean v);
    
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Socks5Conf").append("{");
        builder.append("Username:").append(getUsername()).append(",");
        builder.append("Password:").append(getPassword()).append(",");
        builder.append("TLS:").append(getTLS()).append(",");
        // Output ends with a comma before the brace, e.g.
        // Socks5Conf{Username:u,Password:p,TLS:false,}.
        return builder.append("}").toString();
    }
}

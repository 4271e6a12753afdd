package renleno;

import go.Seq;

import java.util.Arrays;

/**
 * DNSConf holds DoH endpoint details.
 */
public final class DNSConf implements Seq.Proxy {
    static { Renleno.touch(); }
    
    /**
     * Number naming the Go-side value; all native getters and setters act on that value, not on
     * Java fields.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    DNSConf(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Empty constructor
    public DNSConf() {
        // Allocates a fresh Go value and registers this proxy so the value stays alive while the
        // proxy does.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    // renleno.DNSConf is comparable if its constituent fields are
    
    // renleno.DNSConf.DoHURL is comparable if its type is string
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof DNSConf)) {
            return false;
        }
        DNSConf that = (DNSConf)o;
        String mine, theirs;
        mine = this.getDoHURL();
        theirs = that.getDoHURL();
        // Two distinct proxies are equal when their DoHURL strings match, and also when both are
        // null.
        return ((mine == null) ? (theirs == null) : mine.equals(theirs));
    }
    
    @Override public int hashCode() {
        // A null DoHURL hashes to 31, which is 31 * 1 + 0.
        return Arrays.hashCode(new Object[]{getDoHURL()});
    }
    
    // renleno.DNSConf.DoHURL is string
    // DoHURL is the DoH URL.
    public final native String getDoHURL();
    public final native void setDoHURL(String v);
    
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("DNSConf").append("{");
        builder.append("DoHURL:").append(getDoHURL()).append(",");
        return builder.append("}").toString();
    }
}

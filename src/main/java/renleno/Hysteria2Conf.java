package renleno;

import go.Seq;

import java.util.Arrays;

/**
 * Hysteria2Conf holds Hysteria2 parameters.
 */
public final class Hysteria2Conf implements Seq.Proxy {
    static { Renleno.touch(); }
    
    /**
     * Go-side handle this proxy forwards every accessor to.
     */
    private final int refnum;
    
    /**
     * Raises the Go reference count for this value and returns the unchanged handle.
     */
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps a Go value received by number; trackGoRef keeps it reachable from Java.
     */
    Hysteria2Conf(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Empty constructor
    public Hysteria2Conf() {
        // Creates a new Go value and binds it to this proxy.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    // renleno.Hysteria2Conf is comparable if its constituent fields are
    
    // renleno.Hysteria2Conf.Password is comparable if its type is string
    // renleno.Hysteria2Conf.Obfs is comparable if its type is string
    // renleno.Hysteria2Conf.ObfsPassword is comparable if its type is string
    // renleno.Hysteria2Conf.UploadMbps is comparable if its type is int64
    // renleno.Hysteria2Conf.DownloadMbps is comparable if its type is int64
    // renleno.Hysteria2Conf.SNI is comparable if its type is string
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Hysteria2Conf)) {
            return false;
        }
        Hysteria2Conf that = (Hysteria2Conf)o;
        // Fields are compared in declaration order and the first mismatch returns false; strings
        // match when equal or both null.
        String mine, theirs;
        mine = this.getPassword();
        theirs = that.getPassword();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        mine = this.getObfs();
        theirs = that.getObfs();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        mine = this.getObfsPassword();
        theirs = that.getObfsPassword();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        // Bandwidths are int64 on the Go side and compared as plain long values.
        if (this.getUploadMbps() != that.getUploadMbps()) {
            return false;
        }
        if (this.getDownloadMbps() != that.getDownloadMbps()) {
            return false;
        }
        mine = this.getSNI();
        theirs = that.getSNI();
        return ((mine == null) ? (theirs == null) : mine.equals(theirs));
    }
    
    @Override public int hashCode() {
        // Longs enter the hash through Long.hashCode, so 100 contributes 100 and a value above 32
        // bits folds its high half in by XOR.
        return Arrays.hashCode(new Object[]{getPassword(), getObfs(), getObfsPassword(), Long.valueOf(getUploadMbps()),
                Long.valueOf(getDownloadMbps()), getSNI()});
    }
    
    // renleno.Hysteria2Conf.Password is string
    // Password is the authentication password.
    public final native String getPassword();
    public final native void setPassword(String v);
    
    // renleno.Hysteria2Conf.Obfs is string
    // Obfs is the obfuscation type.
    public final native String getObfs();
    public final native void setObfs(String v);
    
    // renleno.Hysteria2Conf.ObfsPassword is string
    // ObfsPassword is the obfuscation password.
    public final native String getObfsPassword();
    public final native void setObfsPassword(String v);
    
    // renleno.Hysteria2Conf.UploadMbps is int64
    // UploadMbps is the upload bandwidth.
    public final native long getUploadMbps();
    public final native void setUploadMbps(long v);
    
    // renleno.Hysteria2Conf.DownloadMbps is int64
    // DownloadMbps is the download bandwidth.
    public final native long getDownloadMbps();
    public final native void setDownloadMbps(long v);
    
    // renleno.Hysteria2Conf.SNI is string
    // SNI is the TLS server name indication.
    public final native String getSNI();
    public final native void setSNI(String v);
    
    @Override public String toString() {
        // Every field is followed by a comma, the last one included, and a null string prints as
        // null.
        StringBuilder builder = new StringBuilder();
        builder.append("Hysteria2Conf").append("{");
        builder.append("Password:").append(getPassword()).append(",");
        builder.append("Obfs:").append(getObfs()).append(",");
        builder.append("ObfsPassword:").append(getObfsPassword()).append(",");
        builder.append("UploadMbps:").append(getUploadMbps()).append(",");
        builder.append("DownloadMbps:").append(getDownloadMbps()).append(",");
        builder.append("SNI:").append(getSNI()).append(",");
        return builder.append("}").toString();
    }
}

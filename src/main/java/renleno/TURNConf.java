package renleno;

import go.Seq;

import java.util.Arrays;

/**
 * TURNConf holds TURN relay settings.
 */
public final class TURNConf implements Seq.Proxy {
    static { Renleno.touch(); }
    
    /**
     * Go-side handle; all nine fields live in the Go value it names.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        // Adds one Go reference on each call; the returned number is always the same handle.
        return refnum;
    }
    
    /**
     * Wraps an existing Go value and registers it with Seq.
     */
    TURNConf(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Empty constructor
    public TURNConf() {
        // Allocates a new Go value for a config built from Java.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    // renleno.TURNConf is comparable if its constituent fields are
    
    // renleno.TURNConf.Source is comparable if its type is string
    // renleno.TURNConf.VKLink is comparable if its type is string
    // renleno.TURNConf.MaxToken is comparable if its type is string
    // renleno.TURNConf.MaxTargetUserID is comparable if its type is int64
    // renleno.TURNConf.UseUDP is comparable if its type is bool
    // renleno.TURNConf.NumConns is comparable if its type is int64
    // renleno.TURNConf.TurnUser is comparable if its type is string
    // renleno.TURNConf.TurnPass is comparable if its type is string
    // renleno.TURNConf.TurnAddr is comparable if its type is string
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof TURNConf)) {
            return false;
        }
        TURNConf that = (TURNConf)o;
        // One local pair is reused for all string fields; the int64 and bool fields are compared
        // inline between them.
        String mine, theirs;
        mine = this.getSource();
        theirs = that.getSource();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        mine = this.getVKLink();
        theirs = that.getVKLink();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        mine = this.getMaxToken();
        theirs = that.getMaxToken();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        // Checked after the three strings, so a mismatch there skips the native calls for the
        // rest. MaxTargetUserID and NumConns compare as long, UseUDP as boolean.
        if (this.getMaxTargetUserID() != that.getMaxTargetUserID()) {
            return false;
        }
        if (this.getUseUDP() != that.getUseUDP()) {
            return false;
        }
        if (this.getNumConns() != that.getNumConns()) {
            return false;
        }
        mine = this.getTurnUser();
        theirs = that.getTurnUser();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        mine = this.getTurnPass();
        theirs = that.getTurnPass();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        mine = this.getTurnAddr();
        theirs = that.getTurnAddr();
        return ((mine == null) ? (theirs == null) : mine.equals(theirs));
    }
    
    @Override public int hashCode() {
        // Uses the same nine fields in the same order as equals. Long values hash as (int)(v ^ (v
        // >>> 32)), so a NumConns of 4 contributes 4.
        return Arrays.hashCode(new Object[]{getSource(), getVKLink(), getMaxToken(), Long.valueOf(getMaxTargetUserID()),
                Boolean.valueOf(getUseUDP()), Long.valueOf(getNumConns()), getTurnUser(), getTurnPass(), getTurnAddr()});
    }
    
    // renleno.TURNConf.Source is string
    // Source indicates the relay mode.
    public final native String getSource();
    public final native void setSource(String v);
    
    // renleno.TURNConf.VKLink is string
    // VKLink is the VK call link.
    public final native String getVKLink();
    public final native void setVKLink(String v);
    
    // renleno.TURNConf.MaxToken is string
    // MaxToken is the MAX token.
    public final native String getMaxToken();
    public final native void setMaxToken(String v);
    
    // renleno.TURNConf.MaxTargetUserID is int64
    // MaxTargetUserID is the MAX target user ID.
    public final native long getMaxTargetUserID();
    public final native void setMaxTargetUserID(long v);
    
    // renleno.TURNConf.UseUDP is bool
    // UseUDP requests UDP TURN transport.
    public final native boolean getUseUDP();
    public final native void setUseUDP(boolean v);
    
    // renleno.TURNConf.NumConns is int64
    // NumConns is the connection count.
    public final native long getNumConns();
    public final native void setNumConns(long v);
    
    // renleno.TURNConf.TurnUser is string
    // TurnUser is the TURN username.
    public final native String getTurnUser();
    public final native void setTurnUser(String v);
    
    // renleno.TURNConf.TurnPass is string
    // TurnPass is the TURN password.
    public final native String getTurnPass();
    public final native void setTurnPass(String v);
    
    // renleno.TURNConf.TurnAddr is string
    // TurnAddr is the TURN server address.
    public final native String getTurnAddr();
    public final native void setTurnAddr(String v);
    
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        // Fields print in declaration order with a trailing comma; null strings print as null.
        builder.append("TURNConf").append("{");
        builder.append("Source:").append(getSource()).append(",");
        builder.append("VKLink:").append(getVKLink()).append(",");
        builder.append("MaxToken:").append(getMaxToken()).append(",");
        builder.append("MaxTargetUserID:").append(getMaxTargetUserID()).append(",");
        builder.append("UseUDP:").append(getUseUDP()).append(",");
        builder.append("NumConns:").append(getNumConns()).append(",");
        builder.append("TurnUser:").append(getTurnUser()).append(",");
        builder.append("TurnPass:").append(getTurnPass()).append(",");
        builder.append("TurnAddr:").append(getTurnAddr()).append(",");
        return builder.append("}").toString();
    }
}

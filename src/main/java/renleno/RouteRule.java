package renleno;

import go.Seq;

import java.util.Arrays;

/**
 * RouteRule is one routing rule.
 */
public final class RouteRule implements Seq.Proxy {
    static { Renleno.touch(); }
    
    /**
     * Go-side handle; getters and setters read and write the Go value it names.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an existing Go value passed by number and tracks it.
     */
    RouteRule(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Empty constructor
    public RouteRule() {
        // Allocates a new Go value for a rule built on the Java side.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    // renleno.RouteRule is comparable if its constituent fields are
    
    // renleno.RouteRule.Type is comparable if its type is string
    // renleno.RouteRule.Value is comparable if its type is string
    // renleno.RouteRule.Action is comparable if its type is string
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof RouteRule)) {
            return false;
        }
        RouteRule that = (RouteRule)o;
        // Type, Value and Action are compared in that order; null matches only null.
        String mine, theirs;
        mine = this.getType();
        theirs = that.getType();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        mine = this.getValue();
        theirs = that.getValue();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        mine = this.getAction();
        theirs = that.getAction();
        return ((mine == null) ? (theirs == null) : mine.equals(theirs));
    }
    
    @Override public int hashCode() {
        // Same fields and order as equals. With all three null the hash is 29791, that is 31 * 31
        // * 31.
        return Arrays.hashCode(new Object[]{getType(), getValue(), getAction()});
    }
    
    // renleno.RouteRule.Type is string
    // Type is the matcher type.
    public final native String getType();
    public final native void setType(String v);
    
    // renleno.RouteRule.Value is string
    // Value is the matcher value.
    public final native String getValue();
    public final native void setValue(String v);
    
    // renleno.RouteRule.Action is string
    // Action is the rule action.
    public final native String getAction();
    public final native void setAction(String v);
    
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("RouteRule").append("{");
        builder.append("Type:").append(getType()).append(",");
        builder.append("Value:").append(getValue()).append(",");
        builder.append("Action:").append(getAction()).append(",");
        // Ends with a trailing comma before the brace, e.g. RouteRule{Type:a,Value:b,Action:c,}.
        return builder.append("}").toString();
    }
}

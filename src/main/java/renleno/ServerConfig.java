package renleno;

import go.Seq;

import java.util.Arrays;

/**
 * ServerConfig holds the settings for one server.
 */
public final class ServerConfig implements Seq.Proxy {
    static { Renleno.touch(); }
    
    /**
     * Go-side handle of the whole server record; the nested conf getters return proxies typed for
     * its parts.
     */
    private final int refnum;
    
    @Override public final int incRefnum() {
        // Bumps the Go reference count before the handle is passed on.
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps a Go value passed across by number and registers it with Seq.
     */
    ServerConfig(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    // Empty constructor
    public ServerConfig() {
        // Creates the Go value this proxy holds a reference to.
        this.refnum = __New();
        Seq.trackGoRef(refnum, this);
    }
    
    private static native int __New();
    
    // renleno.ServerConfig is comparable if its constituent fields are
    
    // renleno.ServerConfig.Protocol is comparable if its type is string
    // renleno.ServerConfig.Address is comparable if its type is string
    // renleno.ServerConfig.WireGuard is comparable if its type is WireGuardConf
    // renleno.ServerConfig.VLESS is comparable if its type is VLESSConf
    // renleno.ServerConfig.VMess is comparable if its type is VMessConf
    // renleno.ServerConfig.Trojan is comparable if its type is TrojanConf
    // renleno.ServerConfig.Shadowsocks is comparable if its type is ShadowsocksConf
    // renleno.ServerConfig.Hysteria2 is comparable if its type is Hysteria2Conf
    // renleno.ServerConfig.Socks5 is comparable if its type is Socks5Conf
    // renleno.ServerConfig.HTTP is comparable if its type is HTTPConf
    // renleno.ServerConfig.TURN is comparable if its type is TURNConf
    // renleno.ServerConfig.DNS is comparable if its type is DNSConf
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ServerConfig)) {
            return false;
        }
        ServerConfig that = (ServerConfig)o;
        // Up to twelve native getter calls on each side run before a result; the first mismatch
        // stops the rest.
        String mine, theirs;
        mine = this.getProtocol();
        theirs = that.getProtocol();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        mine = this.getAddress();
        theirs = that.getAddress();
        if (!((mine == null) ? (theirs == null) : mine.equals(theirs))) {
            return false;
        }
        // Each nested conf is compared with its own equals, so equality reaches every field of
        // every protocol block, not just the one named by Protocol.
        WireGuardConf myWireGuard, theirWireGuard;
        myWireGuard = this.getWireGuard();
        theirWireGuard = that.getWireGuard();
        // A missing block on one side and a present one on the other makes the configs unequal.
        if (!((myWireGuard == null) ? (theirWireGuard == null) : myWireGuard.equals(theirWireGuard))) {
            return false;
        }
        VLESSConf myVless, theirVless;
        myVless = this.getVLESS();
        theirVless = that.getVLESS();
        if (!((myVless == null) ? (theirVless == null) : myVless.equals(theirVless))) {
            return false;
        }
        VMessConf myVmess, theirVmess;
        myVmess = this.getVMess();
        theirVmess = that.getVMess();
        if (!((myVmess == null) ? (theirVmess == null) : myVmess.equals(theirVmess))) {
            return false;
        }
        TrojanConf myTrojan, theirTrojan;
        myTrojan = this.getTrojan();
        theirTrojan = that.getTrojan();
        if (!((myTrojan == null) ? (theirTrojan == null) : myTrojan.equals(theirTrojan))) {
            return false;
        }
        ShadowsocksConf myShadowsocks, theirShadowsocks;
        myShadowsocks = this.getShadowsocks();
        theirShadowsocks = that.getShadowsocks();
        if (!((myShadowsocks == null) ? (theirShadowsocks == null) : myShadowsocks.equals(theirShadowsocks))) {
            return false;
        }
        Hysteria2Conf myHysteria2, theirHysteria2;
        myHysteria2 = this.getHysteria2();
        theirHysteria2 = that.getHysteria2();
        if (!((myHysteria2 == null) ? (theirHysteria2 == null) : myHysteria2.equals(theirHysteria2))) {
            return false;
        }
        Socks5Conf mySocks5, theirSocks5;
        mySocks5 = this.getSocks5();
        theirSocks5 = that.getSocks5();
        if (!((mySocks5 == null) ? (theirSocks5 == null) : mySocks5.equals(theirSocks5))) {
            return false;
        }
        HTTPConf myHttp, theirHttp;
        myHttp = this.getHTTP();
        theirHttp = that.getHTTP();
        if (!((myHttp == null) ? (theirHttp == null) : myHttp.equals(theirHttp))) {
            return false;
        }
        TURNConf myTurn, theirTurn;
        myTurn = this.getTURN();
        theirTurn = that.getTURN();
        if (!((myTurn == null) ? (theirTurn == null) : myTurn.equals(theirTurn))) {
            return false;
        }
        DNSConf myDns, theirDns;
        myDns = this.getDNS();
        theirDns = that.getDNS();
        // DNS is the last block checked; its comparison is returned directly.
        return ((myDns == null) ? (theirDns == null) : myDns.equals(theirDns));
    }
    
    @Override public int hashCode() {
        // Folds in the hashCode of each nested block, so it stays consistent with the deep equals;
        // a null block contributes 0.
        return Arrays.hashCode(new Object[]{getProtocol(), getAddress(), getWireGuard(), getVLESS(), getVMess(),
                getTrojan(), getShadowsocks(), getHysteria2(), getSocks5(), getHTTP(), getTURN(), getDNS()});
    }
    
    // renleno.ServerConfig.Protocol is string
    // Protocol is the selected protocol identifier.
    public final native String getProtocol();
    public final native void setProtocol(String v);
    
    // renleno.ServerConfig.Address is string
    // Address is the server address.
    public final native String getAddress();
    public final native void setAddress(String v);
    
    // renleno.ServerConfig.WireGuard is WireGuardConf
    // WireGuard contains WireGuard-specific fields.
    public final native WireGuardConf getWireGuard();
    public final native void setWireGuard(WireGuardConf v);
    
    // renleno.ServerConfig.VLESS is VLESSConf
    // VLESS contains VLESS-specific fields.
    public final native VLESSConf getVLESS();
    public final native void setVLESS(VLESSConf v);
    
    // renleno.ServerConfig.VMess is VMessConf
    // VMess contains VMess-specific fields.
    public final native VMessConf getVMess();
    public final native void setVMess(VMessConf v);
    
    // renleno.ServerConfig.Trojan is TrojanConf
    // Trojan contains Trojan-specific fields.
    public final native TrojanConf getTrojan();
    public final native void setTrojan(TrojanConf v);
    
    // renleno.ServerConfig.Shadowsocks is ShadowsocksConf
    // Shadowsocks contains Shadowsocks-specific fields.
    public final native ShadowsocksConf getShadowsocks();
    public final native void setShadowsocks(ShadowsocksConf v);
    
    // renleno.ServerConfig.Hysteria2 is Hysteria2Conf
    // Hysteria2 contains Hysteria2-specific fields.
    public final native Hysteria2Conf getHysteria2();
    public final native void setHysteria2(Hysteria2Conf v);
    
    // renleno.ServerConfig.Socks5 is Socks5Conf
    // Socks5 contains SOCKS5-specific fields.
    public final native Socks5Conf getSocks5();
    public final native void setSocks5(Socks5Conf v);
    
    // renleno.ServerConfig.HTTP is HTTPConf
    // HTTP contains HTTP/HTTPS proxy fields.
    public final native HTTPConf getHTTP();
    public final native void setHTTP(HTTPConf v);
    
    // renleno.ServerConfig.TURN is TURNConf
    // TURN contains TURN relay fields.
    public final native TURNConf getTURN();
    public final native void setTURN(TURNConf v);
    
    // renleno.ServerConfig.DNS is DNSConf
    // DNS contains DoH endpoint settings.
    public final native DNSConf getDNS();
    public final native void setDNS(DNSConf v);
    
    @Override public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ServerConfig").append("{");
        builder.append("Protocol:").append(getProtocol()).append(",");
        builder.append("Address:").append(getAddress()).append(",");
        // Nested blocks print through their own toString; an unset block prints as null.
        builder.append("WireGuard:").append(getWireGuard()).append(",");
        builder.append("VLESS:").append(getVLESS()).append(",");
        builder.append("VMess:").append(getVMess()).append(",");
        builder.append("Trojan:").append(getTrojan()).append(",");
        builder.append("Shadowsocks:").append(getShadowsocks()).append(",");
        builder.append("Hysteria2:").append(getHysteria2()).append(",");
        builder.append("Socks5:").append(getSocks5()).append(",");
        builder.append("HTTP:").append(getHTTP()).append(",");
        builder.append("TURN:").append(getTURN()).append(",");
        builder.append("DNS:").append(getDNS()).append(",");
        return builder.append("}").toString();
    }
}

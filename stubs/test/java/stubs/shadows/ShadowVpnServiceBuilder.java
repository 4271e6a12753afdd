// Stands in for the device's VPN interface behind android.net.VpnService.Builder (Robolectric's
// addAddress throws NoSuchMethodError and establish() returns null): it records what the service
// set and establish() opens a real file descriptor (a temp file) as the interface.
package stubs.shadows;

import android.net.IpPrefix;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;

@Implements(VpnService.Builder.class)
public class ShadowVpnServiceBuilder {
    /** What the last established interface was built with. */
    public static final class Interface {
        public String session;
        public int mtu;
        public final List<String> addresses = new ArrayList<>();
        public final List<String> dns = new ArrayList<>();
        public final List<String> routes = new ArrayList<>();
        public final List<String> excluded = new ArrayList<>();
        public final List<String> allowed = new ArrayList<>();
        public final List<String> disallowed = new ArrayList<>();
        public ParcelFileDescriptor fd;
    }

    private static Interface last;

    public static Interface last() { return last; }

    @Resetter
    public static void reset() { last = null; }

    @RealObject private VpnService.Builder real;
    private final Interface building = new Interface();

    @Implementation
    protected VpnService.Builder setSession(String session) {
        building.session = session;
        return real;
    }

    @Implementation
    protected VpnService.Builder setMtu(int mtu) {
        if (mtu <= 0) throw new IllegalArgumentException("Bad mtu");
        building.mtu = mtu;
        return real;
    }

    @Implementation
    protected VpnService.Builder addAddress(String address, int prefixLength) {
        // Any address and prefix length is recorded as "address/prefix" without the validation the
        // platform's Builder does, so a malformed address is accepted in this stub where Android
        // throws IllegalArgumentException.
        building.addresses.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDnsServer(String address) {
        building.dns.add(address);
        return real;
    }

    @Implementation
    protected VpnService.Builder addRoute(String address, int prefixLength) {
        building.routes.add(address + "/" + prefixLength);
        return real;
    }

    @Implementation
    protected VpnService.Builder excludeRoute(IpPrefix prefix) {
        building.excluded.add(prefix.toString());
        return real;
    }

    // The platform refuses mixing the two lists.
    @Implementation
    protected VpnService.Builder addAllowedApplication(String packageName) {
        if (!building.disallowed.isEmpty()) throw new UnsupportedOperationException("addDisallowedApplication already called");
        // The package is not looked up in this stub, unlike Android, which throws
        // NameNotFoundException for a package that is not installed.
        building.allowed.add(packageName);
        return real;
    }

    @Implementation
    protected VpnService.Builder addDisallowedApplication(String packageName) {
        if (!building.allowed.isEmpty()) throw new UnsupportedOperationException("addAllowedApplication already called");
        building.disallowed.add(packageName);
        return real;
    }

    /** Null, as on a device, while the app holds no VPN permission (prepare gives an intent). */
    @Implementation
    protected ParcelFileDescriptor establish() throws Exception {
        if (VpnService.prepare(RuntimeEnvironment.getApplication()) != null) return null;
        if (building.addresses.isEmpty()) throw new IllegalArgumentException("no address");
        File tun = File.createTempFile("tun", null);
        tun.deleteOnExit();
        building.fd = ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE);
        last = building;
        return building.fd;
    }
}

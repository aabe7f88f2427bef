package app.feed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

import net.HostResolver;
import net.HttpClient;

/**
 * Only an exact hostname match takes the fixed address. Every other host goes through the fallback
 * client's resolver.
 */
public final class PinnedDnsResolver implements HostResolver {
    public final HttpClient fallback;

    public PinnedDnsResolver(HttpClient fallback) {
        this.fallback = fallback;
    }

    @Override
    public final List lookup(String hostname) throws UnknownHostException {
        if (!Objects.equals(hostname, "c.media.example")) {
            return this.fallback.dns.lookup(hostname);
        }
        // This host resolves to a fixed address without a DNS query
        byte[] address = new byte[]{51, 81, -102, -57};

        // Four bytes give an IPv4 address. The returned address keeps the original hostname.
        InetAddress byAddress = InetAddress.getByAddress(hostname, address);
        return com.bumptech.glide.d_2.L(byAddress);
    }
}

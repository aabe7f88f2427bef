/*
 * Supplies OkHttp's host name lookup. One fixed host name gets an address read from a system
 * property with a built-in default, and every other name goes to the fallback client's own
 * resolver.
 */
package app.feed;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

public final class PinnedDnsResolver implements Dns {
    public final OkHttpClient fallback;

    public PinnedDnsResolver(OkHttpClient fallback) {
        this.fallback = fallback;
    }

    @Override
    public final List lookup(String hostname) throws UnknownHostException {
        if (!Objects.equals(hostname, "c.media.example")) {
            return this.fallback.dns().lookup(hostname);
        }
        // This host resolves to a fixed address without a DNS query
        byte[] address = InetAddress.getByName(System.getProperty("dalneno.media.address", "51.81.154.199")).getAddress();

        // getByAddress keeps the requested host name attached to the returned address.
        return CollectionsKt.listOf(InetAddress.getByAddress(hostname, address));
    }
}

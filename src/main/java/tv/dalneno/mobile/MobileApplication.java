/*
 * On API 25 and below, builds at application start a TLS context whose trust store holds every
 * system CA plus one bundled root certificate. It makes that context the process default for
 * HttpsURLConnection. The bundled certificate is added only when the hex SHA-256 digest of its
 * encoding equals a fixed string, and otherwise start-up fails with IllegalStateException. The
 * context and its trust manager are kept in static fields, and anything thrown in onCreate is
 * rethrown unchecked.
 */
package tv.dalneno.mobile;

import app.feed.HexFormatFunction;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import android.app.Application;
import android.os.Build;

import kotlin.io.CloseableKt;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public final class MobileApplication extends Application {
    // Set by onCreate on API 25 and below, null otherwise; ContentRepository and Analytics build their clients with them.
    public static SSLContext legacySslContext;
    /**
     * Assigned just before legacySslContext, from the single X509 trust manager built over the
     * merged store.
     */
    public static X509TrustManager legacyTrustManager;

    @Override
    public final void onCreate() {
        try {
            super.onCreate();
            // On API 25 and below, trust the system CAs plus the bundled certificate once its SHA-256 fingerprint matches.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1 && legacySslContext == null) {
                // The null check on legacySslContext stops a second run from rebuilding the store.
                // AndroidCAStore entries are copied one by one into an empty default-type
                // KeyStore, skipping aliases with no certificate.
                KeyStore system = KeyStore.getInstance("AndroidCAStore");
                system.load(null);
                KeyStore merged = KeyStore.getInstance(KeyStore.getDefaultType());
                merged.load(null);
                Enumeration<String> aliases = system.aliases();
                while (aliases.hasMoreElements()) {
                    String alias = aliases.nextElement();
                    Certificate certificate = system.getCertificate(alias);
                    if (certificate != null) {
                        merged.setCertificateEntry(alias, certificate);
                    }
                }

                // The raw stream is closed whether parsing succeeds or throws; if both fail,
                // closeFinally attaches the close failure to the parse failure as suppressed.
                InputStream input = getResources().openRawResource(R.raw.dalneno_isrg_root_x1);
                Certificate isrg;
                try {
                    isrg = CertificateFactory.getInstance("X.509").generateCertificate(input);
                } catch (Throwable e) {
                    try {
                        throw e;
                    } finally {
                        CloseableKt.closeFinally(input, e);
                    }
                }
                CloseableKt.closeFinally(input, null);
                // The digest of the certificate's encoding is joined with no separator, prefix or
                // suffix through the project's hex formatter, then compared with the expected
                // string.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(isrg.getEncoded());
                if (!Intrinsics.areEqual(ArraysKt.joinToString(digest, "", "", "", -1, "...", HexFormatFunction.CERTIFICATE_DIGEST_HEX), "96bcec06264976f37460779acf28c5a7cfe8a3c0aae11a8ffcee05c0bddf08c6")) {
                    throw new IllegalStateException("Check failed.");
                }
                // Stored under its own alias beside the copied system entries, so the trust
                // managers built below accept chains to either.
                merged.setCertificateEntry("dalneno-isrg-root-x1", isrg);

                // The factory builds trust managers from the merged store; single() throws unless
                // exactly one of them is an X509TrustManager.
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(merged);
                TrustManager[] trustManagers = tmf.getTrustManagers();

                ArrayList x509Managers = new ArrayList();
                for (TrustManager tm : trustManagers) {
                    if (tm instanceof X509TrustManager) {
                        x509Managers.add(tm);
                    }
                }
                X509TrustManager x509Trust = legacyTrustManager = (X509TrustManager) CollectionsKt.single(x509Managers);
                SSLContext context = SSLContext.getInstance("TLS");
                // Key managers and the random source are passed as null, so only the trust manager
                // is chosen here.
                context.init(null, new X509TrustManager[]{x509Trust}, null);
                legacySslContext = context;
                // Replaces the process-wide default socket factory, so any HttpsURLConnection
                // opened afterwards uses the merged store.
                HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions leave onCreate with their original type, without
            // wrapping.
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable unchecked.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as-is; the
        // RuntimeException return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}

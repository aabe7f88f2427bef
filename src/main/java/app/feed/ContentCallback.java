package app.feed;

import java.io.IOException;

/**
 * Completes the pending request with the raw body only on a 2xx reply whose JSON "success" member
 * passes its check; every other outcome completes it with a failure.
 */
public final class ContentCallback implements t2.e_2 {
    public final m2.f_2 request;
    public final ApiClient parser;

    public ContentCallback(m2.g_2 request, ApiClient apiClient) {
        this.request = request;
        this.parser = apiClient;
    }

    @Override
    public final void a(x2.j_2 call, IOException iOException) {
        T1.w_2.m(call, "call");
        m2.f_2 request = this.request;
        if (request.a()) {
            request.j(Y0.d_2.j(iOException));
        }
    }

    @Override
    public final void b(x2.j_2 call, t2.C_2 response) {
        try {
            m2.f_2 request = this.request;
            ApiClient apiClient = this.parser;
            Throwable failure = null;
            try {
                if (!request.a()) {
                    return;
                }
                int i = response.p;
                if (200 <= i && i < 300) {
                    try {
                        t2.E_2 responseBody = response.s;
                        String body = responseBody != null ? responseBody.a() : null;
                        // A missing body becomes empty text, so the parser never gets null.
                        if (body == null) {
                            body = "";
                        }
                        J1.s_2 json = (J1.s_2) apiClient.gson.e(J1.s_2.class, body);
                        J1.p_2 success = json != null ? json.d("success") : null;
                        if (success != null && success.a()) {
                            request.j(body);
                            return;
                        }
                        // Thrown so the catch below reports a parse error and a missing or failing
                        // success flag as the same failure.
                        throw new IOException("Invalid content response");
                    } catch (Exception e) {
                        if (request.a()) {
                            request.j(Y0.d_2.j(e));
                        }
                        return;
                    }
                }
                // Any status outside 200..299 fails with its code, e.g. 404 gives
                // CatalogException(404).
                request.j(Y0.d_2.j(new CatalogException(i)));
            } catch (Throwable th) {
                failure = th;
                throw th;
            } finally {
                // Runs on every exit, the early returns included, with the pending throwable or
                // null.
                X1.d_2.s(response, failure);
            }
        } catch (Throwable error) {
            // Lets checked throwables escape b() without a throws clause.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

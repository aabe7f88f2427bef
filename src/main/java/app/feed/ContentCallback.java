/*
 * Bridges an OkHttp asynchronous call to a suspended coroutine: the HTTP callbacks resume the
 * CancellableContinuation with the response body or with an exception. A response counts as a
 * success only when its status is 2xx and its body parses as a JSON object whose "success" field
 * is true. The result is the raw body text, not the parsed object. Each resume follows an isActive
 * check, and onResponse closes the response on every path.
 */
package app.feed;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;

import kotlin.ResultKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CancellableContinuation;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class ContentCallback implements Callback {
    public final CancellableContinuation<String> continuation;
    /**
     * Supplies the Gson instance used to parse the body.
     */
    public final ContentRepository repository;

    public ContentCallback(CancellableContinuation<String> continuation, ContentRepository repository) {
        this.continuation = continuation;
        this.repository = repository;
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        Intrinsics.checkNotNullParameter(call, "call");
        CancellableContinuation<String> continuation = this.continuation;
        if (continuation.isActive()) {
            // Reached when no response arrived at all; nothing is resumed if the waiting coroutine
            // was already cancelled.
            continuation.resumeWith(ResultKt.createFailure(e));
        }
    }

    @Override
    public final void onResponse(Call call, Response response) {
        try {
            CancellableContinuation<String> continuation = this.continuation;
            Throwable failure = null;
            try {
                // Returning here still runs the finally block, so a cancelled call's response is
                // closed.
                if (!continuation.isActive()) {
                    return;
                }
                int code = response.code();
                if (200 <= code && code < 300) {
                    try {
                        ResponseBody responseBody = response.body();
                        String body = responseBody != null ? responseBody.string() : null;
                        if (body == null) {
                            body = "";
                        }
                        // Gson returns null for empty input, so an empty 2xx body (for example a
                        // 204) ends in the IOException below; malformed JSON throws from fromJson
                        // instead.
                        JsonObject json = this.repository.gson.fromJson(body, JsonObject.class);
                        JsonPrimitive success = json != null ? json.getAsJsonPrimitive("success") : null;
                        if (success != null && success.getAsBoolean()) {
                            // A Kotlin Result holds a success as the value itself, so the body
                            // string is passed directly.
                            continuation.resumeWith(body);
                            return;
                        }
                        throw new IOException("Invalid content response");
                    } catch (Exception e) {
                        if (continuation.isActive()) {
                            continuation.resumeWith(ResultKt.createFailure(e));
                        }
                        return;
                    }
                }
                // Any status outside 200 to 299, for example 404, fails with a CatalogException
                // carrying that code.
                continuation.resumeWith(ResultKt.createFailure(new CatalogException(code)));
            } catch (Throwable th) {
                // Recording the throwable lets closeFinally attach a close error to it as
                // suppressed rather than replace it.
                failure = th;
                throw th;
            } finally {
                CloseableKt.closeFinally(response, failure);
            }
        } catch (Throwable error) {
            // Lets checked throwables escape onResponse() without a throws clause.
            throw rethrow(error);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

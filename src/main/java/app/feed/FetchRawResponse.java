/*
 * Coroutine body that runs one request on the shared Analytics.httpClient and yields a Pair of
 * status code and body text. The call is synchronous, and the response is closed on both the
 * success and the failure path. Any throwable is passed on unchanged.
 */
package app.feed;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.connection.RealCall;

/** Executes a request and returns its status code paired with the body text ("" when there is none). */
public final class FetchRawResponse extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Request request;

    public FetchRawResponse(Request request, Continuation continuation) {
        super(2, continuation);
        this.request = request;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FetchRawResponse(this.request, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((FetchRawResponse) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // execute blocks this thread until the response headers arrive; if it throws, no response
        // exists and nothing needs closing.
        Response response = new RealCall(Analytics.httpClient, this.request, false).execute();
        Pair pair;
        try {
            Integer status = Integer.valueOf(response.code());
            ResponseBody body = response.body();
            String text;
            if (body != null) {
                // Reads the whole body into memory as one String.
                text = body.string();
            } else {
                text = null;
            }
            // A missing body gives "" rather than null, so a 204 reply yields (204, "").
            pair = new Pair(status, text == null ? "" : text);
        } catch (Throwable thrown) {
            try {
                throw FetchRawResponse.<RuntimeException>sneakyThrow(thrown);
            } finally {
                CloseableKt.closeFinally(response, thrown);
            }
        }
        // Closed only after the text is read, since reading a closed body would fail.
        CloseableKt.closeFinally(response, null);
        return pair;
    }

    // Rethrows a checked exception unchanged, as the Kotlin caller expects
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

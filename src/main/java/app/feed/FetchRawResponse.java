package app.feed;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import okhttp3.OkHttpClient;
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
    public final Continuation create(Object obj, Continuation continuation) {
        return new FetchRawResponse(this.request, continuation);
    }

    @Override
    public final Object invoke(Object obj2, Object obj) {
        // Each call builds a fresh instance, so the same lambda can be invoked again without
        // sharing state.
        return ((FetchRawResponse) create((CoroutineScope) obj2, (Continuation) obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        OkHttpClient httpClient = Analytics.httpClient;
        // Runs synchronously and blocks the calling thread; the response has to be closed on every
        // path below.
        Response execute = new RealCall(httpClient, this.request, false).execute();
        Pair pair;
        try {
            int code = execute.code();
            Integer status = Integer.valueOf(code);
            // A missing body yields "", so the returned text is never null; string() reads the
            // whole body into memory.
            ResponseBody body = execute.body();
            String str;
            if (body != null) {
                str = body.string();
            } else {
                str = null;
            }
            pair = new Pair(status, str == null ? "" : str);
        } catch (Throwable th) {
            // The original exception is rethrown unchanged; the finally closes the response first
            // and attaches any close failure to it as suppressed.
            try {
                throw FetchRawResponse.<RuntimeException>sneakyThrow(th);
            } finally {
                CloseableKt.closeFinally(execute, th);
            }
        }
        CloseableKt.closeFinally(execute, null);
        return pair;
    }

    // Rethrows a checked exception unchanged, as the Kotlin caller expects
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> T sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}

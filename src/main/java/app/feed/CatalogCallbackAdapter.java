package app.feed;

import java.io.IOException;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CancellableContinuationImpl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/** Resumes a suspended caller with the outcome of an asynchronous call. */
public final class CatalogCallbackAdapter implements Callback {
    /**
     * Resumed once, from whichever OkHttp callback fires.
     */
    public final CancellableContinuation<Response> continuation;

    public CatalogCallbackAdapter(CancellableContinuationImpl<Response> continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void onResponse(Call call, Response response) {
        // The response is closed if the caller was cancelled before taking it
        this.continuation.resume(response, cause -> {
            response.close();
            return Unit.INSTANCE;
        });
    }

    @Override
    public final void onFailure(Call call, IOException e) {
        CancellableContinuation<Response> cancellableContinuation = this.continuation;
        // A failure after cancellation is dropped, so the caller sees its cancellation rather than
        // this IOException.
        if (cancellableContinuation.isActive()) {
            cancellableContinuation.resumeWith(ResultKt.createFailure(e));
        }
    }
}

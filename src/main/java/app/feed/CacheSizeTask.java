/*
 * Computes, as a coroutine body, the total bytes taken by two cache directories under the
 * activity's cache dir and one database file, and returns the sum as a Long. create builds a new
 * task for the same activity with a new continuation. invoke casts its arguments, creates that
 * fresh copy and runs invokeSuspend on it directly.
 */
package app.feed;

import java.io.File;
import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function2;
import kotlin.sequences.SequencesKt;
import kotlinx.coroutines.CoroutineScope;
import tv.dalneno.mobile.MainActivity;

public final class CacheSizeTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;

    public CacheSizeTask(MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CacheSizeTask(this.activity, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object continuation) {
        return ((CacheSizeTask) create((CoroutineScope) scope, (Continuation) continuation)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure, before any disk access happens.
        ResultKt.throwOnFailure(result);
        File[] roots = new File[3];
        MainActivity mainActivity = this.activity;
        roots[0] = new File(mainActivity.getCacheDir(), "video-v1");
        roots[1] = new File(mainActivity.getCacheDir(), "image-v1");
        roots[2] = mainActivity.getDatabasePath("mobile-content-v1.db");
        long total = 0;
        Iterator iterator = CollectionsKt.listOf(roots).iterator();
        while (iterator.hasNext()) {
            File file = (File) iterator.next();
            // A missing root is not a directory, and File.length() returns 0 for it, so it adds
            // nothing. For example, video files of 100 and 300 bytes, a missing image dir and a
            // 4096-byte database give 4496.
            if (file.isDirectory()) {
                // Sum the lengths of every file below the directory.
                Iterator files = SequencesKt.filter(FilesKt.walkTopDown(file), HexFormatFunction.IS_FILE).iterator();
                long dirSize = 0;
                while (files.hasNext()) {
                    dirSize += ((File) files.next()).length();
                }
                total += dirSize;
            } else {
                total += file.length();
            }
        }
        return new Long(total);
    }
}

package app.feed;

import java.io.File;
import java.util.Iterator;

import tv.dalneno.mobile.MainActivity;

/**
 * Computes the total bytes used by the video cache directory, the image cache directory and the
 * content database file, and returns the total as a Long.
 */
public final class CacheSizeTask extends Y1.i_2 implements d2.p_2 {
    public final MainActivity activity;

    public CacheSizeTask(MainActivity activity, W1.e_2 continuation) {
        super(continuation);
        this.activity = activity;
    }

    @Override
    public final W1.e_2 e(Object value, W1.e_2 continuation) {
        return new CacheSizeTask(this.activity, continuation);
    }

    @Override
    public final Object h(Object scope, Object continuation) {
        return ((CacheSizeTask) e((m2.v_2) scope, (W1.e_2) continuation)).o(S1.g_2.a);
    }

    @Override
    public final Object o(Object result) {
        Y0.d_2.y(result);
        File[] roots = new File[3];
        MainActivity mainActivity = this.activity;
        roots[0] = new File(mainActivity.getCacheDir(), "video-v1");
        roots[1] = new File(mainActivity.getCacheDir(), "image-v1");
        roots[2] = mainActivity.getDatabasePath("mobile-content-v1.db");
        long total = 0;
        Iterator iterator = com.bumptech.glide.d_2.M(roots).iterator();
        while (iterator.hasNext()) {
            File file = (File) iterator.next();
            // Only directories are walked. A plain file adds its own length, and a missing path
            // adds 0 because File.length returns 0 for it.
            if (file.isDirectory()) {
                // Sum the lengths of every file below the directory.
                k2.c_2 files = new k2.c_2(new k2.d_2(new c2.g_2(file)));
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

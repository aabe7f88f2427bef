package app.feed;

import java.util.List;

import tv.dalneno.mobile.MainActivity;

/**
 * Stores the episode list on the activity, then calls its errorAction.
 */
public final class EpisodeListUpdater extends Y1.i_2 implements d2.p_2 {
    public final MainActivity activity;
    public final List episodes;

    public EpisodeListUpdater(MainActivity mainActivity, List list, W1.e_2 continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.episodes = list;
    }

    @Override
    public final W1.e_2 e(Object obj, W1.e_2 continuation) {
        return new EpisodeListUpdater(this.activity, this.episodes, continuation);
    }

    @Override
    public final Object h(Object obj, Object obj2) {
        ((EpisodeListUpdater) e((m2.v_2) obj, (W1.e_2) obj2)).o(S1.g_2.a);
        return S1.g_2.a;
    }

    @Override
    public final Object o(Object obj) {
        Y0.d_2.y(obj);
        MainActivity mainActivity = this.activity;
        // Assigned before errorAction.b() so anything that call reads already sees the new list.
        mainActivity.initialDramas = this.episodes;
        mainActivity.errorAction.b();
        return S1.g_2.a;
    }
}

package app.feed;

import java.util.List;

import tv.dalneno.mobile.WatchProgress;

/**
 * Empty subclass that carries List<? extends WatchProgress> as its generic supertype argument,
 * readable at runtime.
 */
public final class WatchProgressListType extends Q1.a<List<? extends WatchProgress>> {}

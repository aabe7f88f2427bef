package app.feed;

import java.util.List;

import tv.dalneno.data.Drama;

/**
 * Empty subclass that carries List<? extends Drama> as its generic supertype argument, readable at
 * runtime.
 */
public final class DramaListType2 extends Q1.a<List<? extends Drama>> {}

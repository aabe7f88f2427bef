package app.feed;

import java.util.List;

import tv.dalneno.data.Drama;

/**
 * Empty subclass whose generic superclass keeps List<Drama> readable at runtime.
 */
public final class DramaListType extends Q1.a<List<? extends Drama>> {
}

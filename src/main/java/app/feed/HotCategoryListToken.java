package app.feed;

import java.util.List;

import tv.dalneno.data.ApiEnvelope;
import tv.dalneno.data.HotCategory;

/**
 * The subclass keeps its full generic argument in the supertype, where it stays readable at
 * runtime despite erasure.
 */
public final class HotCategoryListToken extends Q1.a<ApiEnvelope<List<? extends HotCategory>>> {}

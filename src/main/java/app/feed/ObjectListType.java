package app.feed;

import java.util.List;

/**
 * Empty subclass that carries List<Object> as its generic supertype argument, readable at runtime
 * through getGenericSuperclass.
 */
public final class ObjectListType extends Q1.a<List<Object>> {
}

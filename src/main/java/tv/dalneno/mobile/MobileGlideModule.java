package tv.dalneno.mobile;

/**
 * Declares no members and carries no configuration of its own.
 */
public final class MobileGlideModule {
}

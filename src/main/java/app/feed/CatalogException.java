/*
 * An IOException carrying a numeric code, which also forms its message.
 */
package app.feed;

import java.io.IOException;

public final class CatalogException extends IOException {
    public final int code;

    public CatalogException(int code) {
        super("Catalog " + code);
        this.code = code;
    }
}

/*
 * Implements Kotlin's one-argument function type, where the index fixed at construction selects
 * the behaviour of invoke(). Thirteen shared constants cover indices 0 to 12, and index 12 and any
 * higher index fall to the default branch. Each branch casts its argument first, so a wrong
 * argument type throws ClassCastException, and no branch accepts null.
 */
package app.feed;

import java.io.File;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import tv.dalneno.data.Episode;

/**
 * One shared instance per index, and invoke() branches on that index. Indices 0, 1 and 3 format a byte
 * as two hex digits. 2 tests for a regular file, 4 gives an episode cache key, and the rest only
 * cast their argument.
 */
public final class HexFormatFunction extends Lambda implements Function1 {
    public static final HexFormatFunction EPISODE_KEY_HEX = new HexFormatFunction(0);
    public static final HexFormatFunction CERTIFICATE_DIGEST_HEX = new HexFormatFunction(1);
    public static final HexFormatFunction IS_FILE = new HexFormatFunction(2);
    public static final HexFormatFunction HEX_BYTE = new HexFormatFunction(3);
    public static final HexFormatFunction EPISODE_ID = new HexFormatFunction(4);
    public static final HexFormatFunction UNIT_INT_A = new HexFormatFunction(5);
    public static final HexFormatFunction IGNORE_DRAG = new HexFormatFunction(6);
    public static final HexFormatFunction IGNORE_HOLD = new HexFormatFunction(7);
    public static final HexFormatFunction IGNORE_RELEASE = new HexFormatFunction(8);
    public static final HexFormatFunction NULL_INT = new HexFormatFunction(9);
    public static final HexFormatFunction UNIT_BOOL = new HexFormatFunction(10);
    public static final HexFormatFunction UNIT_LONG = new HexFormatFunction(11);
    public static final HexFormatFunction UNIT_INT_C = new HexFormatFunction(12);
    /**
     * Chooses the branch in both toHex() and invoke(); the constants above are the only instances
     * created in this class.
     */
    public final int index;

    public HexFormatFunction(int index) {
        // Declares an arity of one to Kotlin's Lambda base class.
        super(1);
        this.index = index;
    }

    public final String toHex(byte b) {
        // Every index reaches the same format call, so the index does not change the output here.
        switch (this.index) {
            case 0:
            case 1:
            default:
                // %02x prints a Byte as unsigned, padded to two lowercase digits: 10 gives "0a"
                // and -1 gives "ff".
                return String.format("%02x", Byte.valueOf(b));
        }
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.index) {
            case 0:
                // byteValue keeps only the low eight bits, so an Integer 255 becomes byte -1 and
                // formats as "ff", and 256 formats as "00".
                return toHex(((Number) obj).byteValue());
            case 1:
                return toHex(((Number) obj).byteValue());
            case 2:
                File file = (File) obj;
                Intrinsics.checkNotNullParameter(file, "it");
                // True only for an existing regular file; a directory or a missing path gives
                // false.
                return Boolean.valueOf(file.isFile());
            case 3:
                return toHex(((Number) obj).byteValue());
            case 4:
                Episode episode = (Episode) obj;
                Intrinsics.checkNotNullParameter(episode, "it");
                // A null episode is rejected before the key is built.
                return ThemeUtils.episodeCacheKey(episode);
            case 5:
                ((Number) obj).intValue();
                return Unit.INSTANCE;
            case 6:
                ((Number) obj).floatValue();
                return Unit.INSTANCE;
            case 7:
                ((Boolean) obj).getClass();
                return Unit.INSTANCE;
            case 8:
                ((Number) obj).intValue();
                return Unit.INSTANCE;
            case 9:
                ((Number) obj).intValue();
                // Unlike the other cast-only cases, index 9 returns null, not Unit.INSTANCE.
                return null;
            case 10:
                ((Boolean) obj).getClass();
                return Unit.INSTANCE;
            case 11:
                ((Number) obj).longValue();
                return Unit.INSTANCE;
            // Index 12, and any index above it, lands here.
            default:
                ((Number) obj).intValue();
                return Unit.INSTANCE;
        }
    }
}

package imageextractor;

import E1.L_2;
import E1.N_2;
import E1.j0_2;

import U.O_2;

import X.v_2;

import a0.k_2;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import r0.E_2;
import r0.q_2;
import r0.r_2;
import r0.s_2;
import r0.u_2;

/**
 * Wraps a delegate built with the format's MIME type; otherwise the format affects only the
 * signature check.
 */
public final class ImageExtractor implements q_2 {
    public final E_2 delegate;
    public final int format;
    public final v_2 scratch;

    // 1 selects HEIF, 2 WebP, any other value AVIF.
    public ImageExtractor(int format) {
        this.format = format;
        // Every branch builds the same scratch; only the delegate's MIME type differs.
        switch (this.format) {
            case 2:
                this.scratch = new v_2(4);
                this.delegate = new E_2(-1, "image/webp", -1);
                break;
            case 1:
                this.scratch = new v_2(4);
                this.delegate = new E_2(-1, "image/heif", -1);
                break;
            default:
                this.scratch = new v_2(4);
                this.delegate = new E_2(-1, "image/avif", -1);
                break;
        }
    }

    @Override
    public void a() {
    }

    @Override
    public q_2 c() {
        return this;
    }

    // Checks the file signature for the configured format.
    @Override
    public boolean e(r_2 input) {
        // Each check compares two words in order and returns false at the first mismatch, reading
        // no further.
        switch (this.format) {
            default:
                this.scratch.D(4);
                input.n(this.scratch.a, 0, 4);
                if (this.scratch.w() != 1380533830) {
                    return false;
                }
                input.o(4);
                this.scratch.D(4);
                input.n(this.scratch.a, 0, 4);
                if (this.scratch.w() != 1464156752) {
                    return false;
                }
                return true;
            case 1:
                // HEIF and AVIF expect the same first word and differ only in the second, so
                // changing either constant shifts which format matches.
                input.o(4);
                this.scratch.D(4);
                input.n(this.scratch.a, 0, 4);
                if (this.scratch.w() != 1718909296) {
                    return false;
                }
                this.scratch.D(4);
                input.n(this.scratch.a, 0, 4);
                if (this.scratch.w() != 1751476579) {
                    return false;
                }
                return true;
            case 0:
                input.o(4);
                this.scratch.D(4);
                input.n(this.scratch.a, 0, 4);
                if (this.scratch.w() != 1718909296) {
                    return false;
                }
                this.scratch.D(4);
                input.n(this.scratch.a, 0, 4);
                if (this.scratch.w() != 1635150182) {
                    return false;
                }
                return true;
        }
    }

    /**
     * h, k, l and m behave the same for every format, so their per-format branches are
     * interchangeable.
     */
    @Override
    public void h(long position, long timeUs) {
        switch (this.format) {
            case 0:
                this.delegate.h(position, timeUs);
                break;
            case 1:
                this.delegate.h(position, timeUs);
                break;
            default:
                this.delegate.h(position, timeUs);
                break;
        }
    }

    @Override
    public void k(s_2 output) {
        switch (this.format) {
            case 0:
                this.delegate.k(output);
                break;
            case 1:
                this.delegate.k(output);
                break;
            default:
                this.delegate.k(output);
                break;
        }
    }

    @Override
    public int l(r_2 input, u_2 seekPosition) throws O_2, k_2, EOFException, InterruptedIOException, UnsupportedEncodingException {
        switch (this.format) {
            case 0:
                return this.delegate.l(input, seekPosition);
            case 1:
                return this.delegate.l(input, seekPosition);
            default:
                return this.delegate.l(input, seekPosition);
        }
    }

    @Override
    public List m() {
        switch (this.format) {
            case 0:
                L_2 unusedAvif = N_2.n;
                return j0_2.q;
            case 1:
                L_2 unusedHeif = N_2.n;
                return j0_2.q;
            default:
                L_2 unusedWebp = N_2.n;
                return j0_2.q;
        }
    }
}

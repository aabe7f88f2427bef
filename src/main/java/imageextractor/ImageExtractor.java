/*
 * Recognises HEIF, WebP or AVIF image files from fixed 32-bit words near the start of the input.
 * It then hands the whole extraction to a media3 SingleSampleExtractor built for the matching
 * image MIME type. The format number given to the constructor picks both the words sniff checks
 * and the delegate's MIME type, and seek, init and read forward straight to that delegate. One
 * 4-byte scratch buffer is reset and refilled for each word sniff checks, so all sniff calls on an
 * instance share it.
 */
package imageextractor;

import com.google.common.collect.ImmutableList;

import androidx.media3.common.C;
import androidx.media3.common.ParserException;

import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.datasource.DataSourceException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

public final class ImageExtractor implements Extractor {
    /**
     * Receives every seek, init and read call; its MIME type is fixed at construction.
     */
    public final SingleSampleExtractor delegate;
    /**
     * Read by sniff and the forwarding methods; in sniff, any value other than 1 or 2 takes the
     * AVIF branch.
     */
    public final int format;
    /**
     * Holds one big-endian 32-bit word peeked from the input, reset to four readable bytes before
     * each peek.
     */
    public final ParsableByteArray scratch;

    // 1 selects HEIF, 2 WebP, any other value AVIF.
    public ImageExtractor(int format) {
        this.format = format;
        // Every branch allocates the same 4-byte buffer; only the MIME type differs. The delegate
        // gets an unset signature index and length, so the byte checks live in this class's sniff.
        switch (this.format) {
            case 2:
                this.scratch = new ParsableByteArray(4);
                this.delegate = new SingleSampleExtractor(C.INDEX_UNSET, C.LENGTH_UNSET, "image/webp");
                break;
            case 1:
                this.scratch = new ParsableByteArray(4);
                this.delegate = new SingleSampleExtractor(C.INDEX_UNSET, C.LENGTH_UNSET, "image/heif");
                break;
            default:
                this.scratch = new ParsableByteArray(4);
                this.delegate = new SingleSampleExtractor(C.INDEX_UNSET, C.LENGTH_UNSET, "image/avif");
                break;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public Extractor getUnderlyingImplementation() {
        // Returns this wrapper rather than the delegate.
        return this;
    }

    // Checks the file signature for the configured format.
    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // peekFully moves the peek position forward by the bytes it reads, and advancePeekPosition
        // skips bytes without reading them. Each branch therefore checks two words at fixed
        // offsets without consuming input, returning false at the first mismatch.
        switch (this.format) {
            case 2:
                // WebP: the word at offset 0 must match, bytes 4 to 7 are skipped, then the word
                // at offset 8 must match.
                this.scratch.reset(4);
                input.peekFully(this.scratch.getData(), 0, 4);
                if (this.scratch.readUnsignedInt() != 1380533830) {
                    return false;
                }
                input.advancePeekPosition(4);
                this.scratch.reset(4);
                input.peekFully(this.scratch.getData(), 0, 4);
                if (this.scratch.readUnsignedInt() != 1464156752) {
                    return false;
                }
                return true;
            case 1:
                // HEIF: bytes 0 to 3 are skipped, then the words at offsets 4 and 8 must both
                // match; the word at offset 4 is the same value the AVIF branch requires.
                input.advancePeekPosition(4);
                this.scratch.reset(4);
                input.peekFully(this.scratch.getData(), 0, 4);
                if (this.scratch.readUnsignedInt() != 1718909296) {
                    return false;
                }
                // The previous peekFully already advanced the peek position by four, so this peek
                // reads bytes 8 to 11 with no skip.
                this.scratch.reset(4);
                input.peekFully(this.scratch.getData(), 0, 4);
                if (this.scratch.readUnsignedInt() != 1751476579) {
                    return false;
                }
                return true;
            default:
                // AVIF: same layout as HEIF, differing only in the value required at offset 8.
                input.advancePeekPosition(4);
                this.scratch.reset(4);
                input.peekFully(this.scratch.getData(), 0, 4);
                if (this.scratch.readUnsignedInt() != 1718909296) {
                    return false;
                }
                this.scratch.reset(4);
                input.peekFully(this.scratch.getData(), 0, 4);
                if (this.scratch.readUnsignedInt() != 1635150182) {
                    return false;
                }
                return true;
        }
    }

    /**
     * seek, init, read and getSniffFailureDetails behave the same for every format, so their per-format branches are
     * interchangeable.
     */
    @Override
    public void seek(long position, long timeUs) {
        switch (this.format) {
            case 0:
                this.delegate.seek(position, timeUs);
                break;
            case 1:
                this.delegate.seek(position, timeUs);
                break;
            default:
                this.delegate.seek(position, timeUs);
                break;
        }
    }

    @Override
    public void init(ExtractorOutput output) {
        switch (this.format) {
            case 0:
                this.delegate.init(output);
                break;
            case 1:
                this.delegate.init(output);
                break;
            default:
                this.delegate.init(output);
                break;
        }
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws ParserException, DataSourceException, EOFException, InterruptedIOException, UnsupportedEncodingException, IOException {
        // The delegate's result code is returned unchanged, including any reposition it requests
        // through seekPosition.
        switch (this.format) {
            case 0:
                return this.delegate.read(input, seekPosition);
            case 1:
                return this.delegate.read(input, seekPosition);
            default:
                return this.delegate.read(input, seekPosition);
        }
    }

    @Override
    public List getSniffFailureDetails() {
        // Every branch returns an empty list, so a failed sniff reports no details.
        switch (this.format) {
            case 0:
                return ImmutableList.of();
            case 1:
                return ImmutableList.of();
            default:
                return ImmutableList.of();
        }
    }
}

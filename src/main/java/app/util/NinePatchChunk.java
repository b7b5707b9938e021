package app.util;

import android.graphics.Rect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 'NinePatch' is a mini-format for representing an image used for background drawing where the
 * stretchable areas of the image can be specified. This in turn allows the same image to be
 * reused at different sizes while avoiding stretching of the edges/corners.
 *
 * Parses a serialized chunk: the division and color counts, the padding, then the division and color values.
 */
public class NinePatchChunk {
    public int[] xDivs, yDivs, colors;
    public Rect padding = new Rect();

    private static void checkDivisionCount(int num) {
        // Division counts must be non-zero and even, since divisions come in start/end pairs.
        if (num == 0 || (num & 0x01) != 0) {
            throw new RuntimeException("invalid nine-patch: " + num);
        }
    }

    public static NinePatchChunk parse(byte[] chunk) {
        // The chunk is read in native byte order, so it must come from the same device's
        // serialized form.
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        // A zero first byte yields null instead of a chunk.
        if (buffer.get() == 0) {
            return null;
        }

        // Parse the next elements in order
        NinePatchChunk patchChunk = new NinePatchChunk();
        // Each count is read as a signed byte, so a count above 127 becomes negative and the array
        // allocation throws.
        patchChunk.xDivs = new int[buffer.get()];
        patchChunk.yDivs = new int[buffer.get()];
        patchChunk.colors = new int[buffer.get()];
        checkDivisionCount(patchChunk.xDivs.length);
        checkDivisionCount(patchChunk.yDivs.length);

        // skip 8 bytes
        buffer.getInt();
        buffer.getInt();
        // Padding is stored as left, right, top, bottom, which is not Rect's constructor order.
        patchChunk.padding.left = buffer.getInt();
        patchChunk.padding.right = buffer.getInt();
        patchChunk.padding.top = buffer.getInt();
        patchChunk.padding.bottom = buffer.getInt();
        buffer.getInt(); // skip 4 bytes

        // Divisions and colors follow the header in this fixed order and must be read in it.
        readInts(patchChunk.xDivs, buffer);
        readInts(patchChunk.yDivs, buffer);
        readInts(patchChunk.colors, buffer);
        return patchChunk;
    }

    private static void readInts(int[] array, ByteBuffer buffer) {
        for (int i = 0, len = array.length; i < len; i++) {
            array[i] = buffer.getInt();
        }
    }
}

/*
 * Turns runs of fixed-size samples into a table of chunks, each with a byte offset, a byte size, a
 * start timestamp and a flag. A first pass counts the chunks to size the parallel arrays, and a
 * second pass fills them, walking each run forward from its starting offset.
 */
package sampling;

import common.MathUtils;

final class LayoutBuilder {
    // Splits each run of samples into chunks of at most 8192 bytes.
    public static LayoutBuilder.Table build(int sampleSize, long[] offsets, int[] samplesPerOffset, long samplePeriod) {
        // Caps each chunk at 8192 bytes; with sampleSize 4 that allows 2048 samples per chunk. A
        // sampleSize over 8192 gives zero here and the division below then fails.
        int maxSamplesPerChunk = 8192 / sampleSize;
        int totalChunks = 0;
        int runSampleCount;
        // offsets and samplesPerOffset are read by the same index, so offsets must be at least as
        // long.
        int runCount = samplesPerOffset.length;

        int currentTimestamp;
        for(currentTimestamp = 0; currentTimestamp < runCount; ++currentTimestamp) {
            runSampleCount = samplesPerOffset[currentTimestamp];
            totalChunks += MathUtils.ceilDivide(runSampleCount, maxSamplesPerChunk);
        }

        // The arrays are sized from the first pass, so its count has to equal the chunks the
        // second loop writes, or indexing goes out of bounds or leaves unused entries.
        int[] sizes = new int[totalChunks];
        long[] chunkOffsets = new long[totalChunks];
        long[] timestamps = new long[totalChunks];
        int[] flags = new int[totalChunks];
        currentTimestamp = 0;
        int chunkIndex = 0;
        int maxChunkSizeRead = 0;

        // From here currentTimestamp counts samples written so far.
        for(int i = 0; i < samplesPerOffset.length; ++i) {
            int remainingSamples = samplesPerOffset[i];
            long chunkOffset = offsets[i];

            while(remainingSamples > 0) {
                int chunkSamples = Math.min(maxSamplesPerChunk, remainingSamples);
                chunkOffsets[chunkIndex] = chunkOffset;
                sizes[chunkIndex] = sampleSize * chunkSamples;
                maxChunkSizeRead = Math.max(maxChunkSizeRead, sizes[chunkIndex]);
                // With sampleSize 4 and one run of 5000 samples, chunks of 2048, 2048 and 904
                // samples give sizes 8192, 8192 and 3616 and timestamps 0, 2048 and 4096 times
                // samplePeriod; the long cast keeps the product from overflowing int.
                timestamps[chunkIndex] = (long)currentTimestamp * samplePeriod;
                flags[chunkIndex] = 1;
                chunkOffset += (long)sizes[chunkIndex];
                currentTimestamp += chunkSamples;
                remainingSamples -= chunkSamples;
                ++chunkIndex;
            }
        }

        return new LayoutBuilder.Table(chunkOffsets, sizes, maxChunkSizeRead, timestamps, flags);
    }

    /**
     * Parallel arrays with one entry per chunk, stored as given without copying.
     */
    public static final class Table {
        public final long[] offsets;
        public final int[] sizes;
        public final int maxSize;
        public final long[] timestamps;
        public final int[] flags;

        public Table(long[] offsets, int[] sizes, int maxSize, long[] timestamps, int[] flags) {
            this.offsets = offsets;
            this.sizes = sizes;
            this.maxSize = maxSize;
            this.timestamps = timestamps;
            this.flags = flags;
        }
    }
}

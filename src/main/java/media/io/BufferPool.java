package media.io;

/**
 * Each allocation is getAllocationSize bytes starting at its own offset in data, which may be
 * shared with others. It goes back through release.
 */
public interface BufferPool {
    /**
     * Blocks until the total allocated size is no greater than the provided {@code size}.
     *
     * @param size The size to wait for before returning.
     */
    void waitForAvailable(int size) throws InterruptedException;

    /**
     * Obtains an allocation from the pool.
     *
     * @return The allocation.
     */
    Allocation2 acquire();

    /**
     * Returns an allocation to the pool.
     *
     * @param allocation The allocation being returned.
     */
    void release(Allocation2 allocation);

    /**
     * Trims the pool's free allocations down to the specified target size.
     *
     * @param targetSize The target size for the pool.
     */
    void trim(int targetSize);

    /**
     * Returns the size of each allocation created by the pool.
     *
     * @return The size of each allocation created by the pool.
     */
    int getAllocationSize();
}

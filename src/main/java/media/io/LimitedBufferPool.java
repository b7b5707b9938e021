package media.io;

import java.util.Arrays;

import common.MathUtils;
import common.Preconditions;

/**
 * The initial allocations are slices of one shared buffer; later ones get their own array. Freed
 * allocations are reused last-in, first-out.
 */
public final class LimitedBufferPool implements BufferPool {

    private final int allocationSize;
    private final byte[] buffer;

    private Allocation2[] freeAllocations;
    private int allocatedCount;
    private int availableCount;

    public LimitedBufferPool(int allocationSize) {
        this(allocationSize, 0);
    }

    public LimitedBufferPool(int allocationSize, int initialAllocationCount) {
        Preconditions.checkArgument(allocationSize > 0);
        Preconditions.checkArgument(initialAllocationCount >= 0);
        this.allocationSize = allocationSize;
        availableCount = initialAllocationCount;
        // 100 spare slots let extra allocations come back without resizing; release doubles the
        // array once it is full.
        freeAllocations = new Allocation2[initialAllocationCount + 100];
        if (initialAllocationCount > 0) {
            buffer = new byte[initialAllocationCount * allocationSize];
            for (int i = 0; i < initialAllocationCount; i++) {
                int offset = i * allocationSize;
                freeAllocations[i] = new Allocation2(buffer, offset);
            }
        } else {
            buffer = null;
        }
    }

    @Override
    public synchronized void waitForAvailable(int size) throws InterruptedException {
        // Waits on this monitor; notifyAll in release wakes it to recheck the total.
        while (getAllocatedBytes() > size) {
            wait();
        }
    }

    public synchronized int getAllocatedBytes() {
        return allocatedCount * allocationSize;
    }

    @Override
    public synchronized Allocation2 acquire() {
        Allocation2 allocation;
        // Counted as out before choosing a source, so getAllocatedBytes includes freshly created
        // arrays.
        allocatedCount++;
        if (availableCount > 0) {
            allocation = freeAllocations[--availableCount];
            freeAllocations[availableCount] = null;
        } else {
            allocation = new Allocation2(new byte[allocationSize], 0);
        }
        return allocation;
    }

    @Override
    public synchronized void release(Allocation2 allocation) {
        // Only slices of the shared buffer or arrays of exactly allocationSize are accepted.
        Preconditions.checkArgument(allocation.data == buffer || allocation.data.length == allocationSize);
        allocatedCount--;
        if (availableCount == freeAllocations.length) {
            // We can't increase the length of the array, so allocate a new array and copy the current contents.
            freeAllocations = Arrays.copyOf(freeAllocations, freeAllocations.length * 2);
        }
        freeAllocations[availableCount++] = allocation;
        notifyAll();
    }

    @Override
    public synchronized void trim(int targetSize) {
        // Example: targetSize 1000 with allocationSize 256 gives 4 allocations; with 1 out, 3 free
        // ones are kept.
        int targetAllocationCount = MathUtils.ceilDivide(targetSize, allocationSize);
        int targetAvailableCount = Math.max(0, targetAllocationCount - allocatedCount);
        if (targetAvailableCount >= availableCount) {
            // We're already at or below the target.
            return;
        }
        if (buffer != null) {
            // Some allocations are canonical, meaning they have a shared underlying buffer. We need to determine how many
            // canonical allocations we're able to keep, and release the rest.
            int lowIndex = 0;
            int highIndex = availableCount - 1;
            // Two-pointer partition moves shared-buffer slices to the front. They cannot be freed
            // one by one, so they are always kept.
            while (lowIndex <= highIndex) {
                Allocation2 lowAllocation = freeAllocations[lowIndex];
                if (lowAllocation.data == buffer) {
                    lowIndex++;
                } else {
                    Allocation2 highAllocation = freeAllocations[highIndex];
                    if (highAllocation.data != buffer) {
                        highIndex--;
                    } else {
                        freeAllocations[lowIndex] = highAllocation;
                        freeAllocations[highIndex] = lowAllocation;
                        highIndex--;
                        lowIndex++;
                    }
                }
            }
            // lowIndex is now the index of the first non-canonical allocation.
            targetAvailableCount = Math.max(targetAvailableCount, lowIndex);
            // The kept count never drops below the number of shared-buffer slices.
            if (targetAvailableCount >= availableCount) {
                // We're already at or below the target.
                return;
            }
        }
        // Nullify the unwanted allocations to make them eligible for garbage collection.
        Arrays.fill(freeAllocations, targetAvailableCount, availableCount, null);
        // Update the available count.
        availableCount = targetAvailableCount;
    }

    @Override
    public int getAllocationSize() {
        return allocationSize;
    }
}

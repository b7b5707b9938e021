package scanner;

/**
 * A screen that embeds a scanner and takes the codes it reads.
 */
public interface ScanListener {
    void onScanResult(ScanResult result);
}

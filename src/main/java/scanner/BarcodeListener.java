package scanner;

/**
 * Told of each barcode the scanner's camera reads.
 */
public interface BarcodeListener {
    void onBarcodeDetected(BarcodeResult barcode);
}

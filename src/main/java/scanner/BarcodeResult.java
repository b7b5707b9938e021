package scanner;

/**
 * A barcode read by the scanner: the value it holds.
 */
public class BarcodeResult {
    private final String value;

    public BarcodeResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

package scanner;

/**
 * The code a scanner screen read, handed to its listener.
 */
public class ScanResult {
    private final String value;

    public ScanResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}

package text;

/**
 * Text checks.
 */
public final class TextCheck {

    private TextCheck() {
    }

    /**
     * True for null or for text of length 0.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}

package app.types;

/**
 * How a details header is laid out; a section's style names it in its "type" option.
 */
public enum HeaderType {
    DEFAULT,
    TITLE,
    CENTERED,
    WIDE,
    WIDE_XL
}

/*
 * Six named card width choices, as constants with no values or behaviour.
 */
package app.model.types;

public enum CardWidth {
    DEFAULT,
    NORMAL,
    WIDE,
    WIDE_XL,
    TITLE,
    CENTERED,
}

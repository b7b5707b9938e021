package model;

/** What a parsing.Parser reads from. */
public interface InputSource {
}

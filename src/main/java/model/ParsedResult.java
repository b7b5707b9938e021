package model;

/** What a parsing.Parser hands back. */
public interface ParsedResult {
}

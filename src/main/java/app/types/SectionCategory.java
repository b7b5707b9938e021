package app.types;

/**
 * What a details section that counts the user's items counts.
 */
public enum SectionCategory {
    messages,
    polls
}

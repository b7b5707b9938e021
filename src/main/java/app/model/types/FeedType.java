/*
 * Two feed kinds, messages and polls, as plain constants.
 */
package app.model.types;

public enum FeedType {
    messages, polls
}

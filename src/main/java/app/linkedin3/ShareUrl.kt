/*
 * Mutable holder for a share's author, commentary, media fields and visibility.
 */
package app.linkedin3

data class ShareUrl(
        var author: String,
        var shareCommentary: String,
        var mediaTitle: String,
        var mediaDescription: String,
        var mediaUrl: String,
        var visibility: Visibility) {
    /**
     * Either PUBLIC or CONNECTIONS.
     */
    enum class Visibility { PUBLIC, CONNECTIONS }
}

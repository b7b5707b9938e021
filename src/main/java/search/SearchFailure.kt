package search

/** A search or list load that failed without a cause of its own; [message] is shown. */
class SearchFailure(message: String) : Exception(message)

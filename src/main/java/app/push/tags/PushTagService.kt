package app.push.tags

/**
 * The push subscriber's tag store. Tags are either plain strings or key and value pairs set
 * through setTag and setTags. setTags takes a nullable set, and the logout handler passes null.
 */
interface PushTagService {

  /**
   * Add tags to the subscriber
   * @param tags the tags to add
   */
  fun addTags(tags: Set<String>)

  /**
   * Remove a tag from the subscriber
   * @param tag the tag to remove
   */
  fun removeTag(tag: String)

  /**
   * Remove multiple tags from the subscriber
   * @param tags the tags to remove
   */
  fun removeTags(tags: Set<String>)

  /**
   * Remove all tags starting with the specified prefix
   * @param prefix the tag prefix
   */
  fun removeTagsByPrefix(prefix: String?)

  /**
   * Remove tag with specific key
   */
  fun removeTagsByKey(key: String)

  /**
   * Set a single tag under the given prefix
   * @param prefix the prefix
   * @param tag the tag to set
   */
  fun setTag(prefix: String, tag: String?)

  /**
   * Set multiple tags with the same key
   */
  fun setTags(key: String, tags: Set<String>?)
}

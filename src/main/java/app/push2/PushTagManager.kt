/*
 * Keeps the Airship channel's tags and named user in step with app requests. Most overriding
 * methods fetch the shared airship through UAirship.shared and pass it to a private helper that
 * opens a tag editor, changes it and applies it. Prefixed groups are replaced as a whole, so a
 * call for one prefix leaves other tags alone.
 */
package app.push2

import app.config.AppConfig
import app.push.tags.PushTagService
import app.push3.PushModule
import com.pritelor.core.model.ProductCore
import com.urbanairship.UAirship

class PushTagManager : PushTagService {
    private fun addTag(tag: String, airship: UAirship) {
        airship.channel.editTags().addTag(tag).apply()
    }
    private fun addTags(targetTags: Set<String>, airship: UAirship) {
        airship.channel.editTags().addTags(targetTags).apply()
    }
    private fun removeTag(tag: String, airship: UAirship) {
        airship.channel.editTags().removeTag(tag).apply()
    }
    private fun removeTags(tags: Set<String>, airship: UAirship) {
        airship.channel.editTags().removeTags(tags).apply()
    }

    /**
     * A tag counts as part of the group when it contains "prefix/" anywhere. For prefix "team" and
     * tags {"a"}, a channel holding "team/x" loses it and gains "team/a" in one editor apply. Null
     * tags clear the group, while an empty set with no existing group tags makes no edit.
     */
    private fun updatePrefixedTags(tags: Set<String>?, prefix: String, airship: UAirship) {
        val currentTags = airship.channel.tags
        val existingPrefixedTags = currentTags.filter { it.contains("$prefix/") }.toSet()
        val desiredPrefixedTags = tags?.map { "$prefix/$it" }?.toSet()
        if (existingPrefixedTags != desiredPrefixedTags) {
            val editor = airship.channel.editTags().removeTags(existingPrefixedTags)
            if (!desiredPrefixedTags.isNullOrEmpty()) {
                editor.addTags(desiredPrefixedTags)
            }
            editor.apply()
        }
    }

    fun isPushEnabled(): Boolean {
        return ProductCore.getInstance().getComponent(PushModule::class.java).storage.isOptedIn()
    }

    private fun setNamedUser(namedUserId: String?, airship: UAirship) {
        namedUserId.let {
            airship.namedUser.id = it
        }
    }


    /**
     * A null value becomes a null set, so the whole prefix group is cleared.
     */
    override fun setTag(prefix: String, value: String?) {
        setTags(prefix, if (value == null) null else setOf(value))
    }

    override fun removeTags(tags: Set<String>) {
        UAirship.shared { airship -> removeTags(tags, airship) }
    }

    override fun removeTagsByKey(tag: String): Unit {
        UAirship.shared { airship -> removeTag(tag, airship) }
    }

    override fun setTags(prefix: String, tags: Set<String>?): Unit {
        UAirship.shared { airship -> updatePrefixedTags(tags, prefix, airship) }
    }

    override fun addTags(tags: Set<String>) {
        UAirship.shared { airship -> addTags(tags, airship) }
    }

    override fun removeTag(tag: String): Unit {
        UAirship.shared { airship -> removeTag(tag, airship) }
    }

    /**
     * Sets the named user id only while push is opted in and the named-user flag in AppConfig is
     * on; otherwise the call does nothing.
     */
    override fun removeTagsByPrefix(namedUserId: String?) {
        if (isPushEnabled() && AppConfig.isUrbanAirshipNamedUserEnabled()) {
            UAirship.shared { airship -> setNamedUser(namedUserId, airship) }
        }
    }

    companion object
}

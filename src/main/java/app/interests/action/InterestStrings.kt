/*
 * Supplies interest messages as default interface methods, each reading a string through
 * requireString by key and resource id.
 */
package app.interests.action

import app.res2.requireString
import app.resids.R

interface InterestStrings {
    fun loadingMessage(): String {
        return requireString(
            "SEMANTICS_interest_loading",
            R.string.interest_loading
        )
    }

    fun removeMessage(type: String): String {
        // The fetched text serves as the format pattern with type as its only argument, as in
        // saveMessage and lockedMessage, so a pattern wanting more arguments would make
        // String.format throw.
        return String.format(
            requireString(
                "SEMANTICS_interest_remove",
                R.string.interest_remove
            ), type
        )
    }

    fun saveMessage(type: String): String {
        return String.format(
            requireString(
                "SEMANTICS_interest_save",
                R.string.interest_save
            ), type
        )
    }

    fun lockedMessage(type: String): String {
        return String.format(
            requireString(
                "SEMANTICS_interest_locked",
                R.string.interest_locked
            ), type
        )
    }
}

package app.okta

import app.sync.SyncPrefs

/** The policy (user flow) whose path the Okta sign-in's endpoints go through, kept in the sync prefs. */
open class OktaPolicyStore {
    open fun hasPolicy(): Boolean = !getOauthPolicy().isNullOrEmpty()

    open fun getOauthPolicy(): String? = SyncPrefs.getPref(PREF_POLICY, "").ifEmpty { null }

    open fun setOauthPolicy(policy: String?) {
        if (policy.isNullOrEmpty()) SyncPrefs.removePref(PREF_POLICY) else SyncPrefs.putPref(PREF_POLICY, policy)
    }

    private companion object {
        const val PREF_POLICY = "external_oauth_policy"
    }
}

object ModelFactory {
    fun create(): OktaPolicyStore = OktaPolicyStore()
}

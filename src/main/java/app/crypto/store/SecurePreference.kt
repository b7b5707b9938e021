/*
 * Keeps preferences in a private SharedPreferences file named after the store. String and
 * string-set values are encrypted through an EncryptedPreferenceStore keyed by that name, while
 * booleans, ints and longs are stored as they are. The cipher and both files are opened lazily on
 * first use.
 */
package app.crypto.store

import android.content.Context
import android.content.SharedPreferences
import app.ui.details.PreferenceStore

/**
 * [PreferenceStore] implementation that encrypts string and string set values
 * before saving them to the shared preferences.
 */
class SecurePreference(private val context: Context, private val name: String) : PreferenceStore {
    override fun getPreferences(): SharedPreferences {
        throw UnsupportedOperationException("SecurePreference does not expose SharedPreferences")
    }

    private val crypto by lazy {
        // The keystore alias is the prefix plus the store name, so each store has its own key.
        EncryptedPreferenceStore(context, "${CryptoKeyPrefix}.${name}")
    }

    private val plainPrefs by lazy {
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
    }

    private val wrappedPrefs by lazy {
        context.getSharedPreferences("${WrapKeyPrefix}${name}", Context.MODE_PRIVATE)
    }

    override fun putString(id: String, value: String?) {
        // A null value stays null, which SharedPreferences treats as removing the key.
        plainPrefs.edit().putString(id, value?.let(crypto::encrypt)).apply()
    }

    override fun putBoolean(id: String, value: Boolean) {
        plainPrefs.edit().putBoolean(id, value).apply()
    }

    override fun putInt(id: String, value: Int) {
        plainPrefs.edit().putInt(id, value).apply()
    }

    override fun putLong(id: String, value: Long) {
        plainPrefs.edit().putLong(id, value).apply()
    }

    override fun putStringSet(prefKey: String, stringSet: Set<String>?) {
        plainPrefs.edit()
            .putStringSet(prefKey, stringSet?.map { crypto.encrypt(it) }?.toSet() ?: stringSet)
            .apply()
    }

    override fun getString(id: String, defaultValue: String?): String? {
        val string = plainPrefs.getString(id, defaultValue)
        // A result equal to defaultValue counts as absent and is returned without decryption. Any
        // other value is decrypted.
        return string.takeUnless { it == defaultValue }?.let(crypto::decrypt) ?: defaultValue
    }

    override fun getBoolean(id: String, defaultValue: Boolean) = plainPrefs.getBoolean(id, defaultValue)

    override fun getInt(id: String, defaultValue: Int) = plainPrefs.getInt(id, defaultValue)

    override fun getLong(id: String, defaultValue: Long) = plainPrefs.getLong(id, defaultValue)

    override fun getStringSet(prefKey: String, defaultValue: Set<String>?): Set<String>? {
        val stringSet = plainPrefs.getStringSet(prefKey, defaultValue)
        // As with getString, a set equal to defaultValue is returned as is, and any other set has
        // each element decrypted.
        return stringSet.takeUnless { it == defaultValue }?.map { crypto.decrypt(it) }
            ?.toSet() ?: defaultValue
    }

    override fun remove(id: String) {
        plainPrefs.edit().remove(id).apply()
    }

    fun clear() {
        clearAll()
    }

    override fun clearAll() {
        plainPrefs.edit().clear().apply()
        // The wrapped file, named with the prefix before the store name, is cleared together with
        // the plain one.
        wrappedPrefs.edit().clear().apply()
    }

    override fun contains(id: String) = plainPrefs.contains(id)

    /** The stored entries, strings decrypted. */
    override fun getAll(): Map<String, *> = plainPrefs.all.mapValues { (it.value as? String)?.let(crypto::decrypt) ?: it.value }

    companion object {
        private const val CryptoKeyPrefix = "com.pritelor.core.encryption.SecurePreference"
        private const val WrapKeyPrefix = "wrapped:::"
    }
}

/*
 * Encrypts and decrypts strings with an AES key kept in the Android Keystore under this store's
 * alias. The constructor first tries to update the security provider through Google Play services.
 * It then creates the key if the alias has none. Each call fetches the key again and passes it to
 * a CipherCodec using AES/CBC/PKCS7Padding.
 */
package app.crypto.store

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import java.security.InvalidKeyException
import javax.crypto.Cipher

class EncryptedPreferenceStore(context: Context, private val keyAlias: String) {
    private val keyStore: KeyStoreReader
    private val keyCreator: KeyCreator
    private var cipherCodec: CipherCodec

    init {
        // Errors of this call are ignored
        try {
            ProviderInstaller.installIfNeeded(context)
        } catch (e: GooglePlayServicesRepairableException) {
        } catch (e: GooglePlayServicesNotAvailableException) {
        }
        keyStore = AndroidKeyStoreReader()
        keyCreator = AndroidKeyCreator()
        cipherCodec = CipherCodec(CipherFactory)
        // The key is created only when it is missing, so data encrypted under an existing key
        // stays decryptable by new instances.
        if (keyStore.getKey(keyAlias) == null) {
            keyCreator.createKey(keyAlias)
        }
    }

    @Synchronized
    fun decrypt(data: String): String {
        // Throws InvalidKeyException if no key is found under the alias at call time.
        val key = keyStore.getKey(keyAlias)
            ?: throw InvalidKeyException("No valid key found")
        return cipherCodec.decrypt(data, key)
    }

    @Synchronized
    fun encrypt(data: String): String {
        val key = keyStore.getKey(keyAlias)
            ?: throw InvalidKeyException("No valid key found")
        return cipherCodec.encrypt(data, key)
    }

    private object CipherFactory : () -> Cipher {
        override fun invoke() = Cipher.getInstance("AES/CBC/PKCS7Padding")
    }
}

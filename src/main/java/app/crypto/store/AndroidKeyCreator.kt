/*
 * Generates a 256-bit AES key in the Android Keystore under the given alias. The key is limited to
 * encryption and decryption with CBC mode and PKCS7 padding. It is saved under that alias, so
 * later lookups by the same alias find it.
 */
package app.crypto.store

import android.annotation.TargetApi
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/**
 * KeyGenParameterSpec needs API level M or higher.
 */
@TargetApi(Build.VERSION_CODES.M)
class AndroidKeyCreator : KeyCreator {
    override fun createKey(alias: String): SecretKey {
        val keyGenerator =
            KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        val parameterSpec = KeyGenParameterSpec.Builder(
            alias,
            KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
        )
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
            .setKeySize(256)
            .build()
        keyGenerator.init(parameterSpec)
        return keyGenerator.generateKey()
    }
}

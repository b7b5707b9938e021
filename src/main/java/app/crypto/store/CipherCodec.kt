/*
 * Encrypts and decrypts strings with one shared Cipher, which is created lazily on first use.
 * Output is the Base64 IV, a colon, then the Base64 ciphertext, and decrypt splits that form
 * apart. Both methods are synchronized because each one re-initializes the same Cipher.
 */
package app.crypto.store

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec

class CipherCodec(cipherLazy: () -> Cipher) {
    private val cipher = lazy { cipherLazy() }

    private fun getCipher() = cipher.value

    @Synchronized
    fun decrypt(data: String, key: SecretKey): String {
        val elements = data.split(ElementsSeparator)
        require(elements.size == 2) { "Invalid data to decrypt, no initialization vector (IV) found" }
        val initializationVector = Base64.decode(elements[0], Base64Flag)
        val encrypted = Base64.decode(elements[1], Base64Flag)
        getCipher().init(Cipher.DECRYPT_MODE, key, IvParameterSpec(initializationVector))
        // String(bytes) and toByteArray() both use UTF-8 in Kotlin, so the text round-trips
        // unchanged.
        return String(getCipher().doFinal(encrypted))
    }

    @Synchronized
    fun encrypt(data: String, key: SecretKey): String {
        // Init without an IV lets the provider generate a fresh IV, which the next line reads back
        // for the output.
        getCipher().init(Cipher.ENCRYPT_MODE, key)
        val initializationVector = Base64.encodeToString(getCipher().iv, Base64Flag)
        val encrypted =
            Base64.encodeToString(getCipher().doFinal(data.toByteArray()), Base64Flag)
        return "$initializationVector$ElementsSeparator$encrypted"
    }

    companion object {
        // Separates the IV from the encrypted payload
        private const val ElementsSeparator = ':'
        private const val Base64Flag = Base64.NO_WRAP
    }
}

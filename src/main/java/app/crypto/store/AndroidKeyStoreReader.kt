/*
 * Looks up secret keys in the Android Keystore by alias. A missing or non-secret entry gives null.
 */
package app.crypto.store

import android.annotation.TargetApi
import android.os.Build
import java.security.KeyStore
import javax.crypto.SecretKey

@TargetApi(Build.VERSION_CODES.M)
class AndroidKeyStoreReader(
    private val keyStore: KeyStore = KeyStore.getInstance("AndroidKeyStore")
        .apply {
            /**
             * A KeyStore must be loaded before it can be queried.
             */
            load(null)
        }
) : KeyStoreReader {
    override fun getKey(alias: String) = keyStore.getKey(alias, null) as? SecretKey
}

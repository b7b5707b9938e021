package okhttp3

import java.io.IOException

interface a_2 {
    companion object {
        // Shared instance that always returns null.
        @JvmField
        val a_5: a_2 = a_4()

        init {
            // Constructed only for its initialization side effects.
            okhttp3.internal.authenticator.JavaNetAuthenticator()
        }

        private class a_4 : a_2 {
            /**
             * Ignores chain and response and always returns null.
             */
            override fun a(chain: Route?, response: Response): Request? {
                return null
            }
        }
    }

    @Throws(IOException::class)
    fun a(chain: Route?, response: Response): Request?
}

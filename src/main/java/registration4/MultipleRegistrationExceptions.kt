/*
 * Merges throwables into one exception whose message gives their count and whose cause is set only
 * when there is exactly one.
 */
package registration4

class MultipleRegistrationExceptions(vararg exceptions: Throwable) : RegistrationException() {

    private val causeLazy = lazy { exceptions.singleOrNull() }
    private val messageLazy = lazy { "${exceptions.count()} exceptions occurred." }
    override val cause by causeLazy
    override val message by messageLazy
}

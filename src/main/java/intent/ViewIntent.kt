package intent

import id.Intent

/**
 * An [Intent] that a view sends to its view model.
 */
interface ViewIntent : Intent

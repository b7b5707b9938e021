package push

import androidx.lifecycle.ViewModelProvider
import app.features.ComponentHolder

/**
 * The push inbox screen's feature: its route and screen, and the factory of the inbox's view
 * model.
 */
interface PushScreen : ComponentHolder {
    fun createPushPresenter(): ViewModelProvider.Factory
}

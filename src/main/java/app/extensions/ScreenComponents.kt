package app.extensions

import app.modules.BaseComponent
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.ProductCore
import app.features.ComponentHolder
import kotlin.reflect.KClass

inline fun defaultInstance(): ProductCore = ProductCore.getInstance()

/**
 * Gets the screen component of the given type.
 */
fun <T: ComponentHolder> CoreModel.getScreenComponent2(kclass: KClass<T>): T {
    // Unchecked cast: the caller must pass the same class the component was registered under, or
    // this throws at the call site.
    return getFeature(kclass.java) as T
}

/**
 * Gets the app component of the given type.
 */
fun <T : BaseComponent> CoreModel.getAppComponent2(kclass: KClass<T>): T {
    // Same unchecked cast as for screen components; a mismatched class fails here with
    // ClassCastException.
    return getComponent(kclass.java) as T
}

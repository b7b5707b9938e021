package app.extensions

import app.modules.BaseComponent
import com.pritelor.core.model.ProductCore
import app.features.ComponentHolder
import kotlin.reflect.KClass

/** The product's app component of the given type. */
fun <T : BaseComponent> ProductCore.getAppComponent(kclass: KClass<T>): T = getAppComponent2(kclass)

inline fun <reified T : BaseComponent> ProductCore.getAppComponent(): T = getAppComponent(T::class)

fun <T : BaseComponent> getAppComponent(product: ProductCore, kclass: KClass<T>): T = product.getAppComponent(kclass)

/** The app component of the given type from the running product of type [P]. */
@Suppress("UNUSED_TYPE_PARAMETER")
inline fun <reified P : ProductCore, reified T : BaseComponent> getAppComponent(): T =
    ProductCore.getInstance().getAppComponent(T::class)

fun <T : BaseComponent> ProductCore.getComponent(kclass: KClass<T>): T = getAppComponent(kclass)

inline fun <reified T : BaseComponent> ProductCore.getComponent(): T = getAppComponent(T::class)

operator fun <T : BaseComponent> ProductCore.get(kclass: KClass<T>): T = getAppComponent(kclass)

/** The product's screen component of the given type. */
fun <T : ComponentHolder> ProductCore.getScreenComponent(kclass: KClass<T>): T = getScreenComponent2(kclass)

inline fun <reified T : ComponentHolder> ProductCore.getScreenComponent(): T = getScreenComponent(T::class)

inline fun <reified T : BaseComponent> ProductCore.get(): T = getAppComponent(T::class)

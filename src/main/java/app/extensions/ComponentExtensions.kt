/*
 * Gives CoreModel extension overloads for app and screen component lookup. The reified, alias and
 * operator forms all lead to the KClass form, which calls getAppComponent2 or getScreenComponent2.
 * The Class forms call getComponent or getFeature instead.
 */
package app.extensions

import app.modules.BaseComponent
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.ProductCore
import app.features.ComponentHolder
import kotlin.reflect.KClass

/** The product's app component of the given type. */
fun <T : BaseComponent> CoreModel.getAppComponent(kclass: KClass<T>): T = getAppComponent2(kclass)

inline fun <reified T : BaseComponent> CoreModel.getAppComponent(): T = getAppComponent(T::class)

/**
 * A Class argument resolves to getComponent taking a Class, not to the KClass extensions below.
 */
fun <T : BaseComponent> CoreModel.getAppComponent(jclass: Class<T>): T = getComponent(jclass)

/**
 * This is the non-extension form, for callers that hold a ProductCore.
 */
fun <T : BaseComponent> getAppComponent(product: ProductCore, kclass: KClass<T>): T = product.getAppComponent(kclass)

/** The app component of the given type from the running product of type [P]. */
@Suppress("UNUSED_TYPE_PARAMETER")
inline fun <reified P : CoreModel, reified T : BaseComponent> getAppComponent(): T =
    ProductCore.getInstance().getAppComponent(T::class)

fun <T : BaseComponent> CoreModel.getComponent(kclass: KClass<T>): T = getAppComponent(kclass)

inline fun <reified T : BaseComponent> CoreModel.getComponent(): T = getAppComponent(T::class)

/**
 * Allows lookups written as core[SomeComponent::class].
 */
operator fun <T : BaseComponent> CoreModel.get(kclass: KClass<T>): T = getAppComponent(kclass)

/** The product's screen component of the given type. */
fun <T : ComponentHolder> CoreModel.getScreenComponent(kclass: KClass<T>): T = getScreenComponent2(kclass)

inline fun <reified T : ComponentHolder> CoreModel.getScreenComponent(): T = getScreenComponent(T::class)

/**
 * Screen components passed as a Class are fetched through getFeature.
 */
fun <T : ComponentHolder> CoreModel.getScreenComponent(jclass: Class<T>): T = getFeature(jclass)

/**
 * This is shorthand for the reified getAppComponent.
 */
inline fun <reified T : BaseComponent> CoreModel.get(): T = getAppComponent(T::class)

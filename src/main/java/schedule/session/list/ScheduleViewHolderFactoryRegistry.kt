/*
 * Maps each item class to its view holder factory, with the class's registration position serving
 * as the RecyclerView view type.
 */
package schedule.session.list

import schedule.ScheduleItem
import kotlin.reflect.KClass

open class ScheduleViewHolderFactoryRegistry {
  private val factories = mutableMapOf<KClass<out ScheduleItem>, ViewHolderFactory>()
  fun getFactoryForViewType(viewType: Int): ViewHolderFactory {
    // Values and keys share insertion order, so index i is the i-th class's factory; a factory
    // listing several classes appears once per class.
    val factory = factories.values.elementAtOrNull(viewType)
    if (factory != null) {
      return factory
    } else {
      throw IllegalStateException("No ScheduleViewHolderFactory registered for viewType of $viewType")
    }
  }

  fun getViewType(viewModelClass: KClass<out ScheduleItem>): Int {
    val viewType = factories.keys.indexOf(viewModelClass)
    if (viewType > -1) {
      return viewType
    } else {
      throw IllegalStateException("No ScheduleViewHolderFactory registered for ScheduleViewModel of $viewModelClass")
    }
  }

  /**
   * A class registered again keeps its view type but gets the newer factory.
   */
  fun register(factory: ViewHolderFactory) {
    factory.getViewModelClasses().forEach { clazz ->
      factories[clazz] = factory
    }
  }
}

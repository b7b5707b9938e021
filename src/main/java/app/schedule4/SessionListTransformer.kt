/*
 * Transforms a stream of named schedule item lists into lists of Schedulable.
 */
package app.schedule4

import io.reactivex.ObservableTransformer
import app.schedule5.Schedulable
import schedule2.NamedScheduleItem

interface SessionListTransformer :
        ObservableTransformer<List<@JvmWildcard NamedScheduleItem>, List<@JvmWildcard Schedulable>>

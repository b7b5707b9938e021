/*
 * Feeds a RecyclerView with survey items (a title, several kinds of questions and a submit button)
 * and turns what the user enters into two relay streams. updateItems diffs each new list against
 * the last requested one on a background scheduler and applies the result on the main thread.
 * getItemViewType, onCreateViewHolder and onBindViewHolder pair each item class with one holder
 * class. Each bound holder's bind stream is subscribed, and its Disposable is kept both in the
 * view's tag and in disposables. Answers and submits flow into the relays exposed by getAnswers
 * and getSubmits, and a rebind, a recycle or dispose() ends those subscriptions.
 */
package survey

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.consts.ViewLayouts
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import app.survey.viewmodel.SurveyAnswer as AnswerViewModel
import app.survey.viewmodel.SurveyItem
import app.survey.viewmodel.SurveyMultiSelectQuestionViewModel
import app.survey.viewmodel.SurveyQuestion
import app.survey.viewmodel.SurveySubmit as SurveySubmitViewModel
import app.survey.viewmodel.SurveyTitle
import app.survey.viewmodel.RatingQuestion
import app.survey.viewmodel.SingleSelectQuestion
import app.survey.viewmodel.TextQuestion
import app.survey.viewmodel.TrueFalseQuestion
import app.survey5.ButtonViewHolder
import app.survey5.MultiSelectViewHolder
import app.survey5.OptionsQuestionViewHolder
import app.survey5.SingleSelectViewHolder
import app.survey5.SliderViewHolder
import app.survey5.SurveyItemViewHolder
import app.survey5.TextQuestionViewHolder
import app.survey5.TitleViewHolder
import com.jakewharton.rxrelay2.PublishRelay

class SurveyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * items is the list the adapter currently shows; latestItems is the last list passed to
     * updateItems, which runs ahead of items while a diff is pending.
     */
    private var items: List<SurveyItem> = ArrayList()
    private var latestItems: List<SurveyItem> = items
    /**
     * Relays have no terminal events, so the streams from getAnswers and getSubmits only ever emit
     * values and never complete or fail from here.
     */
    private val answerSubject = PublishRelay.create<AnswerViewModel<*>>()
    private val submitSubject = PublishRelay.create<SurveySubmitViewModel>()
    /**
     * Holds one subscription per bound holder; clear disposes them but leaves the container usable
     * for later binds.
     */
    private val disposables = CompositeDisposable()

    fun getAnswers(): Observable<AnswerViewModel<*>> = answerSubject
    fun getSubmits(): Observable<SurveySubmitViewModel> = submitSubject

    /**
     * Stops every holder from feeding the relays until items are bound again; the relays
     * themselves stay open to their subscribers.
     */
    fun dispose() {
        disposables.clear()
    }

    fun updateItems(items: List<SurveyItem>) {
        // The diffs run off the main thread one at a time, each against the previously requested
        // list; items are swapped on the
        // main thread just before dispatch, so the adapter count and the notifications always
        // match. The subscription is not kept in disposables.
        val oldItems = latestItems
        // Recorded before the async diff starts, so a second call made while the first is still
        // diffing compares against this list rather than the stale items.
        latestItems = items
        // Schedulers.single() runs diffs in call order: updateItems(A) then updateItems(B) diffs
        // items→A and then A→B, and the main thread applies them in that same order.
        Single.just(DiffCallback(oldItems, items))
            .map(DiffUtil::calculateDiff)
            .subscribeOn(Schedulers.single())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { result, _ ->
                this.items = items
                result.dispatchUpdatesTo(this)
            }
    }

    override fun getItemCount(): Int = items.size

    /**
     * The returned number selects the branch in onCreateViewHolder, so each VIEW_TYPE value must
     * stay distinct for the mapping to hold.
     */
    override fun getItemViewType(position: Int): Int =
        when (items[position]) {
            is SurveyTitle -> VIEW_TYPE_TITLE
            is TextQuestion -> VIEW_TYPE_FREE_TEXT
            is SurveySubmitViewModel -> VIEW_TYPE_SUBMIT
            is SingleSelectQuestion -> VIEW_TYPE_SINGLE_SELECT
            is SurveyMultiSelectQuestionViewModel -> VIEW_TYPE_MULTI_SELECT
            is RatingQuestion -> VIEW_TYPE_RATING
            is TrueFalseQuestion -> VIEW_TYPE_TRUE_FALSE
            else -> -1
        }

    /**
     * Full bind: each holder class is paired with the item class its view type was created for, so
     * the casts rely on getItemViewType and onCreateViewHolder agreeing.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            is TitleViewHolder -> viewHolder.bindTitle(items[position] as SurveyTitle)
            is TextQuestionViewHolder -> viewHolder.bindItem(items[position] as TextQuestion)
            is SingleSelectViewHolder -> viewHolder.bindItem(items[position] as SingleSelectQuestion)
            is MultiSelectViewHolder -> viewHolder.bindItem(items[position] as SurveyMultiSelectQuestionViewModel)
            is SliderViewHolder -> viewHolder.bindItem(items[position] as RatingQuestion)
            is OptionsQuestionViewHolder -> viewHolder.bindItem(items[position] as TrueFalseQuestion)
            is ButtonViewHolder -> viewHolder.bindSubmit(items[position] as SurveySubmitViewModel)
        }
    }

    /**
     * Partial bind, used when DiffCallback reports a change: the payload is the new question
     * itself, so only its answer is pushed into the existing holder.
     */
    override fun onBindViewHolder(
        viewHolder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // RecyclerView may merge several payloads for one position; anything other than exactly
        // one falls back to the default, which performs a full bind.
        if (payloads.size != 1) {
            super.onBindViewHolder(viewHolder, position, payloads)
            return
        }
        // Payloads that are not questions, such as a changed title or submit item, also get a full
        // bind.
        val payload = payloads[0] as? SurveyQuestion<*, *> ?: run {
            super.onBindViewHolder(viewHolder, position, payloads)
            return
        }

        // Title and button holders fall through to else and are fully rebound.
        when (viewHolder) {
            is TextQuestionViewHolder -> viewHolder.updateAnswer(payload as TextQuestion)
            is SingleSelectViewHolder -> viewHolder.updateAnswer(payload as SingleSelectQuestion)
            is MultiSelectViewHolder -> viewHolder.updateAnswer(payload as SurveyMultiSelectQuestionViewModel)
            is SliderViewHolder -> viewHolder.updateAnswer(payload as RatingQuestion)
            is OptionsQuestionViewHolder -> viewHolder.updateAnswer(payload as TrueFalseQuestion)
            else -> super.onBindViewHolder(viewHolder, position, payloads)
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Each layout is inflated without attaching it to the parent, since RecyclerView attaches
        // the view itself.
        val inflater = LayoutInflater.from(viewGroup.context)
        return when (viewType) {
            VIEW_TYPE_TITLE ->
                TitleViewHolder(inflater.inflate(ViewLayouts.TITLE, viewGroup, false))
            VIEW_TYPE_FREE_TEXT ->
                TextQuestionViewHolder(inflater.inflate(ViewLayouts.TEXT_QUESTION, viewGroup, false))
            VIEW_TYPE_SINGLE_SELECT ->
                SingleSelectViewHolder(inflater.inflate(ViewLayouts.SINGLE_SELECT, viewGroup, false))
            VIEW_TYPE_MULTI_SELECT ->
                MultiSelectViewHolder(inflater.inflate(ViewLayouts.MULTI_SELECT, viewGroup, false))
            VIEW_TYPE_RATING ->
                SliderViewHolder(inflater.inflate(ViewLayouts.SLIDER, viewGroup, false))
            VIEW_TYPE_TRUE_FALSE ->
                OptionsQuestionViewHolder(inflater.inflate(ViewLayouts.TRUE_FALSE, viewGroup, false))
            VIEW_TYPE_SUBMIT ->
                ButtonViewHolder(inflater.inflate(ViewLayouts.BUTTON, viewGroup, false))
            else -> null
        } as RecyclerView.ViewHolder

    }

    /**
     * Rebinding a reused holder first disposes the subscription left in its view tag, so one view
     * never emits answers for two items. Answers arrive on the computation scheduler and are
     * pushed into the relay under a lock, because relay accept calls must not overlap.
     */
    private fun <T : SurveyQuestion<*, *>> SurveyItemViewHolder<T>.bindItem(item: T) {
        (itemView.tag as? Disposable)?.let { it.dispose(); disposables.remove(it) }
        val disposable = bind(item)
            .observeOn(Schedulers.computation())
            .subscribe { synchronized(answerSubject) { answerSubject.accept(it) } }
        itemView.tag = disposable
        disposables.add(disposable)
    }

    /**
     * Same tag handling as bindItem, but submits go to submitSubject without taking the
     * answerSubject lock.
     */
    private fun ButtonViewHolder.bindSubmit(item: SurveySubmitViewModel) {
        (itemView.tag as? Disposable)?.let { it.dispose(); disposables.remove(it) }
        val disposable = bind(item)
            .observeOn(Schedulers.computation())
            .subscribe { submitSubject.accept(it) }
        itemView.tag = disposable
        disposables.add(disposable)
    }

    /**
     * A null holder, or a tag that is not a Disposable, is ignored.
     */
    private fun disposeTag(holder: RecyclerView.ViewHolder?) {
        val tag = holder?.itemView?.tag
        (tag as? Disposable)?.run {
            dispose()
            disposables.remove(tag)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        // Disposing here stops a recycled view from emitting for the item it showed before.
        disposeTag(holder)
    }

    /**
     * Compares two snapshots of survey items for DiffUtil, turning answer changes to a question
     * into payload updates rather than remove-and-insert.
     */
    private class DiffCallback(
        private val oldList: List<SurveyItem>,
        private val newList: List<SurveyItem>
    ) : DiffUtil.Callback() {
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]

        /**
         * Questions count as the same item when their ids match, even if their answers differ;
         * other items must be equal as a whole. Example: a question with id 5 whose answer changed
         * is the same item with different contents, so the payload path runs.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]

            return when {
                oldItem is SurveyQuestion<*, *>
                        && newItem is SurveyQuestion<*, *> ->
                    oldItem.id == newItem.id
                else -> oldItem == newItem
            }
        }

        /**
         * Called only for items that are the same but have different contents; the whole new item
         * becomes the payload read by the three-argument onBindViewHolder.
         */
        override fun getChangePayload(oldItemPosition: Int, newItemPosition: Int): Any? =
            newList[newItemPosition]

        override fun getNewListSize(): Int = newList.size

        override fun getOldListSize(): Int = oldList.size
    }

    /**
     * The values need not be consecutive; they only need to differ, since they key the when blocks
     * above.
     */
    companion object {
        private const val VIEW_TYPE_TITLE = 0
        private const val VIEW_TYPE_FREE_TEXT = 2
        private const val VIEW_TYPE_SUBMIT = 7
        private const val VIEW_TYPE_SINGLE_SELECT = 3
        private const val VIEW_TYPE_MULTI_SELECT = 4
        private const val VIEW_TYPE_RATING = 5
        private const val VIEW_TYPE_TRUE_FALSE = 6
    }

}

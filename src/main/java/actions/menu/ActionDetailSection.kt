/*
 * Shows one action for the data object on a details screen, using the provider that the registry
 * holds for the given action type. createContentView starts a background parse of the object into
 * an action and returns an ActionItemView. Each parsed or executed result reaches showAction,
 * which switches to the UI thread. There it hands the action to runIfSupported and renders it in
 * the view. Clicks and invocation results go through invokeAction and back into showAction. All
 * subscriptions share one CompositeDisposable, which onStop clears.
 */
package actions.menu

import android.database.Cursor
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import action2.ActionRegistryHolder
import action2.createViewModel
import action2.runIfSupported
import app.sections.DetailsSection
import app.ui.details.LifecycleHooks
import app.ui.details.ScreenHost
import app.util.AppLog
import app.util.AppUtil
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.pritelor.core.model.CoreModel
import com.pritelor.core.model.ObjectIdentifier
import com.pritelor.core.model.ObjectType
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.typeName
import action3.Action2
import action3.ActionEntry
import action3.ActionRegistry
import action3.ActionStyle
import action3.ActionType

open class ActionDetailSection(actionType: ActionType,
    sectionInfo: Cursor,
    view: ScreenHost,
    dataObject: DataObject) : DetailsSection(sectionInfo,
    view,
    dataObject), LifecycleHooks {
    protected val logTag = "ActionDetailSection::" + actionType.name
    private val appComponent: ActionRegistryHolder = CoreModel.getInstance().getComponent(ActionRegistryHolder::class.java)
    protected val actionFactory: ActionRegistry = appComponent.registry
    /**
     * Null when the registry has no provider for this action type; createContentView then returns
     * a blank View and nothing is loaded.
     */
    protected val presenter: ActionEntry<*>? = actionFactory.getProvider(actionType)
    private val disposables = CompositeDisposable()

    /**
     * The identifier combines the object's type name, its detailsDisplayType and its serialId as a
     * string.
     */
    private fun toObjectIdentifier(dataObject : DataObject): ObjectIdentifier {
        return ObjectIdentifier(ObjectType(dataObject.typeName(), dataObject.detailsDisplayType), dataObject.serialId.toString())
    }

    /**
     * Called from io-scheduler subscriptions, so all view work is posted to the UI thread first.
     */
    protected open fun showAction(action: Action2) {
        AppUtil.runOnUiThread {
            // If no activity is available, the action is not run, but the view is still updated
            // below.
            activityOrNull?.let { activity ->
                runIfSupported(actionFactory, 
                    activity,
                    action) { invokeAction(it) }
            }
            with(view) {
                // Only the ActionItemView built in createContentView receives a definition; for
                // the blank View this step is skipped.
                if (this is ActionItemView) {
                    setViewDefinition(createViewModel(actionFactory 
                        ,presentationType = ActionStyle.Large,
                        action = action))
                }
            }
        }
    }

    protected open fun invokeAction(action: Action2) {
        // distinctUntilChanged drops consecutive equal results, so an invoker that repeats the
        // same action does not re-render it.
        disposables.add(appComponent.getActionInvoker().execute(action).distinctUntilChanged()
            .subscribeOn(Schedulers.io())
            .subscribe({ result -> showAction(result) }) { e ->
                AppLog.error(logTag, e.message)
            })
    }

    protected open fun startLoading() {
        // The Maybe yields at most one action. With no mapper, or a null parse result, it only
        // completes and nothing is shown. After onSuccess, the following onComplete has no effect.
        disposables.add(
            Maybe.create { emitter: MaybeEmitter<Action2> ->
                presenter?.modelMapper?.let { provider ->
                    val action = provider.parseAction(toObjectIdentifier(model))
                    if (action != null) {
                        emitter.onSuccess(action)
                    }
                }
                emitter.onComplete()
            }
                .subscribeOn(Schedulers.io())
                .subscribe({ result -> showAction(result) }) { e ->
                    AppLog.error(logTag, e.message)
                }
        )
    }

    override fun createContentView(parent: ViewGroup): View? {
        if (presenter == null) {
            return View(parent.context)
        }
        // Loading starts before the view is returned; the result reaches the view later through
        // showAction on the UI thread.
        startLoading()
        val actionView = ActionItemView(parent.context)
        actionView.setActionOnClickListener { action: Action2 -> 
            invokeAction(action) }
        return actionView
    }

    override fun onCreate(bundle: Bundle?) {
    }

    override fun onStop() {
        // clear disposes the current subscriptions but leaves the container usable for later
        // loads.
        disposables.clear()
    }

    override fun onRestore(bundle: Bundle?) {
    }

    override fun onSave(bundle: Bundle?) {
    }

    override fun onBackPressed(): Boolean {
        return false
    }

    override fun onStart() {}

    override fun onRestart() {}

    override fun onBack() {}

    override fun onPause() {}
}

/*
 * Handles clicks, long presses and rating clicks on match tiles. A long press starts a contextual
 * action mode in which clicks toggle tiles in a selected set; the delete item hides those matches
 * through the component's filter, and success emits true on results. Outside that mode a click
 * goes to the tile itself, and a rating click opens a dialog whose buttons send positive or
 * negative feedback for the source and then show a snackbar. The activity is held weakly, so
 * dialogs and messages are skipped once it is gone, and every subscription goes into one
 * CompositeDisposable that clearSelection clears and dispose ends.
 */
package com.pritelor.library.feature.recommendations.screen.view

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import messages.MessageView
import snackbar.SnackbarBuilder
import app.recommendations.ItemIds
import app.recommendations.ViewIds
import scheduler.BackgroundSchedulers
import schedulers.MainSchedulers
import app.recommendation2.UnknownSourceException
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.Subject
import io.reactivex.subjects.PublishSubject
import java.lang.ref.WeakReference
import match.viewmodel.CellItem
import match.viewmodel.MatchViewModelMapper
import recommendations.RecommendationDTO as RecommendationDto
import recommendations2.RecommendationFeatureApi

class MatchSelectionController(
        private val component: RecommendationFeatureApi,
        private val viewModelFactory: MatchViewModelMapper,
        private val source: String?,
        activity: Activity?) {

    /**
     * Empty when the constructor got null or an activity that is not an AppCompatActivity; then no
     * action mode can be started and no dialog or message is shown.
     */
    private val activity: WeakReference<out AppCompatActivity?>
    private val disposables: CompositeDisposable
    /**
     * A set, so each tile appears at most once; toggleSelection relies on this to tell a repeat
     * tap from a new one.
     */
    private val selectedMatches: MutableSet<BaseMatchTile>
    /**
     * Emits true after each successful hide; callers see it read-only through results.
     */
    private val subject: Subject<Boolean>

    private var actionMode: ActionMode? = null

    private val actionModeCallback = object: ActionMode.Callback {

        // Runs whenever the mode ends, by the delete item or otherwise: clearing actionMode sends
        // clicks back to the tiles, and every selected tile is deactivated before the set is
        // emptied.
        override fun onDestroyActionMode(mode: ActionMode) {
            this@MatchSelectionController.actionMode = null
            for (matchTile in selectedMatches) {
                matchTile.isActivated = false
            }
            selectedMatches.clear()
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // The CellItem list is built before finish(), because finishing calls
            // onDestroyActionMode, which empties selectedMatches.
            if (item.itemId == ViewIds.deleteItem) {
                val list = ArrayList<CellItem>(selectedMatches.size)
                for (selectedMatch in selectedMatches) {
                    val viewModel = selectedMatch.match
                    list.add(viewModel)
                }
                deleteMatches(list)
                actionMode?.finish()
                return true
            }
            return false
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            val inflater = mode.menuInflater
            inflater.inflate(ItemIds.rowId, menu)
            return true
        }

        // Returning false tells the action mode the menu was not changed.
        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return false
        }
    }

    val clickListener = View.OnClickListener { view -> onViewClick(view) }

    val longClickListener = View.OnLongClickListener { view -> onLongClick(view) }

    val selectionListener = BaseMatchTile.OnRatingClickListener { view -> onMatchClick(view) }

    val results: Observable<Boolean>
        get() = subject

    init {
        if (activity is AppCompatActivity) {
            this.activity = WeakReference<AppCompatActivity>(activity)
        } else {
            this.activity = WeakReference<AppCompatActivity?>(null)
        }
        this.disposables = CompositeDisposable()
        this.selectedMatches = HashSet()
        this.subject = PublishSubject.create()
    }

    /**
     * Final teardown: after disposables.dispose(), any later subscription added to it is disposed
     * at once, so the controller should not be used again.
     */
    fun dispose() {
        activity.clear()
        selectedMatches.clear()
        disposables.dispose()
    }

    private fun onViewClick(view: View) {
        // While the action mode is active a click selects or deselects the tile instead of opening
        // it.
        if (actionMode != null) {
            toggleSelection(view)
        } else {
            // Outside selection mode the view is assumed to be a BaseMatchTile; any other view throws
            // here.
            val tile = view as BaseMatchTile
            tile.onClick(view)
        }
    }

    // Outside selection mode a rating click opens the rating dialog
    private fun onMatchClick(tile: BaseMatchTile) {
        if (actionMode != null) {
            toggleSelection(tile)
        } else {
            val match = tile.match
            showRemoveDialog(match)
        }
    }

    // A long press starts the multi-select action mode
    private fun onLongClick(view: View): Boolean {
        // Only a press outside action mode starts the mode and selects the pressed tile; during
        // the mode it returns false, so the press is not consumed.
        if (actionMode == null) {
            val activity = activity.get()
            actionMode = activity?.startSupportActionMode(actionModeCallback)
            toggleSelection(view)
            return true
        }
        return false
    }

    /**
     * Flips the activated state and the set membership together: add returns false when the tile
     * is already present, and the tile is then removed, so two taps leave it deselected.
     */
    private fun toggleSelection(view: View) {
        view.isActivated = !view.isActivated

        val matchTile = view as BaseMatchTile
        if (!selectedMatches.add(matchTile)) {
            selectedMatches.remove(matchTile)
        }
    }

    private fun deleteMatches(matches: List<CellItem>) {
        // Converts the items back to match models and hides them on the worker scheduler; on
        // success results emits true.
        disposables.add(component.getAppComponent()
                .createMatchesFilter()
                .hideRecommendations(viewModelFactory.toMatchModels(matches))
                .subscribeOn(MainSchedulers.worker())
                // A failed hide leaves the list as it was.
                .subscribe({ onDeleteComplete() }, { _ -> }))
    }

    private fun onDeleteComplete() {
        subject.onNext(true)
    }

    private fun showRemoveDialog(match: CellItem) {
        // No dialog appears if the item has no recommendation model or the activity is gone.
        val recommendation = viewModelFactory.toMatchModel(match) ?: return

        val activity = activity.get() ?: return

        val strings = component.createStrings()

        // The positive button sends a true rating, the negative one a false rating, and the
        // neutral button only closes the dialog.
        AlertDialog.Builder(activity)
                .setTitle(strings.ratingAlertTitle)
                .setMessage(strings.ratingAlertMessage)
                .setPositiveButton(strings.ratingPositiveButton) { dialog, which -> onConfirm(recommendation, dialog, which) }
                .setNegativeButton(strings.ratingNegativeButton) { dialog, which -> onCancel(recommendation, dialog, which) }
                .setNeutralButton(strings.ratingCancelButton, null)
                .show()
    }

    private fun onConfirm(recommendation: RecommendationDto, dialog: DialogInterface, which: Int) {
        submitRating(recommendation, true)
    }

    private fun onCancel(recommendation: RecommendationDto, dialog: DialogInterface, which: Int) {
        submitRating(recommendation, false)
    }

    private fun submitRating(recommendation: RecommendationDto, rating: Boolean) {
        // The feedback call runs on MainSchedulers.worker() and its result is handled on
        // BackgroundSchedulers.main(); on success the snackbar confirms whichever rating was sent.
        disposables.add(component.getAppComponent()
                .createUserStore()
                .sendFeedback(source, recommendation, rating)
                .subscribeOn(MainSchedulers.worker())
                .observeOn(BackgroundSchedulers.main())
                .subscribe({ onRatingSubmitted(rating) }, { error -> onRatingError(error) })
        )
    }

    private fun onRatingSubmitted(success: Boolean) {
        showToast(success)
    }

    private fun onRatingError(e: Throwable) {
        // An UnknownSourceException gets a fixed message, and any other error the configured
        // failure string.
        if (e is UnknownSourceException) {
            showMessage("The ratings feature is not supported by this source");
        } else {
            showMessage(component.createStrings().ratingNotSuccessfulResponseMessage)
        }
    }

    private fun showMessage(message: String) {
        val activity = activity.get()
        if (activity != null) {
            // Each step of the builder chain may return null, in which case nothing is shown.
            SnackbarBuilder.from(activity)?.message(message)?.duration(MessageView.ToastDuration.LONG)?.show()
        }
    }

    private fun showToast(success: Boolean) {
        val activity = activity.get()
        if (activity != null) {
            val message = if (success)
                component.createStrings().ratingPositiveConfirmationMessage
            else
                component.createStrings().ratingNegativeConfirmationMessage

            SnackbarBuilder.from(activity)?.message(message)?.duration(MessageView.ToastDuration.SHORT)?.show()
        }
    }

    /**
     * Finishing the mode deselects the tiles through onDestroyActionMode; clear() cancels pending
     * hides and ratings but, unlike dispose(), leaves the container usable.
     */
    fun clearSelection() {
        if (actionMode != null) {
            actionMode?.finish()
            actionMode = null
        }
        disposables.clear()
    }
}

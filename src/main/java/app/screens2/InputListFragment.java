/*
 * A message-style list screen: text typed into an input field is trimmed and passed to the
 * subclass's sendMessage, then the list is reloaded through loader 0 and afterSend runs.
 * restoreState builds the row adapter from createAdapter, binds the send button, keeps the list
 * scrolled to its newest rows, hides the soft keyboard and starts the loader. onLoadFinished swaps
 * each new cursor into that adapter and switches from the loading view to the list.
 * setupSendButton relies on sendButton, which is looked up in onViewCreated. The refresh menu item
 * only calls afterSend.
 */
package app.screens2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.ThemeResources;

import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;

import adapters.RowAdapter;

import app.sync.AttendeeMessagingApi;

import app.util.AppUtil;

public abstract class InputListFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	// views
	private Button sendButton;
	private EditText inputField;

	// data adapter
	private RowAdapter adapter;

	/**
	 * The input - executed on the button's click
	 *
	 * @param sender  the sending view
	 */
	private void submitInput(View sender) {
		// Trimming makes input of only spaces count as empty, so it shows the error instead of
		// being sent.
		String text = inputField.getText().toString().trim();

		if (TextUtils.isEmpty(text)) {
			inputField.setError(getString(getEmptyErrorRes()));
		} else {
			// The keyboard is hidden and the field cleared before sending, because the text has
			// already been copied into text.
			AppUtil.hideKeyboard(getActivity(), sender.getWindowToken());
			inputField.setText("");

			// if not instant, do an AlertDialog to let the user know...
			if (!AttendeeMessagingApi.isInstantAllowed()) {
				// The dialog cannot be cancelled and closes only through its OK button; sending
				// goes ahead without waiting for it.
				showInfoDialog();
			}

			// submitText sends the text, restarts the loader and then calls afterSend, in that
			// order.
			submitText(text);
		}
	}

	//----------------------------------------------------------------------------------------------
	// Abstracts
	//----------------------------------------------------------------------------------------------
	/**
	 * Return the empty error res
	 * @return  the empty error res
	 */
	protected abstract int getEmptyErrorRes();

	/**
	 * Send the message
	 * @param text  the text
	 */
	protected abstract void sendMessage(String text);

	/**
	 * Called after sending, on restore and from the menu item
	 */
	protected abstract void afterSend();

	/**
	 * Create the adapter, called from the restoreState() method
	 *
	 * @return  the adapter
	 */
	protected abstract RowAdapter createAdapter();

	//----------------------------------------------------------------------------------------------
	// Menu
	//----------------------------------------------------------------------------------------------
	private boolean onSaveMenuClick(MenuItem item) {
		// Returning true marks the menu click as handled.
		afterSend();
		return true;
	}

	//----------------------------------------------------------------------------------------------
	// Alert dialog
	//----------------------------------------------------------------------------------------------
	/**
	 * Show the info dialog, used when messages are not delivered instantly
	 */
	private void showInfoDialog() {
		new AlertDialog.Builder(getActivity())
			.setTitle(StringRes.submitInfoTitle)
			.setMessage(StringRes.submitInfoMessage)
			.setCancelable(false)
			.setPositiveButton(StringRes.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).create().show();
	}
	//----------------------------------------------------------------------------------------------
	// Loader
	//----------------------------------------------------------------------------------------------
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (adapter != null) {
			adapter.swapCursor(null);
		}
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		super.restoreState(savedInstanceState);

		// create the adapter
		adapter = createAdapter();

		// This does nothing when the fragment has no view yet; otherwise it needs sendButton to be
		// set by onViewCreated.
		setupSendButton();

		ListView listView = getListView();
		listView.setAdapter(adapter);
		// Stacking from the bottom and always-scroll transcript mode keep the newest rows at the
		// bottom and in view.
		listView.setStackFromBottom(true);
		listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				super.onChanged();
				// On every data change the list jumps to the last row, at index count minus one.
				getListView().setSelection(getListView().getAdapter().getCount() - 1);

			}
		});

		// the window
		Window window;
		// A fragment shown inside a dialog must change the dialog's window; otherwise the
		// activity's window is used.
		Dialog dialog = AppUtil.findFragmentDialog(this);

		if (dialog != null) {
			window = dialog.getWindow();
		} else {
			window = getActivity().getWindow();
		}

		if (window != null) {
			// This keeps the soft keyboard hidden when the window gains focus, so it opens only
			// when the user taps the field.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		}

		// restartLoader uses id 0 with this fragment as its callbacks, so results arrive in
		// onLoadFinished.
		restartLoader();
        afterSend();
    }

	protected void setupSendButton() {
		if (getView() == null) return;

		// bind the send button
		sendButton.setOnClickListener(v ->InputListFragment.this.submitInput(v));
	}

	protected void restartLoader() {
		LoaderManager.getInstance(this).restartLoader(0, null, this);
	}

	//----------------------------------------------------------------------------------------------
	// Lifecycle
	//----------------------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this flag, onCreateOptionsMenu is not called and the refresh item never appears.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		Drawable icon = ContextCompat.getDrawable(Controller.getAppContext(), ResIdsSecond.refreshIcon);
		// The icon is tinted with the theme's menu tint before it is added to the menu.
		ThemeResources.applyTint(this.getThemeContext(), icon, ResIdsFirst.menuIconTint);

		menu.add(StringRes.refreshMenuTitle)
				.setIcon(icon)
				.setOnMenuItemClickListener(item -> InputListFragment.this.onSaveMenuClick(item))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		inputField = view.findViewById(ResourceIds.messageInput);
		sendButton = view.findViewById(ResourceIds.sendButton);
	}

	//----------------------------------------------------------------------------------------------
	// Loader
	//----------------------------------------------------------------------------------------------
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
		// setLoaded(true) hides the loading view and shows the list once the first cursor arrives.
		setLoaded(true);
	}

	/**
	 * Send the text, then restart the loader
	 *
	 * @param text  the text
	 */
	protected void submitText(final String text) {

		sendMessage(text);
		// The loader is restarted only after sendMessage returns, and afterSend runs after that.
		this.restartLoader();
		this.afterSend();
	}
}

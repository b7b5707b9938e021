/*
 * Shows one message thread, chosen by the UUID in the nav serial, and lets the user reply to it or
 * delete it. onCreate looks the thread up in MessageStore and starts a detail load, and the result
 * is moved to the UI thread, where the first returned message replaces the thread and refreshes
 * the adapter. onActivityCreated builds the RecyclerView and the send listener when the thread
 * exists, or hides the list and input and shows a not-found state. Sending appends a new item,
 * saves the thread and schedules posting. Deleting goes through a confirmation dialog that records
 * the deletion and schedules pending deletes.
 */
package app.screens2;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bus.EventBus;
import events.ShowDialogEvent;
import app.events.Nav;
import app.model.types.FragmentMode;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.social.db.MessageStore;
import app.sync.AttendeeApi;
import app.sync.MessageManager;
import app.util.AppUtil;
import app.util.NavigationUtil;
import snackbar.SnackbarBuilder;
import adapters.AttendeeListAdapter;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.ScheduleItem;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class MessageThreadFragment extends BaseFragment {

    /**
     * Menu id of the delete action, matched in onOptionsItemSelected.
     */
    private static final int DELETE_MESSAGE_ITEM_ID = 13;
    /**
     * Bundle key carrying the thread UUID into DeleteMessageDialog.
     */
    private static final String ARG_UUID = "arg_uuid";

    /**
     * Public and static so the fragment manager can recreate it; the UUID travels in its
     * arguments, not in a reference to the thread fragment.
     */
    public static class DeleteMessageDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            return new AlertDialog.Builder(requireActivity())
                    .setTitle(StringRes.deleteThreadConfirm)
                    .setPositiveButton(android.R.string.ok, this::deleteMessage)
                    .setNegativeButton(android.R.string.cancel, DeleteMessageDialog::dismissDialog)
                    .create();
        }

        /**
         * Records the deletion locally, leaves the thread screen, then schedules pending deletes;
         * without arguments only the navigation and scheduling happen.
         */
        private void deleteMessage(DialogInterface d, int w) {
            Bundle b = getArguments();
            if (b != null) {
                new MessageStore().recordDeletion(b.getString(ARG_UUID));
            }
            NavigationUtil.handleBackPress(getActivity());

            MessageManager.getInstance().schedulePendingDeletes();
        }

        private static void dismissDialog(DialogInterface d, int w) {
            d.dismiss();
        }

    }


    private MessageStore messageStore;
    private RecyclerView messageList;
    private EmptyView emptyView;
    private ImageView sendButton;
    private EditText messageInput;
    private MessageManager dataManager;
    private AttendeeListAdapter messageAdapter;
    private Message2 thread;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.messageThread, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        readArguments();
        this.dataManager = MessageManager.getInstance();
        // readArguments must run first, because loadThread does nothing when no thread was found.
        loadThread();
    }

    @Override
    public void onDestroy() {
        dataManager = null;
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageList = view.findViewById(ResourceIds.messageList);
        sendButton = view.findViewById(ResourceIds.sendButton);
        messageInput = view.findViewById(ResourceIds.messageInput);
        emptyView = view.findViewById(ResourceIds.emptyView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared before the superclass adds items, so only this screen's entries remain.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);

        // The delete item is added only when the thread's category id equals the logged-in user's
        // id.
        if (thread != null && thread.getCategoryId() == AttendeeApi.getInstance().getUserId()) {
            MenuItem mnuDelete = menu.add(0, DELETE_MESSAGE_ITEM_ID,
                0, StringRes.deleteThread);

            final Drawable deleteIcon = requireContext().getDrawable(ResIdsSecond.icDelete);
            ThemeResources.applyTint(getAppContext(), deleteIcon, ResIdsFirst.iconTint);

            mnuDelete.setIcon(deleteIcon);
            mnuDelete.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The dialog is shown through a ShowDialogEvent on the bus; the item is not consumed here,
        // and the superclass result is returned.
        if(item.getItemId() == DELETE_MESSAGE_ITEM_ID && thread != null) {
            DeleteMessageDialog d = new DeleteMessageDialog();

            Bundle b = new Bundle();
            b.putString(ARG_UUID, thread.getUuid());
            d.setArguments(b);

            EventBus.post(new ShowDialogEvent(d, "delete_message"));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses the views bound in onViewCreated; without a thread there is nothing to list or
        // reply to, so only the not-found state is shown.
        if (thread != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(getAppContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            messageList.setLayoutManager(layoutManager);
            messageList.setHasFixedSize(true);
            messageAdapter = new AttendeeListAdapter(thread, getActivity());
            messageList.setAdapter(messageAdapter);

            setupSendListener();
        } else {
            messageList.setVisibility(View.GONE);
            sendButton.setVisibility(View.GONE);
            messageInput.setVisibility(View.GONE);
            EmptyView.Builder.of(emptyView)
                .title(StringRes.threadNotFound)
                .build();
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setState(0);
        }

    }

    @Override
    public FragmentMode getOptions() {
        return FragmentMode.SLAVE;
    }

    private void readArguments() {
        this.messageStore = new MessageStore();

        Nav statusHolder = getStatusHolder();
        if (statusHolder != null) {
            final String uuid = statusHolder.getSerial();
            // A missing or empty serial leaves thread null, which leads to the not-found state.
            if (AppUtil.hasText(uuid)) {
                this.thread = messageStore.getMessageByUuid(uuid);
            }
        }
    }

    private void loadThread() {
        if (this.thread != null) {
            // start loading
            dataManager.loadMessageDetail(this.thread.getUuid(), (messages) -> postMessagesLoaded(messages));
        }
    }

    private void setupSendListener() {
        if (thread != null) {
            sendButton.setOnClickListener((v) -> sendMessage(v));
        }
    }

    /**
     * An empty result keeps the current thread; otherwise the first message replaces it. If the
     * adapter does not exist yet, only the field changes, and onActivityCreated then builds the
     * adapter from it.
     */
    private void onMessagesLoaded(final List<Message2> messages) {

        if (messages.isEmpty()) {
            return;
        }
        final Message2 thread = messages.get(0);
        if (thread != null) {
            this.thread = thread;
            if (messageAdapter != null) {
                messageAdapter.setEvent(this.thread);
                messageAdapter.notifyDataSetChanged();
            }
        }
    }

    private void postMessagesLoaded(final List<Message2> messages) {
        // Moved to the UI thread because onMessagesLoaded touches the adapter.
        AppUtil.runOnUiThread(() -> {
            onMessagesLoaded(messages);
        });
    }

    /**
     * Submit new message
     */
    private void sendMessage(View view) {
        String text = messageInput.getText().toString();
        // Only zero-length text is rejected; whitespace-only text is sent as typed.
        if (TextUtils.isEmpty(text)) {
            SnackbarBuilder.make(view).message(StringRes.messageRequired).show();
            return;
        }
        // create new item
        final ScheduleItem newMessage = new ScheduleItem(UUID.randomUUID().toString(), text,
                "allowed", AttendeeApi.getInstance().getAttendee(), false, new Date(), false, thread.getUuid(), true);

        thread.addAttachment(newMessage);
        messageInput.setText("");
        // The thread is saved with the new item before the adapter refresh, and the list then
        // scrolls to its last position.
        messageStore.saveMessageAndSync(this.thread, true, false);
        messageAdapter.notifyDataSetChanged();
        messageList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);

        AppUtil.hideKeyboardForFragment(this);

        // schedule sending
        MessageManager.getInstance().schedulePostingComments();
    }
}

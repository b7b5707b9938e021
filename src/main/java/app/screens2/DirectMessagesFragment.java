/*
 * Shows one direct-message conversation and lets the user send into it; the conversation is picked
 * by a numeric serial carried in the screen's Nav. getThreadId re-reads that serial each time it
 * is called, and the result drives the cursor loader, the title, sending, and marking the
 * conversation read after every finished load. Bus events for new incoming messages from this
 * thread's sender, or for any completed sync, restart the loader so new rows appear. After a send,
 * afterSend starts a direct-message sync.
 */
package app.screens2;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.model.Attendee;

import io.Subscribe;

import app.engagement.DirectMessages;

import app.events.Nav;

import adapters.BookmarkCursorAdapter;
import adapters.RowAdapter;

import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;

import app.sync.AttendeeMessagingApi;

import app.util.AppUtil;
import app.util.ReplaceInfoUtil;

public class DirectMessagesFragment extends InputListFragment {

  private TextView titleView;


  /**
   * Gets active thread ID
   */
  private int getThreadId() {
    // Returns -1 when there is no Nav or its serial has no text; a serial such as "42" gives 42,
    // and a non-numeric serial makes parseInt throw NumberFormatException.
    Nav nav = readNavigation();

    if (nav != null) {
      String serial = nav.getSerial();

      if (AppUtil.hasText(serial)) {
        return Integer.parseInt(serial);
      }
    }

    return -1;
  }

  /**
   * Opens Direct Messages thread fragments
   */
  public static void openMessages(long attendeeId) {
    // The attendee id becomes the Nav serial, which getThreadId parses back, so the thread id used
    // here is the attendee's id.
    Nav nav = new Nav("/messages");
    nav.setSerial(Long.toString(attendeeId));
    ReplaceInfoUtil.post(nav);
  }

  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    int threadId = getThreadId();
    return DirectMessages.getConversation(getAppContext(), threadId);
  }

  @Override
  protected void restoreState(Bundle savedInstanceState) {
    super.restoreState(savedInstanceState);
    int threadId = getThreadId();
    // The title is the name of the attendee whose id equals the thread id.
    Attendee attendee = new Attendee(threadId);

    String name = attendee.name();

    // With an action bar, the name goes there and the in-layout title is hidden; titleView is
    // assigned in onViewCreated and is null before it.
    if (hasActionBar()) {
      getActionBar().setTitle(name);
      titleView.setVisibility(View.GONE);
    } else {
      titleView.setText(name);
    }

    Nav nav = readNavigation();

    if (nav != null) {
      // A subtitle is set only when the Nav's menu text is non-empty.
      String subtitle = nav.getMenuTextValue();

      if (!TextUtils.isEmpty(subtitle)) {
        setSubtitle(subtitle);
      }
    }
  }

  @Override
  protected RowAdapter createAdapter() {
    return new BookmarkCursorAdapter(this);
  }

  @Override
  protected int getEmptyErrorRes() {
    return StringRes.noMessages;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(getLayoutRes(), container, false);
  }

  /**
   * On new DM received event handler
   *
   * @param event the NewMessagesEvent
   */
  @Subscribe
  public void onNewDirectMessageReceived(AttendeeMessagingApi.NewMessagesEvent event) {
    int thread = getThreadId();

    // Reloads only for messages from this thread's sender, e.g. thread 7 with sender ids {3, 7}
    // reloads, {3} does not.
    if (event.senderIds.contains(thread)) {
      restartLoader();
    }
  }

  /**
   * On new DM sent and synced event handler
   *
   * @param event the MessagesSyncedEvent
   */
  @Subscribe
  public void onPendingDirectMessageSent(AttendeeMessagingApi.MessagesSyncedEvent event) {
    // Any completed sync reloads, whichever thread it touched.
    restartLoader();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    titleView = view.findViewById(ResourceIds.titleText);
  }

  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    super.onLoadFinished(loader, data);

    int threadId = getThreadId();
    // Runs after every load, including reloads started by the bus handlers, so newly shown
    // messages are marked read.
    AttendeeMessagingApi.getInstance().markConversationRead(getAppContext(), threadId);
  }

  @Override
  public boolean isBusRegisteredOnResume() {
    return true;
  }

  @Override
  protected void sendMessage(String message) {
    DirectMessages.sendMessage(getThreadId(), message);
  }

  @Override
  protected void afterSend() {
    AttendeeMessagingApi.getInstance().syncDirectMessages(getAppContext());
  }

  protected int getLayoutRes() {
    return LayoutRes.directMessages;
  }
}

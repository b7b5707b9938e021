/*
 * Hosts the session chat fragment for logged-in attendees and the live stream login empty state
 * otherwise, inside the messages container. Loading, switching and the bookmark count in the title
 * come from FragmentSection, using the messages category.
 */
package app.sections;

import android.database.Cursor;

import androidx.fragment.app.Fragment;

import app.config.SemanticStrings;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.screens2.SessionChatFragment;
import app.sync.AttendeeApi;
import app.types.SectionCategory;
import app.ui.details.ScreenHost;
import com.selbero.azimov.model.DataObject;
import io.Subscribe;

/**
 * Section for showing messages
 *
 */
public class MessagesSection extends FragmentSection {

	/**
	 * Constructor
	 * @param cr The cursor
	 * @param host The host
	 * @param data The data
	 */
	public MessagesSection(Cursor cr, ScreenHost host, DataObject data) {
		super(cr, host, data);
	}

	@Override
	protected SectionCategory getCategory() {
		return SectionCategory.messages;
	}

	@Override
	protected int getContainerId() {
		return ResourceIds.messagesContainer;
	}

	@Override
	protected int getIconRes() {
		return ResIdsSecond.messagesPlaceholder;
	}

	@Override
	protected String getEmptyTitle() {
		return SemanticStrings.getSessionLiveStreamLoginTitle();
	}

	@Override
	protected Fragment createFragment() {
		return new SessionChatFragment();
	}

	@Override
	@Subscribe
	public void onAttendeeDbDownload(AttendeeApi.ResetEvent event) {
		super.onAttendeeDbDownload(event);
	}

	@Override
	@Subscribe
	public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
		super.onAttendeeLogin(event);
	}
}

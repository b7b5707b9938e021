/*
 * Hosts the polls fragment for logged-in attendees and the live polls login empty state otherwise,
 * inside the polls container. FragmentSection handles loading, switching and the titled count,
 * using the polls category.
 */
package app.sections;

import android.database.Cursor;
import androidx.fragment.app.Fragment;

import app.config.SemanticStrings;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.sync.AttendeeApi;
import app.screens2.PollsFragment;
import app.types.SectionCategory;
import app.ui.details.ScreenHost;
import com.selbero.azimov.model.DataObject;
import io.Subscribe;

/**
 * Section for showing polls
 *
 */
public class PollsSection extends FragmentSection {

	/**
	 * Constructor
	 * @param cr The cursor
	 * @param host The host
	 * @param data The data
	 */
	public PollsSection(Cursor cr, ScreenHost host, DataObject data) {
		super(cr, host, data);
	}

	@Override
	protected SectionCategory getCategory() {
		return SectionCategory.polls;
	}

	@Override
	protected int getContainerId() {
		return ResourceIds.pollsContainer;
	}

	@Override
	protected int getIconRes() {
		return ResIdsSecond.pollsPlaceholder;
	}

	@Override
	protected String getEmptyTitle() {
		return SemanticStrings.getSessionLivePollsLoginTitle();
	}

	@Override
	protected Fragment createFragment() {
		return new PollsFragment();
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

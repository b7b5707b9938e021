/*
 * Hosts the user's personal tabs in a ViewPager whose pages are the FavConfig tabs matching the
 * object types in the navigation state. setupPager builds the adapter, picks the starting tab and
 * calls refreshBottomBar, which rebuilds the sync, logout and export buttons from the selected
 * tab's style. Page changes, login, logout and finished-sync events call refreshBottomBar again.
 * Sync, export and logout run as the buttons' click handlers, and display options are forwarded to
 * child fragments that are FragmentHosts.
 */
package app.screens2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.screens.ScreenTracker;
import app.screens.UserFavoritesScreen;

import app.config.AppConfig;

import app.engagement.FavoriteNotes;

import app.events.Nav;

import app.res2.IntResIds;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.res2.StringRes;

import app.sync.AttendeeApi;
import app.sync.FavoriteSyncApi;
import app.sync.NoteSyncApi;
import app.sync.SyncRunner;

import app.ui.details.FragmentHost;

import app.util.ApiSigning;
import app.util.BottomBarLocator;
import app.util.TabStripStyler;

import com.pritelor.core.model.ProductCore;
import com.pritelor.library.feature.schedule.view.ScheduleFragment;
import com.selbero.azimov.builders.RelativeTimeFormatter;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;

import io.Subscribe;

import app.tabs2.FavConfig;
import app.tabs2.TabConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import export.ExportHelper;

import snackbar.SnackbarBuilder;

import app.model.types.FragmentMode;

/**
 * User tabs fragment
 * 
 * A fragment that displays contacts, notes and other user personal data
 * 
 */
public class MainTabsFragment2 extends BaseFragment {

	private ViewPager pager;
	private PagerSlidingTabStrip tabStrip;

	/**
	 * This is the shared tab configuration, and when it is null the pager is never set up.
	 */
	private final FavConfig tabModel = FavConfig.getInstance();

	private void addExportFavesButton(BottomBarView parent) {
		// The button is added only when the favorites export switch is on; the old button is
		// removed first, so repeated refreshes never stack two.
		if (!AppConfig.isFavoritesNavbarExportAllEnabled()) {
			return;
		}
		
		// Remove
		parent.removeItemByTag("BtnExportFaves");
		parent.setVisibility(View.VISIBLE);

		// Export selections
		new BarItem.Builder(getString(StringRes.export_favorites), null)
				.setOnClickRunnable(this::showExportDialog)
				.tag("BtnExportFaves").setParent(parent).build();
	}

	private void addExportNotesButton(BottomBarView parent) {
		// Nothing is added while AppConfig reports the global note export as enabled; otherwise
		// the old button is replaced.
		if (AppConfig.isExportNoteGlobalEnabled()) {
			return;
		}

		// Remove
		parent.removeItemByTag("BtnExportNotes");
		parent.setVisibility(View.VISIBLE);

		// Export notes
		new BarItem.Builder(getString(StringRes.export_notes), null)
				.setOnClickRunnable(this::exportNotes)
				.tag("BtnExportNotes").setParent(parent).build();
	}

	/**
	 * The logout item needs a sync token, the config switch and favourite sync enabled; if any is
	 * missing only the old item is removed.
	 */
	private void addLogoutButton(BottomBarView parent) {
		// Remove
		parent.removeItemByTag("BtnLogout");

		if (!AttendeeApi.getInstance().hasSyncToken() ||
				!AppConfig.isSyncLogoutInBottomBarShown() ||
				!isFavoriteSyncEnabled()) {
			return;
		}
		
		parent.setVisibility(View.VISIBLE);
		
		// logout button
		new BarItem.Builder(getString(StringRes.logout), null)
				.setOnClickRunnable(MainTabsFragment2::logout)
				.tag("BtnLogout")
				.setParent(parent).build();
	}

	private void addSyncButton(BottomBarView parent, TabConfig.TabItem info) {
		// Remove
		parent.removeItemByTag("BtnSync");
		// The bar is made visible before the checks, so it stays shown even when no sync button is
		// added.
		parent.setVisibility(View.VISIBLE);

		// The button is left out when favorite sync is off, when the config hides it, when the tab
		// shows friends, or when FavoriteSyncApi refuses another attempt.
		if (!isFavoriteSyncEnabled() ||
				AppConfig.isSyncFavoritesButtonHidden() ||
				TextUtils.equals(info.getStyle(), "friend") ||
				!FavoriteSyncApi.getInstance().isRetryAllowed()) {
			return;
		}
		
		// Sync favorites
		final String syncTitle = getString(StringRes.sync_favorites);
		SpannableStringBuilder ssb = new SpannableStringBuilder(syncTitle);

		// Set timestamp
		final Date lastUpdate = FavoriteSyncApi.getInstance().getLastSyncTime(info.getSqlTable());
		// The last sync time is looked up by the tab's SQL table.
		if (lastUpdate != null) {
			RelativeTimeFormatter relativeTime =
					new RelativeTimeFormatter.Builder()
							.setDateFormat(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.getDefault()))
							.setUnit(RelativeTimeFormatter.RelativeUnit.DAYS)
							.setTimestamp(lastUpdate.getTime())
							.build();
			final String lastSyncText = getString(StringRes.last_sync_time, relativeTime.format(System.currentTimeMillis()));

			// Show the last sync time on a smaller second line
			ssb.append("\n").append(lastSyncText);
			// The span starts after the newline: if the title were "Sync" (length 4), the newline
			// would sit at index 4 and the second line, from 5 to the end, would be drawn at 75%
			// size.
			ssb.setSpan(new RelativeSizeSpan(0.75f),
					syncTitle.length() + 1, ssb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		new BarItem.Builder(ssb, null)
				.setOnClickRunnable(this::syncFavorites)
				.tag("BtnSync")
				.setParent(parent).build();
	}
	
	/**
	 * Create the event fragment
	 * 
	 * @return a home fragment
	 */
	public static Fragment createEventFragment() {
		return ProductCore.getInstance().createHomeFragment();
	}

	private static void setExportChoice(boolean[] exportChoice,
										DialogInterface dialog,
										int which, boolean isChecked) {
		exportChoice[which] = isChecked;
	}

	private void exportSelected(boolean[] exportChoice,
								ArrayList tabInfos,
								DialogInterface dialog, int which) {
		ArrayList<TabConfig.TabItem> exportTabInfos = new ArrayList<>();
		for (int i = 0; i < exportChoice.length; i++) {
			if (exportChoice[i]) {
				// Indexes line up because showExportDialog fills tabNames and tabInfos in the same
				// order, and each entry of the raw list is cast back to TabItem.
				exportTabInfos.add((TabConfig.TabItem) tabInfos.get(i));
			}
		}
		ExportHelper.exportTabs(getContext(), exportTabInfos);
	}

	private static void ignoreClick(DialogInterface dialog, int which) {}

	private void showExportDialog() {
		ArrayList<TabConfig.TabItem> tabInfos = new ArrayList<>();
		ArrayList<String> tabNames = new ArrayList<>();
		TabsPagerAdapter adapter = (TabsPagerAdapter) pager.getAdapter();
		int tabs = adapter.getCount();
		for (int tabID = 0; tabID < tabs; tabID++) {
			TabConfig.TabItem info = adapter.getTabInfo(tabID);
			String type = info.getStyle();

			// Don't include friends and notes in the export
			if (!type.equals("friend") && !type.equals("note")) {
				tabInfos.add(info);
				tabNames.add(info.getTabName());
			}
		}

		int favoriteTabs = tabNames.size();
		// With more than one exportable tab the user picks which ones to export; with one or none
		// the list is exported directly, without a dialog.
		if (favoriteTabs > 1) {
			// Show a dialog with an item for each tab
			boolean[] exportChoice = new boolean[favoriteTabs];
			for (int i = 0; i < favoriteTabs; i++) {
				exportChoice[i] = false;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(StringRes.export_favorites_title)
					.setMultiChoiceItems(tabNames.toArray(new CharSequence[favoriteTabs]),
							exportChoice, (dialog, which, isChecked) -> {
								setExportChoice(exportChoice, dialog, which, isChecked);
							})
					.setPositiveButton(StringRes.ok, (dialog, which) -> {
						exportSelected(exportChoice, tabInfos, dialog, which);
					})
					.setNegativeButton(StringRes.cancel, MainTabsFragment2::ignoreClick);

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			ExportHelper.exportTabs(getContext(), tabInfos);
		}
	}

	private void exportNotes() {
		FavoriteNotes.shareNotes(getActivity());
	}

	private static void logout() {
		// Logging out is refused with a snackbar while a favorites sync is pending.
		if (FavoriteSyncApi.getInstance().syncPending) {
			SnackbarBuilder
					.create()
					.message(StringRes.sync_in_progress).show();
		} else {
			AttendeeApi.getInstance().logout();
		}
	}

	private void syncFavorites() {
		// Does nothing when ApiSigning.requireNetwork reports no network.
		if (!ApiSigning.requireNetwork()) {return;}
		
		// Sync if already logged in, otherwise login
		AttendeeApi attendeeApi = AttendeeApi.getInstance();
		if (attendeeApi.hasSyncToken()) {
			syncFavoritesAndNotes();
		} else {
			// Without a sync token the user is sent to log in instead, and no sync starts here.
			attendeeApi.ensureLogin(getActivity(), null);
		}
	}

	/**
	 * Starts a favourites sync, a notes sync and a general sync run.
	 */
	private void syncFavoritesAndNotes() {
		// Sync favourites and notes with remote server
		FavoriteSyncApi.getInstance().sync(null);
		// The notes sync and the general sync runner are fetched as ProductCore components rather
		// than through getInstance.
		ProductCore.getInstance().getComponent(NoteSyncApi.class).syncNotes();
		ProductCore.getInstance().getComponent(SyncRunner.class).startSync();
	}

	protected void refreshBottomBar() {
		
		// attempt to find the bottom bar holder
		final BottomBarView parent = BottomBarLocator.findBottomBar(getView(), ResourceIds.bottom_bar);
		// When this view has no bottom bar there are no buttons to manage.
		if  (parent == null) {return;}
		parent.applyThemeDrawables();
		// Clearing these tags first means a tab whose style is outside fav, meeting, friend and
		// note ends with no sync, logout or favorites export button.
		parent.removeItemByTag("BtnSync");
		parent.removeItemByTag("BtnLogout");
		parent.removeItemByTag("BtnExportFaves");

		// get the current tab
		int curPos = pager.getCurrentItem();
		// Position is the pager index and is looked up among the adapter's visible tabs.
		final TabConfig.TabItem info = ((TabsPagerAdapter) pager.getAdapter()).getTabInfo(curPos);
		// Favorites, meetings and friends share the sync, logout and favorites export buttons;
		// notes get only the notes export button.
		if (TextUtils.equals(info.getStyle(), "fav") ||
				TextUtils.equals(info.getStyle(), "meeting") ||
				TextUtils.equals(info.getStyle(), "friend")) {
			addSyncButton(parent, info);
			addLogoutButton(parent);
			addExportFavesButton(parent);
		} else if(TextUtils.equals(info.getStyle(), "note")) {
			addExportNotesButton(parent);
		}
	}
	
	protected void setupPager() {
			// fetch the navargs
			final Nav nav = getStatusHolder();

			// pager adapter
			final TabsPagerAdapter  adapter = new TabsPagerAdapter(getChildFragmentManager(), tabModel, nav);
			pager.setAdapter(adapter);

			// tab change listener
			tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					refreshBottomBar();
				}

				@Override
				public void onPageScrollStateChanged(int position) {}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
			});

			// apply default styling including theme overrides
			tabStrip.setAllCaps(1 == ThemeResources.DimenBuilder
					.create(getThemeContext())
					.withDefaultRes(IntResIds.tabs_all_caps)
					.getInteger());

			tabStrip.setViewPager(pager);
			TabStripStyler.applyDefaultStyle(tabStrip);
			tabStrip.setShouldExpand(true);

			// get the position
			int index = nav.getSelectedTab();
			String tab = nav.getTab();
			// The named tab is looked up among the adapter's visible tabs, as the pager counts them.
			int position = -1;
			// The loop stops at the first tab whose name equals the nav's tab, ignoring case;
			// position stays -1 if none match or the name is absent.
			for (int i = 0; i < adapter.getCount() && position < 0; i++) {
				if (adapter.getTabInfo(i).getTabName().equalsIgnoreCase(tab)) position = i;
			}
			// A match at a positive index overrides the selected index and clears the stored name,
			// so it applies only once.
			if (position > 0) {
				nav.setTab("");
				index = position;
			}

			// set the tab position
			index = index >= 0 ? index : 0;
			pager.setCurrentItem(index);

			// Builds the bar for the starting tab so it is right without waiting for a page
			// change.
			refreshBottomBar();
	}

	protected boolean isFavoriteSyncEnabled() {
		return FavoriteSyncApi.getInstance().isFavoriteSyncEnabled();
	}
	
	protected void postNavigationEvent() {
		// Tracking is skipped when the fragment has no navigation state or is detached from a
		// context.
		if ((getStatusHolder() == null) || getContext() == null) {return;}
		ScreenTracker.trackSecondary(new UserFavoritesScreen(getStatusHolder()));
	}
	
	/**
	 * Event bus handlers
	 */
	@Subscribe
	public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
		refreshBottomBar();
	}
	
	@Subscribe
	public void onAttendeeLogout(AttendeeApi.LogoutEvent event) {
		refreshBottomBar();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requireRegistration();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutRes.fragment_main_tabs, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		postNavigationEvent();		
	}

	@Subscribe
	public void onFavoriteSyncFinished(FavoriteSyncApi.SyncResultEvent event) {
		// The bar is rebuilt only for sync results flagged as enabled.
		if (event.getEnabled()) {
			refreshBottomBar();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// find pager / tabs
		pager = (ViewPager) view.findViewById(ResourceIds.pager);
		tabStrip = (PagerSlidingTabStrip) view.findViewById(ResourceIds.tabs);
		
		if (tabModel != null) {
			setupPager();
			// With a sync token and the load-time config set, opening the view starts the
			// favorites, notes and general sync.
			if (AttendeeApi.getInstance().hasSyncToken()) {
				if (AppConfig.isFavoriteViewSyncOnLoad()) {
					syncFavoritesAndNotes();
				}
			}
		}
	}

	@Override
	public void applyOptions(FragmentMode mode) {
		super.applyOptions(mode);
		// Pass on options to child fragments
		List<Fragment> fragments = getChildFragmentManager().getFragments();
		// Each child that is a FragmentHost gets the same mode, and other children are skipped.
		if (fragments != null) {
			for (Fragment f: fragments) {
				if (f instanceof FragmentHost) {
					((FragmentHost)f).applyOptions(mode);
				}
			}
		}
	}

	@Override
	public FragmentMode getOptions() {
		return FragmentMode.MASTER;
	}

    /**
     * Maps filtered page positions to tab configs. Every method passes the nav's object types to
     * FavConfig, so getCount, getPageTitle, getItem and getTabInfo all index the same filtered
     * list.
     */
    public static class TabsPagerAdapter extends FragmentPagerAdapter {
        private final FavConfig tabModel;
        String[] types;
        Nav navigation;

		public TabsPagerAdapter(FragmentManager fm, FavConfig tabs, Nav args) {
            // only the current page is resumed
            super(fm, 1);
			tabModel = tabs;
            this.types = args.getObjTypes();
            this.navigation = args;
        }

        @Override
        public int getCount() {
			return tabModel.countMatching(types);
        }

        @Override
		public CharSequence getPageTitle(int position) {
			return tabModel.getTabNameFiltered(position, types);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            final TabConfig.TabItem info = tabModel.getTabFiltered(position, types);
            String type = info.getSqlTable();

            List<String> typeTokens = Arrays.asList(info.getTypes());
            // Style checks come before the SQL table checks: a meeting style or an "m" type token
            // gives a schedule even for an attendee table, and unknown tables fall back to the
            // home fragment.
            if (info.getStyle().equals("meeting") || typeTokens.contains("m")) {
                fragment = new ScheduleFragment(); 	// schedule fragment

            } else if (info.getStyle().equals("note")) {
                fragment = new MainListFragment();	// favorites list (notes)

            }  else if (type.equalsIgnoreCase("event")) {
                fragment = MainTabsFragment2.createEventFragment();				// event list

            }  else if (type.equalsIgnoreCase("venue")) {
                fragment = new StatusListFragment();				// venue list

            }  else if (type.equalsIgnoreCase("event_type")) {
                fragment = new MaxDegreeListFragment();				// event type list

            }  else if (type.equalsIgnoreCase("attendee")) {
                fragment = new AttendeeListFragment2();				// attendee list

            }  else {
                fragment = MainTabsFragment2.createEventFragment();
            }

            // Every page gets the same set of arguments: "type" feeds AttendeeListFragment2's
            // query, and the nav travels as a Uri under "navigation", the form
            // BaseMapFragment2.getNavigationArgs reads back.
            final Bundle arg = new Bundle();
            arg.putStringArray("type", info.getTypes());
            arg.putInt("max_degree", info.getMaxDegree());
            arg.putBoolean("force_login", info.isForceLogin());
            arg.putParcelable("navigation", navigation.toUri());
            arg.putString("empty_view_title", info.getEmptyViewTitle());
            arg.putString("empty_view_subtitle", info.getEmptyViewSubtitle());
            fragment.setArguments(arg);
            return fragment;
        }

		public TabConfig.TabItem getTabInfo(int tab) {
			return tabModel.getTabFiltered(tab, types);
		}
    }
	
}

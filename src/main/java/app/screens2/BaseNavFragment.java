/*
 * Base for list fragments that read their navigation from a Uri stored under "navigation" in the
 * arguments and act as a fragment host. Once the activity is created it configures the list view,
 * then lets subclasses restore state through onLoadState, then calls the abstract setupListView,
 * in that order. Subclasses that return true from isTrackingEnabled are on the event bus only
 * between onResume and onPause.
 */
package app.screens2;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;

import com.selbero.azimov.Controller;

import app.ui.details.FragmentHost;

import app.bus.EventBus;

import app.events.Nav;

import app.model.types.FragmentMode;

import app.util.ViewUtil;

public abstract class BaseNavFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor>, FragmentHost {
	
	
	/**
	 * Builds a new Nav on each call and returns null when there are no arguments or no navigation
	 * Uri, so callers must check.
	 */
	public Nav getNavigation(){
		Bundle args = getArguments();
		if (args != null) {
			Uri data = args.getParcelable("navigation");
			if (data != null) {
				return new Nav(data);
			}
		}
		return null;
	}
	
	protected void configureListView() {
		ViewUtil.configureListView(getActivity(), this.getListView(), true);
	}
	
	@Override
	public Nav getStatusHolder() {
		return getNavigation();
	}

	@Override
	public CharSequence getTitle() {
		Nav nav = getNavigation();
		// Falls back to an empty title when no navigation was passed.
		return nav == null ? "" : nav.getTitle(); 
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		configureListView();
		onLoadState(savedInstanceState);
		setupListView();
	}

	public void onLoadState(Bundle savedInstanceState) {
		
	}

	@Override
	public void onDestroyView() {
		// Detaches the adapter before the base class tears down the list view.
		setListAdapter(null);
		super.onDestroyView();
	}
	
	@Override
	public boolean handleBackPress() {
		return false;
	}

	@Override
	public void applyOptions(FragmentMode options) {
		
	}

	@Override
	public void onPause() {
		super.onPause();
		if (isTrackingEnabled()) {
			EventBus.unregister(this);
		}
	}
	
	protected boolean isTrackingEnabled(){
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isTrackingEnabled()) {
			EventBus.register(this);
		}
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		onViewReady();
	}
	
	/**
	 * Runs from onActivityCreated after configureListView and onLoadState, so the list view is
	 * configured and saved state is restored when it is called.
	 */
	protected abstract void setupListView();
	
	protected void onViewReady() {
	}
	
	/**
	 * Application context, taken from the controller when no activity is attached
	 */
	@Override
	public Context getHostContext() {
		return getActivity() != null ? getActivity().getApplicationContext() : Controller.getInstance().getApplicationContext();
	}

	@Override
	public FragmentMode getOptions() {
		return FragmentMode.INDEPENDENT;
	}

}

package app.multievent.adapter;

import android.app.Activity;

import app.event.EventAccessResult;
import app.event2.SearchResult;
import app.indexer.SectionIndexListener;

import java.util.List;

import mvp.MvpView;

/**
 * View contract for search results; items, empty and error states are driven through it.
 */
public interface SearchResultsView extends MvpView<List<SearchResult>> {

	void showItems(List<SearchResult> results);

	void showEmpty();

	Activity getActivity();

	void showError(EventAccessResult errCode);

	void observeItems(SectionIndexListener<List<SearchResult>> onLoaded);

}

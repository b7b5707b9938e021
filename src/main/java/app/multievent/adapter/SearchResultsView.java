/*
 * What a search results screen offers its presenter: showing or extending result lists, an empty
 * state when nothing came back, failure and error display, and a hook for a callback on the loaded
 * list.
 */
package app.multievent.adapter;

import android.app.Activity;

import app.event.EventAccessResult;
import app.event2.SearchResult;
import app.indexer.SectionIndexListener;

import java.util.List;

import mvp.MvpView;

public interface SearchResultsView extends MvpView<List<SearchResult>> {

	void showResults(List<SearchResult> results);

	void appendResults(List<SearchResult> results);

	void showEmptyIfNoResults();

	Activity getActivity();

	void showFailure(EventAccessResult errCode);

	void showError(Throwable error);

	void setListCallback(SectionIndexListener<List<SearchResult>> onLoaded);

}

/*
 * Drives a search list: onQueryChanged skips a query equal to the last one. search turns text
 * shorter than minQueryLength once trimmed into null, puts it in a bundle and hands it to
 * startLoader. onCreateLoader reads it back for createLoader. The list shows a ConcatAdapter that
 * subclasses fill in setupAdapter.
 */
package app.screens2;

import android.database.Cursor;
import android.os.Bundle;

import androidx.loader.content.Loader;

import res.PluralsRes;
import app.res2.StringRes;

import app.util.SqlCursorLoader;

import concat.ConcatAdapter;

public abstract class SearchableListFragment extends BaseNavFragment  { 

	
	public static class SearchQuery {
		public String text;
		public SearchQuery(String text) {
			this.text = text;
		}
	}
	
	protected String lastQuery = null;
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// args must be non-null here; createLoader receives null when the query was too short.
		return createLoader(id, args.getString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT"));
	}
	
	@Override
	protected void setupListView() {
		ConcatAdapter adapter = new ConcatAdapter();
        setupAdapter(adapter);
	    getListView().setAdapter(adapter);
	    getListView().setFastScrollEnabled(false);
	    setEmptyText(this.getString(StringRes.search_empty_text));
	    setListShown(true);
	}
	
	protected abstract void setupAdapter(ConcatAdapter adapter);

	protected String buildCountTitle(int size, String text) {
		// The plural count, the separator and the text are joined, then upper-cased; for size 3
		// the count string is picked by quantity 3.
		return (getResources().getQuantityString(PluralsRes.result_count,size, size) + getString(StringRes.count_separator) + text).toUpperCase();
	}
	
	@SuppressWarnings("unused")
	protected void onQueryChanged(SearchQuery query) {
		String text = query.text;
		if (!text.equals(lastQuery)) {
			lastQuery = text;
			search(text);
		}
	}
	
	public void search(String text) {
		// ensure trim length meets threshold
		if (text.trim().length() < minQueryLength()){
			text = null;
		} 
		
		Bundle data = new Bundle();
		data.putString("com.selbero.azimov.fragments.Se.LOADER_ARG_TEXT", text);
		startLoader(data);
	}

	abstract protected int minQueryLength();
	abstract protected void startLoader(Bundle args);

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		
	}
	abstract protected SqlCursorLoader createLoader(int id, String text);

}

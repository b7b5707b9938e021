package app.search;

import app.ui.details.FragmentHost;

/**
 * Common interface for search fragments
 */
public interface SearchFragment extends FragmentHost {

  /**
   * Set the search query
   *
   * @param query search query to set
   */
  void setQuery(String query);

  /**
   * Set whether the cached search query is skipped when the list is set up
   *
   * @param autoLoad false to apply the cached search query when the list is set up
   */
  void setAutoLoad(boolean autoLoad);

}

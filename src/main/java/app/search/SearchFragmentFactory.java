package app.search;

import app.events.Nav;

/**
 * Factory for creating a fragment from a Navigation event
 */
public interface SearchFragmentFactory {

  /**
   * Create a fragment from the given navigation event
   *
   * @param nav the nav object to parse
   * @return the new fragment object, or null if this factory can't create a fragment from the
   * event
   */
  SearchFragment createFragment(Nav nav);
}

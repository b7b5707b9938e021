/*
 * Picks the search fragment for the /search_results route from the navigation's search type, and
 * returns null for any other path or unknown type.
 */
package app.search;

import app.events.Nav;
import app.sync.AttendeeApi;

/**
 * Creates the search fragment for the /search_results route based on the search type
 */
public class SearchRouteFactory implements SearchFragmentFactory {

  @Override
  public SearchFragment createFragment(Nav navigation) {
    // check for route
    if (!"/search_results".equals(navigation.getPath())) {
      return null;
    }

    String searchType = navigation.getSearchType();
    switch (searchType) {
      case "a": {
        AttendeeApi attendeeApi = AttendeeApi.getInstance();
        // Attendee search needs a logged-in user with the attendee list enabled; otherwise the
        // break falls through to the null return.
        if (attendeeApi.isLoggedIn() && attendeeApi.isAttendeeListEnabled()) {
          return new AttendeeSearchFragment();
        }
        break;
      }
      case "e": {
        return new EventSearchFragment();
      }
      case "v": {
        return new VenueSearchFragment();
      }
      case "et": {
        return new EventTypeSearchFragment();
      }
    }

    return null;
  }
}

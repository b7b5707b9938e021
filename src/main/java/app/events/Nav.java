package app.events;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.TaskStackBuilder;
import androidx.fragment.app.Fragment;

import app.game.GameActionFragment;
import app.game.GameFragment;
import app.game.GameRulesFragment;
import app.game.LeaderboardFragment;

import com.pritelor.core.fragment.DebugFragment;
import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Loader;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.ModelBootstrap;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.model.Venue;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.beacon.debug.BeaconDebugFragment;

import app.config.AppConfig;

import app.util.LocationUtils;

import app.res2.StringRes;

import app.sync.SyncPrefs;

import app.util.AppLog;
import app.util.AppUtil;
import app.util.ArrayUtils;
import app.util.JsonArrays;
import app.util.ModelHelper;
import app.util.NavigationBundle;

import app.screens2.AboutFragment;
import app.screens2.AttendeeListFragment;
import app.screens2.AttendeeTabsFragment;
import app.screens2.BadgeScannerFragment;
import app.screens2.BarcodeScanFragment;
import app.screens2.BaseLocationFragment;
import app.screens2.BrowserFragment;
import app.screens2.ComposeMessageFragment;
import app.screens2.DirectMessageListFragment;
import app.screens2.DirectMessagesFragment;
import app.screens2.DiscoverFragment;
import app.screens2.EventCategoryFragment;
import app.screens2.MainTabsFragment2;
import app.screens2.FeedbackTabsFragment;
import app.screens2.HostFragment;
import app.screens2.ImageFragment;
import app.screens2.IndexListFragment;
import app.screens2.InterstitialImageFragment;
import app.screens2.MainTabsFragment;
import app.screens2.MapFragment;
import app.screens2.MessageThreadFragment;
import app.screens2.MyProfileFragment;
import app.screens2.NavAdListFragment;
import app.screens2.PagerTabsFragment;
import app.screens2.PollEventsFragment;
import app.screens2.PrivacySettingsFragment;
import app.screens2.RolesListFragment;
import app.screens2.SearchFragment;
import app.screens2.SectionListFragment;
import app.screens2.SerialCategoryFragment;
import app.screens2.SessionListFragment;
import app.screens2.SocialMessagePostFragment;
import app.screens2.AttendeeListFragment3;
import app.screens2.StartupFragment;
import app.screens2.TabHostFragment;
import app.screens2.VenueCategoryFragment;
import app.screens2.VideoFragment;
import app.screens2.VideoFragment2;
import app.screens2.ImageFragment2;

import app.search.EventSearchFragment;
import app.search.SearchRouteHandler;

import app.inrange.AroundMeFragment;

import tags.TagsFragment;

import app.qrcode.BarcodeViewerFragment;

import createaccount.CreateAccountFragment;

import search.TabFragmentFactory;

import app.sync.LoginFragment;

import logout.LogoutDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class used to provide data for navigation through the app's screens
 * 
 */
public final class Nav implements Serializable {

  private static final String TAG = "com.selbero.azimov.Nav";

  private static HashMap<String, Nav> routesByPath = new HashMap<String, Nav>();
  private static HashMap<String, Nav> routesByClass = new HashMap<String, Nav>();
  private static HashMap<String, String> pathAliases = new HashMap<String, String>();
  private static HashMap<String, String> paramAliases = new HashMap<String, String>();
  private static String scheme = "";
  private String path;
  private String host = "";
  private HashMap<String, String> params = new HashMap<String, String>();
  private Boolean isActivityCache = null;
  private boolean custom, external;
  private String fragmentClassName;
  private FragmentFactory fragmentFactory;

  /**
   * Registration templates are created here without screen cache or tab handling. Copies made from
   * them by forPath and forClassName also skip those steps.
   */
  private Nav(String route, String fragmentClass, HashMap<String, String> params, FragmentFactory fragmentFactory, boolean external) {
    path = resolveAlias(route);
    fragmentClassName = fragmentClass;
    this.fragmentFactory = fragmentFactory;
    if (params != null)
      this.params = params;
    this.external = external;
  }

  /**
   * Copying leaves host, custom and the isActivity cache at their defaults.
   */
  private Nav(Nav nav) {
    copyFrom(nav);
  }

  /**
   * Sets an integer value in the query
   * 
   * @param key
   * @param value
   */
  private void setIntParam(String key, int value) {
    params.put(key, Integer.toString(value));
  }

  /**
   * Sets a boolean value in the query
   * 
   * @param key
   * @param value
   */
  private void setBoolParam(String key, boolean value) {
    params.put(key, String.valueOf(value));
  }

  /**
   * Set boolean flag in the query(or default off). Can use this for when a true value is just the existence of the
   * key(Ex: ?foo&bar&it=1
   * 
   * @param key
   * @param value
   */
  private void setFlag(String key, boolean value) {

    if (value) {
      params.put(key, "1");
    } else {
      params.remove(key);
    }
  }

  /**
   * Sets a string value in the query
   * 
   * @param key
   * @param value
   */
  private void setParam(String key, String value) {

    if (TextUtils.isEmpty(value)) {
      params.remove(key);
    } else {
      params.put(key, value);
    }
  }

  /**
   * Sets a comma separated array value in the query
   * 
   * @param key
   * @param value
   */
  private void setArrayParam(String key, String[] value) {

    if (value == null || value.length == 0) {
      params.remove(key);
    } else {
      params.put(key, TextUtils.join(",", value));
    }
  }

  /**
   * Checks if a Nav object was translated to a /tabs screen via a handler.
   */
  private void applyTabRules() {

    // /search never becomes /tabs. Instead, cached tabs go into search_tabs, and only when the
    // legacy search setting is off and no search_tabs were given.
    if ("/search".equals(path)) {

      // if there are no tabs nor are regular search
      // add the /search tabs
      if (!AppConfig.isSearchLegacyEnabled()) {

        if (!hasSearchTabs()) {
          setSearchTabs(ScreenCache.getInstance().getTabs(this));
        }
      }

      return;
    }

    // do we have tabs? if not take them from the screen cache
    if (!hasTabs()) {
      setTabs(ScreenCache.getInstance().getTabs(this));
    }

    // if we ended up with tabs then route to /tabs
    if (hasTabs()) {
      path = "/tabs";
      Nav tabNav = routesByPath.get("/tabs");
      if (tabNav != null) {
        this.fragmentClassName = tabNav.fragmentClassName;
        this.fragmentFactory = tabNav.fragmentFactory;
      }
    }
  }

  /**
   * Returns the application's URL scheme
   * 
   * @return
   */
  public static String getScheme() {
    return scheme;
  }

  /**
   * Returns a Nav object for a fragment class or null if there's no path recognized for this class
   * 
   * @param cls
   * @return
   */
  public static Nav forClass(Class<?> cls) {
    return forClassName(cls.getName());
  }

  /**
   * Checks for an old sharing format and creates a Nav from it if possible. Returns true if this was done.
   * 
   * @param pathParts
   * @param uri
   * @return
   */
  private boolean parseOldPinFormat(String[] pathParts, Uri uri) {

    String coordinateString = null;

    // This covers either ".../pin/.../lat_lng_msg", where the last segment is used, or a link
    // whose whole payload is in the host.
    if (pathParts.length > 1 && "pin".equals(pathParts[0]))
      coordinateString = pathParts[pathParts.length - 1];
    else if (pathParts.length == 1 && pathParts[0].length() == 0)
      coordinateString = uri.getHost();

    if (coordinateString != null) {

      // The legacy pin text is "lat_lng_message". At least three pieces are needed, so a bare
      // "lat_lng" is not treated as a pin.
      String[] coords = coordinateString.split("_");

      if (coords.length > 2) {

        try {
          double lat = Double.parseDouble(coords[0]);
          double lng = Double.parseDouble(coords[1]);
          // The path changes only after both coordinates parse. On a NumberFormatException, it
          // returns false and the caller parses the link normally.
          path = "/share_pin";
          Nav navHandler = routesByPath.get(path);
          if (navHandler != null) {
            fragmentClassName = navHandler.fragmentClassName;
          }

          setFullscreen(true);
          setLocation(LocationUtils.toLocation(lat, lng));

          // This check is always true here, because coords.length > 2 was already required above.
          if (coords.length > 2) {
            try {
              setMessage(URLDecoder.decode(coords[2], "utf-8"));
            } catch (UnsupportedEncodingException e) {
              AppLog.debugWithError(TAG, "parseOldPinSharingFormat", e);
            }
          }

          return true;

        } catch (NumberFormatException e) {
        }
      }
    }
    return false;
  }

  /**
   * Returns a new Nav object for the specified fragment class name or null if the class name is not associated with a
   * nav object
   * 
   * @param className
   * @return
   */
  public static Nav forClassName(String className) {

    AppLog.verbose(TAG, "Getting Nav for " + className);

    Nav nav = routesByClass.get(className);

    if (nav == null) {
      AppLog.debug(TAG, "ClassName " + className + " is not recognized as a valid Nav class");
      return null;
    }

    return new Nav(nav);
  }

  /**
   * Registers a new Nav object for the specified path and fragment class. FragmentClass can be null.
   * 
   * @param path
   * @param fragmentClass
   */
  public static void addRoute(String path, String fragmentClass) {
    registerRoute(path, fragmentClass, null);
  }

  /**
   * Creates a Nav object for the given path or null if the path is not recognized
   * 
   * @param path
   * @return
   */
  public static Nav forPath(String path) {

    Nav nav = routesByPath.get(path);

    if (nav == null) {
      return null;
    }

    return new Nav(nav);
  }

  /**
   * Registers a new Nav object with the name and fragment class. Alternatively a factory may be specified.
   * 
   * @param path
   * @param fragmentClass
   * @param factory
   */
  private static void registerRoute(String path, String fragmentClass, FragmentFactory factory) {

    // The path is alias-resolved, so registering an alias name stores the route under its target.
    // A later route on the same path or class replaces the earlier one.
    Nav nav = new Nav(path, fragmentClass, null, factory, false);

    routesByPath.put(nav.getPath(), nav);

    if (fragmentClass != null) {
      routesByClass.put(fragmentClass, nav);
    }
  }

  /**
   * Copies members of another Nav object
   * 
   * @param nav
   */
  private void copyFrom(Nav nav) {
    path = nav.path;
    fragmentClassName = nav.fragmentClassName;
    // The params map is copied, so later changes on the copy do not reach the registered template.
    params = new HashMap<String, String>(nav.params);
    fragmentFactory = nav.fragmentFactory;
    external = nav.external;
  }

  /**
   * Creates an alias for the specified path
   * 
   * @param alias
   * @param target
   */
  public static void addAlias(String alias, String target) {
    pathAliases.put(alias, target);
  }

  /**
   * This is called for each query param during uri parsing, so the order of params in the uri
   * decides what the redirect captures.
   */
  private String processParamValue(String key, String value) {

    // resolve a top filter value into an integer.
    if ("{:user.top_filter:}".equals(value)) {
      int topFilter = SyncPrefs.getPref("top_filter", -1);
      value = "" + topFilter;
    }

    // if this is the foreground image param we also need to change the target path to an image or a video
    // variation depending on the file type(video or image ext) and use the original route as the redirect.
    if ("interstitial_fg_url".equals(key) && !"/interstitial_image".equals(path) && !"/interstitial_video".equals(path)) {

      Nav redirect = new Nav(this);

      String bgVal = null;

      // Non-http values are theme resource keys. Their resolved value is also checked for a video
      // extension.
      if (!AppUtil.isHttpLink(value)) {
        bgVal = ThemeResources.getString2(value);
      }

      setInterstitialFgUrl(value);
      setRedirect(redirect.getRedirectUri());

      // Only an ".mp4" ending, in either case, picks the video route. Every other value goes to
      // the image route.
      if (value.toLowerCase().endsWith(".mp4") || (bgVal != null && bgVal.toLowerCase().endsWith(".mp4"))) {
        path = new Nav("/interstitial_video").getPath();
      } else {
        path = new Nav("/interstitial_image").getPath();
      }
      Nav target = routesByPath.get(path);
      if (target != null) {
        fragmentClassName = target.fragmentClassName;
        fragmentFactory = target.fragmentFactory;
      }
      setHideActionbar(true);
    }

    return value;
  }

  /**
   * Applies any parameters from the screen cache
   */
  private void mergeHandlerParams() {

    Map<String, String> params = ScreenCache.getInstance().getParams(this);

    if (params != null) {
      this.params.putAll(params);
    }
  }

  /**
   * Registers a route
   * 
   * @param path1
   * @param path2
   */
  public static void addRouteAlias(String path1, String path2) {
    // The second argument is stored as a fragment class name, not as a path target.
    registerRoute(path1, path2, null);
  }

  /**
   * Resolves a string to a long or -1 if it's empty or non numeric
   * 
   * @param s
   * @return
   */
  private long parseLongParam(String s) {

    if (!TextUtils.isEmpty(s)) {
      try {
        return Long.parseLong(s);
      } catch (NumberFormatException e) {
        AppLog.debugWithError(TAG, "invalid param to long", e);
      }
    }

    return -1;
  }

  /**
   * Resolves a Nav alias into the original path.
   * 
   * @param path
   * @return
   */
  private static String resolveAlias(String path) {

    String alias = path == null ? null : pathAliases.get(path);

    if (alias != null)
      return alias;

    return path;
  }

  /**
   * Returns a Data Object model for this Nav object or null if none could be found
   * 
   * @param serial
   * @return
   */
  private DataObject resolveModel(long serial) {

    // Only the first object type is used for the fallback.
    String objType = null;
    String[] objTypes = getObjTypes();

    if (objTypes != null && objTypes.length != 0) {
      objType = objTypes[0];
    }

    // The path-based lookup comes first. The type-based factories run only when it returns null
    // and an object type is set.
    DataObject model = DataObject.createByPath(path, serial);

    if (model == null && !TextUtils.isEmpty(objType)) {

      model = ModelHelper.createModel(objType, serial);

      if (model == null) {
        model = DataObject.createByAbbrev(objType, serial);
      }
    }

    return model;
  }

  /**
   * Returns the class name of the fragment for the given path or null if it can't be resolved
   * 
   * @param path
   * @return
   */
  public static String getFragmentClassForPath(String path) {

    Nav nav = routesByPath.get(path);

    return nav == null ? null : nav.fragmentClassName;
  }

  /**
   * Returns true if the named parameter is set to one or false otherwise.
   * 
   * @param paramName
   * @return
   */
  private boolean isFlagSet(String paramName) {
    return hasFlag(paramName);
  }

  /**
   * Resolves a nav object path to a fragment factory
   * 
   * @param path
   * @return the factory for the given path or null if there's none
   */
  private static FragmentFactory getFragmentFactory(String path) {

    Nav nav = routesByPath.get(path);

    return nav == null ? null : nav.fragmentFactory;
  }

  /**
   * Resolves a Nav param alias.
   * 
   * @param paramName
   * @return
   */
  private static String resolveParamAlias(String paramName) {

    // remove the android_ prefix
    String name = paramName == null ? null : paramName.replace("android_", "");

    String alias = name == null ? null : paramAliases.get(name);

    return alias != null ? alias : name;
  }

  /**
   * Splits a comma separated param into a string array.
   * 
   * @param paramName
   * @return
   */
  private String[] getParamArray(String paramName) {

    String s = params.get(paramName);

    if (s == null || s.length() == 0)
      return null;

    return s.split(",");
  }

  /**
   * Fetches a Uri for the named param if possible.
   * 
   * @param paramName
   * @return
   */
  private Uri getParamUri(String paramName) {
    // A missing param gives Uri.parse(""), not null.
    return Uri.parse(getParam(paramName));
  }

  /**
   * Returns a string containing the value of the category parameter or null if it's not set.
   * 
   * @return
   */
  public String getCategory() {

    return params.get("category");
  }

  /**
   * Returns a string containing the session id value
   * 
   * @return
   */
  public String getSessionId() {
    return getParam("session_id");
  }

  /**
   * Sets a flag for the force_login parameter
   * 
   * @param value
   */
  public void setForceLogin(boolean value) {
    setBoolParam("force_login", value);
  }

  /**
   * Returns the class name of the fragment for this Nav object or null if there isn't one
   * 
   * @return
   */
  public String getFragmentClass() {
    return fragmentClassName;
  }

  /**
   * Returns true if the skip cleanup flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isSkipCleanup() {
    return isFlagSet("skip_cleanup");
  }

  /**
   * Sets the fullscreen flag
   * 
   * @param value
   */
  public void setFullscreen(boolean value) {
    setFlag("fullscreen", value);
  }

  /**
   * Returns a list of detail display types. May be populated for routes with multiple display types
   * 
   * @return
   */
  public List<String> getDetailDisplayTypes() {

    String delim = ",";
    String[] empty = new String[0];
    String s = getParam("detail_display_types");

    // A missing param gives an empty list. The list from Arrays.asList has a fixed size.
    return Arrays.asList(TextUtils.isEmpty(s) ? empty : s.split(delim));
  }

  /**
   * Returns a string containing the source(screen) specified in this route or an empty string if none was specified.
   * 
   * @return
   */
  public String getSource() {
    return getParam("source");
  }

  /**
   * Sets a flag that can be used to hide the action bar
   * 
   * @param value
   */
  public void setHideActionbar(boolean value) {
    setBoolParam("hide_actionbar", value);
  }

  /**
   * Returns the email body or null if it's not set.
   * 
   * @return
   */
  public String getEmailBody() {
    return params.get("email_body");
  }

  /**
   * Returns true if the start search parameter is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isStartSearch() {
    return hasFlag("start_search");
  }

  /**
   * Sets the html param
   * 
   * @param html
   */
  public void setHtml(String html) {
    setParam("html", html);
  }

  /**
   * Returns an email address to send an email to or null if it's not set.
   * 
   * @return
   */
  public String getEmailRecipient() {
    return params.get("email_recipient");
  }

  /**
   * Returns the tab param or null if it's not set.
   * 
   * @return
   */
  public String getTab() {
    return params.get("tab");
  }

  /**
   * Sets the image url param
   * 
   * @param imageUrl
   */
  public void setImageUrl(String imageUrl) {
    setParam("image_url", imageUrl);
  }

  /**
   * Returns title to use for the email subject or null if it's not set.
   * 
   * @return
   */
  public String getEmailSubject() {
    return params.get("email_subject");
  }

  /**
   * Returns a string containing the target url or an empty string if it's not set.
   * 
   * @return
   */
  public String getTargetUrl() {
    return getParam("target_url");
  }

  /**
   * Sets the foreground image url for the slide
   * 
   * @param imageUrl
   */
  public void setInterstitialFgUrl(String imageUrl) {
    setParam("interstitial_fg_url", imageUrl);
  }

  /**
   * Returns a string containing the fallback url or an empty string if it's not set.
   * 
   * @return
   */
  public String getFallbackUrl() {
    return getParam("fallback_url");
  }

  /**
   * Returns a string containing the title param or the cached title if there is one
   * 
   * @return
   */
  public String getTitle() {
    String title = getParam("title");
    return TextUtils.isEmpty(title) ? ScreenCache.getInstance().getTitle(this) : title;
  }

  /**
   * Sets the reference location
   * 
   * @param location
   */
  public void setLocation(Location location) {
    if (location == null) {
      params.remove("lat");
      params.remove("lng");
    } else {
      params.put("lat", Double.toString(location.getLatitude()));
      params.put("lng", Double.toString(location.getLongitude()));
    }
  }

  public String getSomeFilters() {
    return getParam("some_filters");
  }

  /**
   * The token-params authentication token
   * 
   * @return
   */
  public String getToken() {
    return getParam("token");
  }

  /**
   * The id of the menu to display
   * 
   * @param menuId
   */
  public void setMenuId(int menuId) {
    setIntParam("menu_id", menuId);
  }

  /**
   * Returns true if the force landscape flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isForceLandscape() {
    return hasFlag("force_landscape");
  }

  /**
   * Returns an int containing the value of the top_filter parameter or -1 if it's not set to a valid value.
   * 
   * @return
   */
  public int getTopFilter() {
    return getIntParam("top_filter");
  }

  /**
   * The menu text to display
   * 
   * @param menuText
   */
  public void setMenuText(String menuText) {
    setParam("menu_text", menuText);
  }

  public String getGroupId() {
    return params.get("group_id");
  }

  /**
   * Returns the value of the ua_tags parameter.
   * 
   * @return
   */
  public String getUaTags() {
    return getParam("ua_tags");
  }

  /**
   * Sets the message param
   * 
   * @param message
   */
  public void setMessage(String message) {
    setParam("message", message);
  }

  /**
   * Returns an int containing the value of the height parameter or -1 if it's not set to a valid value.
   * 
   * @return
   */
  public int getHeight() {
    return getIntParam("height");
  }

  /**
   * Convenience method to cast the resolved model as a Venue or null if it is not or we could not resolve a model.
   * 
   * @return
   */
  public Venue getDetailModel() {

    DataObject model = getModel();

    return model instanceof Venue ? (Venue) model : null;
  }

  /**
   * Sets a csv array of object types for the obj_types parameter
   * 
   * @param objTypes
   */
  public void setObjTypes(String[] objTypes) {
    setArrayParam("obj_types", objTypes);
  }

  /**
   * Returns true if the hide actionbar flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isHideActionbar() {
    return hasFlag("hide_actionbar");
  }

  /**
   * Returns an int containing the value of the width parameter or -1 if it's not set to a valid value.
   * 
   * @return
   */
  public int getWidth() {
    return getIntParam("width");
  }

  /**
   * Marks a url to open in the default browser
   * 
   * @param open
   */
  public void setOpenExternally(boolean open) {
    setFlag("open_externally", open);
  }

  /**
   * Returns true if the hide cell image flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isHideCellImage() {
    return hasFlag("hide_cell_image");
  }

  /**
   * Returns the wildcard serial.
   * 
   * @return
   */
  public String getWildcardSerial() {
    return params.get("wildcard_serial");
  }

  /**
   * Sets the original serial param when the target is a resolved model.
   * 
   * @param serial
   */
  public void setOriginalSerial(String serial) {
    setParam("original_serial", serial);
  }

  /**
   * Returns a string containing the value of the html parameter
   * 
   * @return
   */
  public String getHtml() {
    return params.get("html");
  }

  /**
   * Returns true if the route contains a search_tabs param
   * 
   * @return
   */
  public boolean hasSearchTabs() {
    return params.containsKey("search_tabs");
  }

  /**
   * Sets the parent ref
   * 
   * @param parentRef
   */
  public void setParentRef(String parentRef) {
    setParam("parent_ref", parentRef);
  }

  /**
   * Returns the value of the page query param
   * 
   * @return
   */
  public long getPage() {
    return parseLongParam(params.get("page"));
  }

  /**
   * Returns true if the route contains tabs
   * 
   * @return
   */
  public boolean hasTabs() {
    return params.containsKey("tabs");
  }

  /**
   * Sets the pid param to a value.
   * 
   * @param pid
   */
  public void setPid(String pid) {
    if (pid == null || pid.length() == 0) {
      params.remove("pid");
    } else {
      params.put("pid", pid);
    }
  }

  /**
   * Returns a string containing the value
   * 
   * @return
   */
  public String getImageUrl() {
    return getParam("image_url");
  }

  /**
   * Returns the serial as an int or throws a parse exception if the serial is invalid
   * 
   * @return
   */
  public int getSerialInt() {
    // This throws NumberFormatException when the serial is missing or not an int.
    return Integer.parseInt(getSerial());
  }

  /**
   * Returns true if the class associated with this path is an Activity.
   * 
   * @return
   */
  public boolean isActivity() {

    // The result is computed once per instance by constructing the target class. That may run its
    // constructor, and for an Activity it happens outside the framework.
    if (isActivityCache == null) {

      Class<?> cls = AppUtil.loadClass(getFragmentClass());

      Object instance = null;

      if (cls != null) {
        try {
          instance = cls.newInstance();
        } catch (InstantiationException e) {
          AppLog.verbose(TAG, "InstantiationException: " + e.getMessage());
        } catch (IllegalAccessException e) {
          AppLog.verbose(TAG, "IllegalAccessException: " + e.getMessage());
        }
      }

      isActivityCache = instance instanceof Activity;
    }

    return isActivityCache;
  }

  /**
   * The background to use for the slide.
   * 
   * @return
   */
  public String getInterstitialBgUrl() {
    return getParam("interstitial_bg_url");
  }

  /**
   * Returns true if the audio cancel flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isAudioCancel() {
    return isFlagSet("audio_cancel");
  }

  /**
   * Returns the number of ms to show the slide for before moving on or -1 if it's not set to a valid value.
   * 
   * @return
   */
  public int getInterstitialDuration() {
    return getIntParam("interstitial_duration");
  }

  /**
   * Returns true if the current event flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isCurrentEvent() {
    return hasFlag("current_event");
  }

  /**
   * Returns a string containing the value or an empty string if it's not set.
   * 
   * @return
   */
  public String getInterstitialFgUrl() {
    return getParam("interstitial_fg_url");
  }

  /**
   * Returns true if the editing flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isEditing() {
    return isFlagSet("editing");
  }

  /**
   * Sets a search_tabs param on the route when the target path name is /search but the query contains tabs.
   * 
   * @param searchTabs
   */
  public void setSearchTabs(JSONArray searchTabs) {
    // Null or empty arrays are ignored, so an existing search_tabs value is left in place instead
    // of being cleared.
    if (!JsonArrays.isEmpty(searchTabs)) {
      setParam("search_tabs", searchTabs.toString());
    }
  }

  /**
   * The foreground to display in the slide. May be an image or a video.
   * 
   * @return
   */
  public String getInterstitialForegroundUrl() {
    return getParam("interstitial_fg_url");
  }

  /**
   * Returns true if the force login flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isForceLogin() {
    return hasFlag("force_login");
  }

  /**
   * Returns true if the internet required flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isInternetRequired() {
    return hasFlag("internet_required");
  }

  /**
   * Returns a string containing the value
   * 
   * @return
   */
  public String getLevel() {
    return getParam("level");
  }

  /**
   * Returns true if this path is login and we have both a token and refresh param.
   * 
   * @return
   */
  public boolean needsLoginRefresh() {
    String token = getToken();
    String refresh = getRefresh();
    return "/login".equals(getPath()) && !TextUtils.isEmpty(token) && !TextUtils.isEmpty(refresh);
  }

  /**
   * Sets a tabs param as a JSONArray on this route.
   * 
   * @param tabs
   */
  public void setTabs(JSONArray tabs) {
    // Null or empty arrays are ignored, so setTabs cannot clear tabs.
    if (!JsonArrays.isEmpty(tabs)) {
      setParam("tabs", tabs.toString());
    }
  }

  /**
   * Returns a Location object for this Nav object or null if any the lat or lng parameters can't be parsed
   * 
   * @return
   */
  public Location getLocation() {

    String lat = params.get("lat");
    String lng = params.get("lng");

    if (lat == null || lng == null) {
      return null;
    }
    try {
      return LocationUtils.toLocation(Double.valueOf(lat), Double.valueOf(lng));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /**
   * Returns an int containing the value of the menu_id parameter or -1 if it's not set to a valid value.
   * 
   * @return
   */
  public int getMenuId() {
    return getIntParam("menu_id");
  }

  /**
   * Returns true if the show child events flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isShowChildEvents() {
    return isFlagSet("show_child_events");
  }

  /**
   * Sets the redirect path for this Nav
   * 
   * @param redirect
   */
  public void setRedirect(URI redirect) {
    // This throws on a null redirect.
    setParam("redirect", redirect.toString());
  }

  /**
   * Returns a string containing the value of the menu_text parameter or an empty string if it's not set.
   * 
   * @return
   */
  public String getMenuTextValue() {
    return getParam("menu_text");
  }

  /**
   * Returns true if the interstitial hide skip button flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isInterstitialHideSkipButton() {
    return hasFlag("interstitial_hide_skip_button");
  }

  /**
   * Sets the search query param
   * 
   * @param query
   */
  public void setSearchQuery(String query) {
    setParam("search_query", query);
  }

  /**
   * Returns a string containing the message value or null if it's not set.
   * 
   * @return
   */
  public String getMessageValue() {
    return params.get("message");
  }

  /**
   * Returns true if this Nav object contains a fragment class name
   * 
   * @return
   */
  public boolean hasFragmentClass() {
    return !TextUtils.isEmpty(fragmentClassName);
  }

  /**
   * Sets the id of the item to display
   * 
   * @param serial
   */
  public void setSerial(String serial) {
    setParam("serial", serial);
  }

  /**
   * Adds parameters from a json object, resolves aliases
   * 
   * @param object
   */
  public void addParams(JSONObject object) {
    mergeParams(object, false);
  }

  /**
   * Returns the serial of the page that contains the route to the action button.
   * 
   * @return
   */
  public int getNavigationPageRef() {
    return getIntParam("navigation_page_ref");
  }

  /**
   * Sets the session id parameter
   * 
   * @param id
   */
  public void setSessionId(String id) {
    setParam("session_id", id);
  }

  /**
   * Adds the params from a specified Bundle, resolves any aliases.
   * 
   * @param bundle
   */
  public void addBundleParams(Bundle bundle) {
    for (String key : bundle.keySet()) {

      // check if this is an alias
      String name = resolveParamAlias(key);

      Object value = bundle.get(key);

      if (value != null) {
        // Bundle values are stored by toString. Null values are skipped, and an existing param is
        // overwritten.
        params.put(name, value.toString());
      }
    }
  }

  /**
   * Adds the params from a specified JSONObject, resolves any aliases.
   * 
   * @param object
   * @param leaveExisting
   */
  public void mergeParams(JSONObject object, boolean leaveExisting) {
    Iterator<String> i = object.keys();
    while (i.hasNext()) {
      try {
        String key = i.next();

        // This check uses the raw key, but the value is stored under the aliased key. With
        // leaveExisting, an aliased key can still overwrite an existing value.
        if (leaveExisting && params.get(key) != null) {
          continue;
        }

        String pavVal = object.getString(key);

        // check if this is an alias
        String val = resolveParamAlias(key);

        params.put(val, pavVal);
      } catch (JSONException e) {
        AppLog.verbose(TAG, e.getMessage());
      }
    }
  }

  /**
   * Counts how many params match between the nav and the specified json object of params
   * 
   * @param jObject
   * @return
   */
  public int countMatchingParams(JSONObject jObject) {

    Iterator<String> i = jObject.keys();
    int count = 0;

    while (i.hasNext()) {
      try {
        String key = i.next();
        String matchVal = jObject.getString(key);
        String val = params.get(key);

        // A key missing from this Nav never counts, even when the match value is "*".
        if(matchVal == null || val == null) continue;

        // "*" matches whenever the key is present. Otherwise, the match uses comma lists: for
        // example, "a" against "a,b" counts if ArrayUtils.isSubset holds for those lists.
        if ("*".equals(matchVal) || ArrayUtils.isSubset(matchVal.split(","), val.split(","))) {
            count++;
        }

      } catch (JSONException e) {
        AppLog.verbose(TAG, e.getMessage());
      }
    }

    return count;
  }

  /**
   * Returns a DataModel object for this route or null if one can't be found.
   * 
   * @return
   */
  public DataObject getModel() {

    // The wildcard serial is tried first. If it fails to parse or has no model, original_serial is
    // looked up under this path. If both fail, resolution falls back to the serial, category and
    // original_serial params below.
    String wildcard = getWildcardSerial();

    if (wildcard != null) {

      DataObject model = null;

      try {

        // see if can resolve the wildcard serial
        model = resolveModel(Long.parseLong(wildcard));

      } catch (NumberFormatException e) {
      }

      // if we did not get one...
      if (model == null) {

        // see if we can locate an original serial we can use instead
        String originalSerial = getOriginalSerial();

        if (!TextUtils.isEmpty(originalSerial)) {

          // use the path for this route to find the matching serial for the
          // original string on this route.
          long serial = DataObject.findSerialByPath(path, originalSerial);

          model = resolveModel(serial);

        }
      }

      if (model != null) {
        return model;
      }
    }

    String serial = getSerial();
    long l_serial = -1;

    // Fallback order: serial param, then category, then original_serial looked up by path. If all
    // are empty, null is returned.
    if (TextUtils.isEmpty(serial)) {
      serial = getCategory();

      if (TextUtils.isEmpty(serial)) {

        String originalSerial = getOriginalSerial();

        if (TextUtils.isEmpty(originalSerial)) {
          return null;
        }

        l_serial = DataObject.findSerialByPath(path, originalSerial);
      }
    }

    // incase we could not resolve the serial just try to parse it.
    if (l_serial == -1) {
      try {
        l_serial = Long.parseLong(serial);
      } catch (NumberFormatException e) {
        AppLog.debugWithError(TAG, "invalid serial " + serial, e);
      }
    }

    DataObject obj = resolveModel(l_serial);

    // With current_event set, a Venue is replaced by its running Event, if any. A negative serial
    // keeps the Venue.
    if (obj instanceof Venue && isCurrentEvent()) {
      // get the current event serial
      long serialCurrentEvent = ((Venue) obj).getCurrentEventSerial();
      if (serialCurrentEvent > -1) {
        obj = new Event(serialCurrentEvent);
      }
    }

    return obj;
  }

  /**
   * Set skip cleanup flag
   * 
   * @param skip
   */
  public void setSkipCleanupFlag(Boolean skip) {
    setFlag("skip_cleanup", skip);
  }

  /**
   * Returns true if the open externally flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isOpenExternally() {
    return hasFlag("open_externally");
  }

  /**
   * Returns an array containing the value of the obj_types parameter or null if it's not set.
   * 
   * @return
   */
  public String[] getObjTypes() {
    return getParamArray("obj_types");
  }

  /**
   * A tab to display.
   * 
   * @param tab
   */
  public void setTab(String tab) {
    setParam("tab", tab);
  }

  /**
   * The serial that was originally passed in when the target path is a resolved model.
   * 
   * @return
   */
  public String getOriginalSerial() {
    return params.get("original_serial");
  }

  /**
   * Sets a parameter for the URL to be loaded in the html route
   * 
   * @param targetUrl
   */
  public void setTargetUrl(String targetUrl) {
    setParam("target_url", targetUrl);
  }

  /**
   * Returns the parent ref or zero if not set.
   * 
   * @return
   */
  public String getParentRef() {
    String value = params.get("parent_ref");
    // A missing or empty parent_ref is reported as "0", not null.
    return TextUtils.isEmpty(value) ? "0" : value;
  }

  /**
   * The title of the fragment
   * 
   * @param title
   */
  public void setTitle(String title) {
    setParam("title", title);
  }

  @Override
  public boolean equals(Object o) {

    if (this == o)
      return true;
    if (o == null)
      return false;
    if (Nav.class != o.getClass())
      return false;

    Nav nav = (Nav) o;

    // Equality ignores the fragment class, the factory, host, custom and external. Two Navs with
    // the same path and params compare equal even if they were routed differently.
    return (path != null ? path.equals(nav.path) : nav.path == null) && (params != null ? params.equals(nav.params) : nav.params == null);

  }

  /**
   * Returns the path name for this object(Ex: /sessions)
   * 
   * @return
   */
  public String getPath() {
    return path;
  }

  /**
   * Sets a wildcard serial to help resolve the serial at runtime.
   * 
   * @param wildcardSerial
   */
  public void setWildcardSerial(String wildcardSerial) {
    setParam("wildcard_serial", wildcardSerial);
  }

  /**
   * Returns the post data param or an empty string if there is none
   * 
   * @return
   */
  public String getPostData() {
    return getParam("post_data");
  }

  /**
   * Returns true if the flag exists or false otherwise.
   * 
   * @param paramName
   * @return
   */
  public boolean hasFlag(String paramName) {
    return getFlag(paramName, false);
  }

  /**
   * Hashcode for this object, based on its path and params
   */
  @Override
  public int hashCode() {
    // This is kept consistent with equals by using only path and params.
    int result = path != null ? path.hashCode() : 0;
    result = 31 * result + (params != null ? params.hashCode() : 0);
    return result;
  }

  /**
   * Returns true if the user wants to disable screen tracking for this path
   * 
   * @return
   */
  public boolean isDontTrackScreen() {
    return hasFlag("dont_track_screen");
  }

  /**
   * Returns true if the named param is "1" or "true", the default if it's not set.
   * 
   * @param paramName
   * @param def
   * @return
   */
  public boolean getFlag(String paramName, boolean def) {

    String val = params.get(paramName);

    if (TextUtils.isEmpty(val)) {
      return def;
    }

    // Only "1" or a case-insensitive "true" count as set. An empty or missing value gives the
    // default.
    return "1".equals(val) || Boolean.parseBoolean(val);
  }

  /**
   * Returns an array containing the value of the sub_type parameter or null if it's not set.
   * 
   * @return
   */
  public String[] getSubTypes() {
    return getParamArray("sub_type");
  }

  /**
   * Returns the bundle_filename param or null if it's not set.
   * 
   * @return
   */
  public String getBundleFilename() {
    return params.get("bundle_filename");
  }

  /**
   * Creates a PendingIntent for this nav
   * 
   * @param notificationId
   * @return
   */
  public PendingIntent createPendingIntent(int notificationId) {

    // This round-trips through a scheme-less url, so the copy is rebuilt from the string form and
    // not shared with this object. Clearing alert_message stops the notification tap from raising
    // the same alert again.
    Nav nav = new Nav(Uri.parse(urlString(false)));
    nav.setAlertMessage(null);

    Context context = Controller.getAppContext();
    Intent resultIntent = new Intent(context, Loader.getMainActivityClass());
    resultIntent.putExtra("navigation", nav.toUri());
    resultIntent.putExtra("com.selbero.azimov.constants.NOTIFICATION_ID", notificationId);

    // Create the TaskStackBuilder and add the intent, which inflates the back
    // stack
    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
    // DualPanelActivity's declared parents are placed under the main activity intent, so Back from
    // the opened screen goes through that stack.
    stackBuilder.addParentStack(DualPanelActivity.class);
    stackBuilder.addNextIntent(resultIntent);

    // Get the PendingIntent containing the entire back stack
    return stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
  }

  /**
   * Returns a new instance of the fragment associated with this page or null if the fragment class cannot be
   * instantiated.
   * 
   * @return
   */
  public Fragment createFragment() {

    // A registered factory wins. The reflective path runs only when there is no factory or the
    // factory returns null.
    Fragment fragment = fragmentFactory == null ? null : fragmentFactory.create(this);

    // if we do not have a frag, try to grab it based on the class name.
    if (fragment == null) {

      // create an instance of the fragment
      Class<?> cls = AppUtil.loadClass(fragmentClassName);

      if (cls != null) {

        try {

          Object object = cls.newInstance();

          // Classes that are not Fragments, such as Activities or unloadable names, give null.
          // Only reflectively built fragments get this Nav as arguments. Factory-built ones are
          // left to the factory.
          if (object instanceof Fragment) {

            fragment = (Fragment) object;

            // set the nav object as the arguments
            Bundle bundle = new Bundle();

            NavigationBundle.putNavigation(this, bundle);
            fragment.setArguments(bundle);
          }

        } catch (IllegalAccessException e) {
          AppLog.verbose(TAG, "IllegalAccessException: " + e.getMessage());
        } catch (InstantiationException e) {
          AppLog.verbose(TAG, "InstantiationException: " + e.getMessage());
        }
      }
    }

    return fragment;
  }

  /**
   * Creates a URI object for this nav, includes the protocol
   * 
   * @return
   */
  public URI getRedirectUri() {
    return URI.create(urlString(true));
  }

  /**
   * Returns the action name for an action button.
   * 
   * @return
   */
  public String getAction() {
    return params.get("action");
  }

  /**
   * Returns an int containing the value of the specified number parameter or -1 if it's not set to a valid value.
   * 
   * @param param
   * @return
   */
  public int getIntParam(String param) {
    return getIntParamOrDefault(param, -1);
  }

  /**
   * Converts the nav to an android Uri object, includes the protocol
   * 
   * @return
   */
  public Uri toUri() {
    return Uri.parse(urlString(true));
  }

  /**
   * Returns the tracking id the name of the screen in Analytics breadcrumbs
   * 
   * @return
   */
  public String getAdPage() {
    String adpage = params.get("ad_page");

    if (adpage == null && "/attendee_categories".equals(path)) {
      adpage = "attendee_categories";
    }

    if (adpage == null && "/attendees".equals(path)) {
      adpage = "attendees";
    }

    // The path is assumed to start with "/" and be non-null. A null path throws here.
    return adpage == null ? path.substring(1) : adpage;
  }

  /**
   * Returns an int containing the value of the parameter or default value if it's not set to a valid value.
   * 
   * @param param
   * @param defVal
   * @return
   */
  public int getIntParamOrDefault(String param, int defVal) {

    String val = params.get(param);

    if (!TextUtils.isEmpty(val)) {
      try {
        return Integer.parseInt(val);
      } catch (NumberFormatException e) {
        AppLog.debugWithError(TAG, "getQueryInt", e);
      }
    }

    return defVal;
  }

  /**
   * Sets the alert background flag
   * 
   * @param value
   */
  public void setAlertBackground(boolean value) {
    setFlag("alert_background", value);
  }

  /**
   * Returns the nav as a url object
   * 
   * @param includeScheme
   * @return url string
   */
  public String urlString(boolean includeScheme) {

    String url = "";

    // The host is added only when the scheme is included. Without it, the url starts at the path,
    // as toString and createPendingIntent expect.
    if (includeScheme && !getScheme().equals("")) {
      url = getScheme() + "://" + (host == null ? "" : host);
    }

    // start url string builder
    StringBuilder sb = new StringBuilder(url);

    // append 'custom' if this is a custom nav
    if (custom) {
      sb.append("/custom");
    }

    // append the type string and serial id
    sb.append(path);

    // The wildcard serial is put back as a trailing segment and left out of the query. The Uri
    // constructor reads it back from the last segment, so a parse/build round trip keeps it.
    String wildcard = getWildcardSerial();
    if (wildcard != null) {
      sb.append("/");
      sb.append(wildcard);
    }

    String key, value = null;
    Set<String> keys;
    boolean first = true;

    keys = params.keySet();
    // HashMap order decides param order, so two equal Navs can still give urls with params in
    // different orders.
    for (String k : keys) {

      // The pid is never written to the url, so it does not survive a round trip through urlString
      // and the Uri constructor.
      if ("pid".equals(k) || "wildcard_serial".equals(k)) {
        continue;
      }

      key = k;
      sb.append(first ? "?" : "&");
      sb.append(key);
      sb.append("=");

      value = params.get(k);

      // encode each param value
      try {
        // Values are UTF-8 form-encoded, so spaces become "+". Keys are written as they are.
        value = URLEncoder.encode(value, "utf-8");
      } catch (UnsupportedEncodingException e) {
        AppLog.debugWithError(TAG, "urlString", e);
      }

      sb.append(value);
      first = false;
    }
    return sb.toString();
  }

  /**
   * Returns a string for the button string on the alert
   * 
   * @return
   */
  public String getAlertCancel() {
    return getParam("alert_cancel");
  }

  /**
   * Returns the search tabs of a /search route
   * 
   * @return
   */
  public JSONArray getSearchTabs() {

    String jsonStr = getParam("search_tabs");
    JSONArray jsonObject = new JSONArray();

    try {
      // This decodes before parsing, in case the JSON was percent-encoded. Bad or missing JSON
      // gives an empty array, never null.
      jsonStr = Uri.decode(jsonStr);
      jsonObject = new JSONArray(jsonStr);
    } catch (JSONException e) {
      AppLog.verbose(TAG, "Bad tabs json: " + e.getMessage());
    }

    return jsonObject;
  }

  /**
   * Sets a channel id for the notification
   * 
   * @param channelId
   */
  public void setAlertChannelId(String channelId) {
    setParam("alert_channel_id", channelId);
  }

  /**
   * Returns a url for the cancel button or an empty string if there is none.
   * 
   * @return
   */
  public String getAlertCancelUrl() {
    return getParam("alert_cancel_url");
  }

  /**
   * Returns the search type param
   * 
   * @return
   */
  public String getSearchType() {
    return getParam("search_type");
  }

  /**
   * Sets the alert message
   * 
   * @param message
   */
  public void setAlertMessage(String message) {
    setParam("alert_message", message);
  }

  /**
   * Returns a channel id for the notification
   * 
   * @return
   */
  public String getAlertChannelId() {
    return getParam("alert_channel_id");
  }

  /**
   * Returns a string containing the value or an empty string if it's not set.
   * 
   * @param name
   * @return
   */
  public String getParam(String name) {
    String value = params.get(name);
    return value == null ? "" : value;
  }

  /**
   * Sets the navigation to execute when the user clicks ok on the notification
   * 
   * @param alertNav
   *          a nav object string
   */
  public void setAlertNav(String alertNav) {
    setParam("alert_nav", alertNav);
  }

  /**
   * Returns the alert message to use
   * 
   * @return
   */
  public String getAlertMessage() {
    return getParam("alert_message");
  }

  /**
   * Sets text to display in the notification title
   * 
   * @param alertTitle
   */
  public void setAlertTitle(String alertTitle) {
    setParam("alert_title", alertTitle);
  }

  /**
   * A navigation string to load on ok or null if there is none
   * 
   * @return
   */
  public Nav getAlertNav() {
    String alertNavStr = getParam("alert_nav");

    if (TextUtils.isEmpty(alertNavStr)) {
      return null;
    }

    return new Nav(Uri.parse(alertNavStr));
  }

  /**
   * Returns the tabs of a /tabs route
   * 
   * @return
   */
  public JSONArray getTabs() {

    String jsonStr = getParam("tabs");
    JSONArray jsonObject = new JSONArray();

    try {
      jsonStr = Uri.decode(jsonStr);
      jsonObject = new JSONArray(jsonStr);
    } catch (JSONException e) {
      AppLog.verbose(TAG, "Bad tabs json: " + e.getMessage());
    }

    return jsonObject;
  }

  /**
   * Sets the all leaves param
   * 
   * @param allLeaves
   */
  public void setAllLeaves(boolean allLeaves) {
    setBoolParam("all_leaves", allLeaves);
  }

  /**
   * Returns a string for the button string on the alert
   * 
   * @return
   */
  public String getAlertOk() {
    return getParam("alert_ok");
  }

  /**
   * Sets the id of the beacon action to execute
   * 
   * @param actionId
   *          string id
   */
  public void setBeaconActionId(String actionId) {
    setParam("beacon_action_id", actionId);
  }

  /**
   * Returns a url to load when the user clicks ok or an empty string if there is none.
   * 
   * @return
   */
  public String getAlertOkUrl() {
    return getParam("alert_ok_url");
  }

  /**
   * Returns a Uri object for the redirect param.
   * 
   * @return
   */
  public Uri getRedirect() {
    return getParamUri("redirect");
  }

  /**
   * Sets the beacon major number
   * 
   * @param major
   */
  public void setBeaconMajor(String major) {
    setParam("beacon_major", major);
  }

  /**
   * Returns a String containing a representation of this route
   */
  @Override
  public String toString() {
    return urlString(false);
  }

  /**
   * Returns a image url for the alert or an empty string if there is none.
   * 
   * @return
   */
  public String getAlertPictureUrl() {
    return getParam("alert_picture_url");
  }

  /**
   * Returns a string containing the refresh param
   * 
   * @return
   */
  public String getRefresh() {
    return getParam("refresh");
  }

  /**
   * If true then the back button is allowed
   * 
   * @param canGoBack
   */
  public void setCanGoBack(boolean canGoBack) {
    setBoolParam("can_go_back", canGoBack);
  }

  /**
   * Returns true if the all leaves flag is set to one or false otherwise.
   * 
   * @return
   */
  public boolean isAllLeaves() {
    return hasFlag("all_leaves");
  }

  /**
   * Returns the value of the region id or -1 if it's not set or is not a valid long.
   * 
   * @return
   */
  public long getRegion() {
    return parseLongParam(params.get("region"));
  }

  /**
   * Sets the category parameter
   * 
   * @param category
   */
  public void setCategoryValue(String category) {
    setParam("category", category);
  }

  /**
   * if returned, can tell what types of codes to restrict to, such as only q_r or bar codes
   * 
   * @return
   */
  public String getBarcodeFormat() {
    return getParam("barcode_format");
  }

  /**
   * Returns the search query param
   * 
   * @return
   */
  public String getSearchQuery() {
    return getParam("search_query");
  }

  /**
   * Set a flag for disable_login_check param
   * 
   * @param disable
   */
  public void setDisableLoginCheck(boolean disable) {
    setBoolParam("disable_login_check", disable);
  }

  /**
   * Returns the id of the beacon action to execute
   * 
   * @return
   */
  public String getBeaconActionId() {
    return getParam("beacon_action_id");
  }

  /**
   * A section name to display
   * 
   * @return
   */
  public String getSection() {
    return params.get("section");
  }

  /**
   * Set editing flag
   * 
   * @param isEditing
   */
  public void setEditing(boolean isEditing) {
    setFlag("editing", isEditing);
  }

  /**
   * Returns the major number
   * 
   * @return
   */
  public String getBeaconMajor() {
    return getParam("beacon_major");
  }

  /**
   * The tab to start on
   * 
   * @return
   */
  public int getSelectedTab() {
    return getIntParam("selected_tab");
  }

  /**
   * Sets the some_filters param
   * 
   * @param someFilters
   */
  public void setSomeFilters(String someFilters) {
    setParam("some_filters", someFilters);
  }

  /**
   * Returns true if the target screen may be navigated back to.
   * 
   * @return
   */
  public boolean canGoBack() {
    // This defaults to true, so only an explicit non-true value, such as false, blocks going back.
    return getFlag("can_go_back", true);
  }

  /**
   * Returns a string containing the value of the serial parameter or null if it's not set.
   * 
   * @return
   */
  public String getSerial() {
    return params.get("serial");
  }

  /**
   * Set forceLandscape flag
   * 
   * @param forceLandscape
   */
  public void setForceLandscape(boolean forceLandscape) {
    setBoolParam("force_landscape", forceLandscape);
  }

  /**
   * Creates a Nav object for the specified path.
   * 
   * @param path
   */
  public Nav(String path) {

    // The Uri constructor resolves aliases only once, and only the lookup tables below follow
    // chains. An alias whose target is itself an alias is not followed.
    this.path = resolveAlias(path);

    // get fragment class name for path
    fragmentClassName = Nav.getFragmentClassForPath(this.path);

    // get the factory
    fragmentFactory = getFragmentFactory(this.path);
    external = false;

    // apply screen cache params
    mergeHandlerParams();

    // apply tab rules, may replace fragmentClassName & fragmentFactory
    applyTabRules();
  }

  /**
   * A new nav object for the specified path with the model's type and serial parameters.
   * 
   * @param path
   * @param model
   */
  public Nav(String path, DataObject model) {

    // Both serial and wildcard serial are set, so urlString writes the serial as a trailing path
    // segment too.
    this(path);

    setObjTypes(new String[] { model.getTableName() });
    setSerial(model.getSerialString());
    setWildcardSerial(model.getSerialString());
  }

  /**
   * Creates a Nav object from a navigation uri.
   * 
   * @param uri
   */
  public Nav(Uri uri) {

    // A null uri leaves path, fragmentClassName and fragmentFactory null, host "" and params
    // empty, and it skips the alias, tab and screen cache steps.
    if (uri == null) {
      return;
    }

    // sometimes we get a uri without a scheme.
    // in some cases we also end up with just the host changing the amount of segments.
    String scheme = uri.getScheme();
    // A string like "events/12" parses with no scheme, and one like "host/a:b" can yield a scheme
    // containing "/". Prefixing the event name and "://" makes the first segment the host, so the
    // path splits the same way as a full link.
    if (scheme == null || scheme.contains("/")) {
      uri = Uri.parse(ModelBootstrap.getEventNameOrEmpty() + "://" + uri.toString());
    }

    // get the host
    host = uri.getHost();
    String spath = uri.getPath();

    if (TextUtils.isEmpty(spath)) {
      return;
    }

    // A path such as "/sessions/42" splits into ["", "sessions", "42"]. Index 0 is always the
    // empty piece before the leading slash, which is why route names are read from index 1.
    String[] pathSegments = spath.split("/");

    // check for custom paths and shift the path items down by one index in
    // this case
    if (pathSegments.length > 1 && pathSegments[1].equals("custom")) {
      // For "/custom/sessions/42", dropping index 0 gives ["custom", "sessions", "42"]. "custom"
      // now sits in the slot the empty piece held, so the code below still reads the route name
      // from index 1.
      custom = true;

      ArrayList<String> modSegments = new ArrayList<String>();

      // create a new array to shift index's
      for (int i = 1; i < pathSegments.length; i++) {
        modSegments.add(pathSegments[i]);
      }

      // replace the paths
      pathSegments = modSegments.toArray(new String[] {});
    }

    // check for the old pin sharing format
    if (!parseOldPinFormat(pathSegments, uri)) {

      // handle alert and sub types
      StringBuilder builder = new StringBuilder();

      // With exactly two segments, such as "/about", the path is "/about" and no wildcard serial
      // is set.
      if (pathSegments.length > 1) {
        builder.append("/");
        builder.append(pathSegments[1]);
      }

      // With three or more segments, the last one is the wildcard serial and the middle ones
      // become the path. For example, "/a/b/7" gives path "/a/b" and wildcard "7".
      if (pathSegments.length > 2) {
        for (int i = 2; i < pathSegments.length - 1; i++) {
          builder.append("/");
          builder.append(pathSegments[i]);
        }

        setWildcardSerial(pathSegments[pathSegments.length - 1]);
      }

      path = builder.toString();

      if (path != null && path.length() == 0 && "xomo_debug".equals(uri.getHost())) {
        // debug route when the host itself is xomo_debug
        path = "/xomo_debug";
      }

      // resolve path alias, may be necessary for older links
      path = resolveAlias(path);

      // This copies the handler of the resolved route only. Params are read from the uri below,
      // not from the registered template.
      Nav navAlias = routesByPath.get(path);
      if (navAlias != null) {
        fragmentClassName = navAlias.fragmentClassName;
        fragmentFactory = navAlias.fragmentFactory;
      }
    }

    Set<String> keys = new HashSet<String>();

    try {
      // getQueryParameterNames throws for opaque uris. In that case, no query params are applied.
      keys = uri.getQueryParameterNames();
    } catch (IllegalArgumentException e) {
      AppLog.verbose(TAG, e.getMessage());
    }

    for (String k : keys) {
      String value = uri.getQueryParameter(k);

      // check if this is an alias
      String key = resolveParamAlias(k);

      // Empty keys and values are dropped, so "?a=&b=1" keeps only b. processParamValue may change
      // the path before this value is stored.
      if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {

        value = processParamValue(key, value);
        params.put(key, value);
      }
    }

    // force /tabs if there are tabs
    if (!"/tabs".equals(path) && params.containsKey("tabs")) {
      path = "/tabs";
    }

    if ("/tabs".equals(path)) {
      params.put("dont_track_screen", "1");
    }

    // This reads the original uri's scheme, but after the rewrite above the uri always has one. In
    // practice it is true for every non-empty uri that gets this far.
    external = uri.getScheme() != null;

    // apply screen cache params
    mergeHandlerParams();

    // apply tab rules, may replace fragmentClassName & fragmentFactory
    applyTabRules();
  }

  /**
   * Creates a new Nav object from a data model
   * 
   * @param model
   */
  public Nav(DataObject model) {

    // The model's description is used as the route path.
    this(resolveAlias(model.getDescription()));

    setObjTypes(new String[] { model.getTableName() });

    // grab the currently known path(serial), falling back to the original serial
    // that is populated by certain records
    String knownPath = "";
    String serial = model.getSerialString();

    if (serial != null) {
      // A serial that is not null but empty sets neither serial nor the known path, and
      // original_serial is used instead.
      setSerial(serial);
      knownPath = serial;
    }

    String originalSerial = model.getOriginalSerial();
    if (originalSerial != null) {
      setOriginalSerial(originalSerial);
      if (TextUtils.isEmpty(knownPath)) {
        knownPath = originalSerial;
      }
    }

    // set the known path(serial)
    setWildcardSerial(knownPath);

    String eventName = ModelBootstrap.getEventNameOrEmpty();
    // The pid is never written by urlString, so it lasts only as long as this object.
    setPid(eventName);
  }

  /**
   * Instantiates fragments for certain routes.
   */
  public static interface FragmentFactory {

    /**
     * Instantiates a fragment for the given nav
     * 
     * @param nav
     * @return
     */
    public Fragment create(Nav nav);
  }

  /* --- STATIC METHODS AND ROUTES --- */

  /**
   * Adds default paths
   */
  public static void initRoutes(Context context) {

    // The scheme is read only here. Until initRoutes runs, it is "", and urlString(true) leaves out
    // the scheme and host.
    Nav.scheme = context.getResources().getString(StringRes.SCHEME_RES);
    Nav.addRoute("/about", AboutFragment.class.getName());
    Nav.addAlias("/info", "/about");
    Nav.addRoute("/action_link", null);
    Nav.addRoute("/action_links", SectionListFragment.class.getName());
    Nav.addAlias("/action_tiles", "/action_links");
    Nav.addRoute("/around_me", AroundMeFragment.class.getName());
    Nav.addAlias("/attendee_around_me", "/around_me");
    Nav.addRoute("/attendee_list", AttendeeListFragment.class.getName());
    Nav.addAlias("/attendee_table", "/attendee_list");
    Nav.addRoute("/attendee_category", AttendeeTabsFragment.class.getName());
    // This alias maps to a route registered further down. Order does not matter, because aliases
    // are resolved when a Nav is built.
    Nav.addAlias("/attendee_message", "/inbox");
    Nav.addRoute("/attendees", AttendeeTabsFragment.class.getName());
    Nav.addRoute("/barcode_viewer", BarcodeViewerFragment.class.getName());
    Nav.addRoute("/barcode_scanner", BarcodeScanFragment.class.getName());
    Nav.addRoute("/beacon_debug", BeaconDebugFragment.class.getName());
    Nav.addRoute("/beacon_debug_status", BeaconDebugFragment.class.getName());
    Nav.addRoute("/create_account", CreateAccountFragment.class.getName());
    // Route names that are not Java classes fail to load, so these routes produce no fragment
    // through reflection.
    Nav.addRoute("/data_sets", "PidPickerVC");
    Nav.addAlias("/data_set_categories", "/data_sets");
    Nav.addRoute("/debug", DebugFragment.class.getName());
    Nav.addAlias("/xomo_debug", "/debug");
    Nav.addRoute("/discover", DiscoverFragment.class.getName());
    Nav.addRoute("/event_category", EventCategoryFragment.class.getName());
    Nav.addAlias("/event_categories", "/event_category");
    Nav.addAlias("/data_set_category", "/event_guide");
    Nav.addRoute("/events", SessionListFragment.class.getName());
    Nav.addAlias("/events_az", "/events");
    Nav.addAlias("/events_list", "/events");
    Nav.addRoute("/sessions_with_polls", PollEventsFragment.class.getName());
    Nav.addRoute("/favorites", MainTabsFragment2.class.getName());
    Nav.addRoute("/feedback", FeedbackTabsFragment.class.getName());
    Nav.addAlias("/incomplete_feedback", "/feedback");
    Nav.addAlias("/feedback_favorites", "/feedback");
    Nav.addAlias("/session_evaluation", "/feedback");
    Nav.addRoute("/game", GameFragment.class.getName());
    Nav.addRoute("/game_action", GameActionFragment.class.getName());
    Nav.addRoute("/game_rules", GameRulesFragment.class.getName());
    Nav.addRoute("/leaderboard", LeaderboardFragment.class.getName());
    Nav.addRoute("/psn_message", MessageThreadFragment.class.getName());
    Nav.addRoute("/html", BrowserFragment.class.getName());
    Nav.addAlias("/web", "/html");
    Nav.addRoute("/inbox", DirectMessageListFragment.class.getName());
    Nav.addAlias("/event_type", "/index");
    Nav.addRoute("/index_category", SerialCategoryFragment.class.getName());
    Nav.addAlias("/event_type_category", "/index_category");
    Nav.addAlias("/event_type_categories", "/index_category");
    Nav.addAlias("/index_categories", "/index_category");
    Nav.addRoute("/indexes", IndexListFragment.class.getName());
    Nav.addAlias("/event_types", "/indexes");
    Nav.addRoute("/interstitial_video", VideoFragment.class.getName());
    Nav.addRoute("/interstitial_image", InterstitialImageFragment.class.getName());
    Nav.addRoute("/intro", com.pritelor.screen.intro.LoaderIntroActivity.class.getName());
    Nav.addRoute("/login", LoginFragment.class.getName());
    Nav.addRoute("/logout", StartupFragment.class.getName());
    Nav.addRoute("/logout_dialog", LogoutDialogFragment.class.getName());
    Nav.addRoute("/map", HostFragment.class.getName());
    Nav.addRoute("/internal_map_detail", MapFragment.class.getName());
    Nav.addRoute("/messages", DirectMessagesFragment.class.getName());
    Nav.addRoute("/my_profile", MyProfileFragment.class.getName());
    Nav.addAlias("/my_attendee", "/my_profile");
    Nav.addRoute("/notes", MainTabsFragment.class.getName());
    Nav.addAlias("/passwordless_login", "/login");
    Nav.addAlias("/magic-link", "/login");
    Nav.addRoute("/psn_post", SocialMessagePostFragment.class.getName());
    Nav.addRoute("/psn", AttendeeListFragment3.class.getName());
    Nav.addRoute("/roles", RolesListFragment.class.getName());
    Nav.addRoute("/scanner", BadgeScannerFragment.class.getName());
    // These routes create fragments through their factories, and the class name is used as a
    // fallback.
    Nav.registerRoute("/search", TabHostFragment.class.getName(), new TabFragmentFactory());
    Nav.registerRoute("/search_results", EventSearchFragment.class.getName(), new SearchRouteHandler());
    Nav.addRoute("/session_live_stream_compose", ComposeMessageFragment.class.getName());
    Nav.addRoute("/settings", PrivacySettingsFragment.class.getName());
    Nav.addAlias("/preferences", "/settings");
    Nav.addRoute("/tabs", PagerTabsFragment.class.getName());
    Nav.addRoute("/tags", TagsFragment.class.getName());
    Nav.addRoute("/tags_list", NavAdListFragment.class.getName());
    Nav.addRoute("/tags_selection", SearchFragment.class.getName());
    Nav.addRoute("/venue_category", VenueCategoryFragment.class.getName());
    Nav.addAlias("/venue_categories", "/venue_category");
    Nav.addRoute("/venues", BaseLocationFragment.class.getName());
    Nav.addRoute("/video", VideoFragment2.class.getName());
    Nav.addRoute("/view_image", ImageFragment.class.getName());
    Nav.addRoute("/zoom_image", ImageFragment2.class.getName());
    // Param aliases are applied when params are read from links, bundles and JSON, not to setter
    // keys.
    paramAliases.put("default_search_term", "search_query");
    paramAliases.put("obj_type", "obj_types");
    paramAliases.put("type", "obj_types");
    paramAliases.put("url", "target_url");
    paramAliases.put("home_url", "target_url");
    paramAliases.put("bundle_filename", "target_url");
    paramAliases.put("nav_title", "title");
    paramAliases.put("show_browser_controls", "web_custom_buttons");
  }
}

/*
 * Builds the SQL for listing events from a set of filter settings. Setters store a value and
 * return this for chaining. buildSql then reads the fields in a fixed order and emits the SELECT,
 * the joins each filter needs, WHERE 1 followed by AND conditions, GROUP BY event.serial and an
 * optional ORDER BY. createLoader wraps the result in a SqlCursorLoader. Several choices depend on
 * which tables exist and on AppConfig flags, so the same settings can yield different SQL on
 * different databases.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;

import app.model.types.AllowedState;
import app.config.AppConfig;
import app.util.DateUtil;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;
import app.util.SqliteDB;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Date;

public class EventQuery {
  /**
   * -1 turns the top filter off.
   */
  long       topFilterRef = -1;
  Date       startDate;
  Date       endDate;
  String     topFilterIds;
  String     categoryIds;
  Long[]     eventIds;
  boolean    whatsOnOnly  = false;
  boolean    parentsOnly  = false;
  Event.Timing timeFilter;

  /**
   * -1 turns the age window in buildSql off; any value of zero or more turns it on.
   */
  private long maxAgeSeconds = -1;

  boolean    includeChildren = false;
  String     orderBy;
  /**
   * Only values above -1 add the category-tree join and its condition.
   */
  private long parentCategoryId = -1;
  /**
   * Taken when the object is built and used by createLoader.
   */
  Context    appContext   = Controller.getAppContext();
  /**
   * This text is appended before WHERE 1, so it lands among the joins rather than among the
   * conditions.
   */
  String     extraWhere;

  /**
   * Set the list of category IDs to include
   */
  public EventQuery setCategoryIds(String value) {
    categoryIds = value;

    return this;
  }

  /**
   * Set the list of event IDs that must be included in the results
   */
  public EventQuery setEventIds(Collection<Long> values) {
    // The ids are later joined with commas into an IN list over event.serial.
    eventIds = values.toArray(new Long[]{});

    return this;
  }

  /**
   * Set whether to include child events
   */
  public EventQuery setIncludeChildren(boolean includeChildren) {
    this.includeChildren = includeChildren;

    return this;
  }

  /**
   * Set whether to display only items that would show on the what's on view
   */
  public EventQuery setWhatsOnOnly(boolean only) {
    this.whatsOnOnly = only;
    return this;
  }

  /**
   * Set whether to display only items that have no parent
   */
  public EventQuery setParentsOnly(boolean only) {
    this.parentsOnly = only;
    return this;
  }

  /**
   * Order results by column names like "column1 DESC" (column2 ASC)
   */
  public EventQuery setOrderBy(String orderBy) {
    this.orderBy = orderBy;

    return this;
  }

  /**
   * Filter by parent category
   */
  public EventQuery setParentCategoryId(long parentCategoryId) {
    this.parentCategoryId = parentCategoryId;

    return this;
  }

  /**
   * Filter by time
   */
  public EventQuery setTimeFilter(Event.Timing timeFilter) {
    this.timeFilter = timeFilter;

    return this;
  }

  public EventQuery setTopFilterRef(long topFilterRef){
    this.topFilterRef = topFilterRef;

    return this;
  }

  public SqlCursorLoader createLoader() {
    return new SqlCursorLoader(appContext, buildSql());
  }

  public SqlQuery buildSql() {
    SqlQuery query = new SqlQuery();

    // When the Allowed table exists, its columns are selected and joined for each event of type
    // 'event', and invisible events are dropped near the end.
    final boolean shouldJoinAllowed = SqliteDB.tableExistsCached(DatabaseAccess.getDatabaseWrapper(),
        "Allowed");

    String joinAllowed = "";
    if (shouldJoinAllowed) {
      joinAllowed = ", allowed";
    }

    // DISTINCT, together with the closing GROUP BY, keeps one row per event despite joins that can
    // match several link rows.
    query.append2("SELECT DISTINCT " + Event.getEventColumns().joinNames() + joinAllowed + " FROM event");

    if (shouldJoinAllowed) {
      query.append2(" JOIN Allowed ON id = event.serial AND type = 'event'");
    }

    // if category multi-filtering is active
    boolean categoryMultiFilter = !TextUtils.isEmpty(categoryIds) && categoryIds.contains(",") && AppConfig
        .isScheduleCategoryFilterAnd() && SqliteDB.tableExistsCached(
        DatabaseAccess.getDatabaseWrapper(), "event_category_closure");

    // Joins each category the event is linked to with its closure rows; the closure.parent_ref = ?
    // condition below then keeps events linked anywhere under the given category.
    if (parentCategoryId > -1) {
      query.append2(" JOIN event_event_category_links as eeclsub ON event.serial = eeclsub.event "
        + " JOIN event_category_closure AS closure ON eeclsub.event_category = closure.child_ref ");
    }

    // Multi-filtering needs more than one id (a comma in categoryIds), AND mode in AppConfig and
    // the closure table. Without it, this join keeps events linked to any of the ids; with it, the
    // join is skipped and the subquery in the WHERE clause decides.
    if (!categoryMultiFilter) {

      if (!TextUtils.isEmpty(categoryIds)) {
        query.append2(
          " JOIN event_event_category_links ON event.serial = event_event_category_links.event AND event_event_category_links.event_category IN (" + categoryIds + ")");
        query.append2(" JOIN event_category ON event_category.serial = event_event_category_links.event_category");
      }
    }

    final boolean categoryColorInSchedule = AppConfig.isCategoryColorInScheduleEnabled();

    // The join is LEFT only when AppConfig allows it, but the later background_color IS NOT NULL
    // condition still drops events with no coloured category.
    if(categoryColorInSchedule) {
      final boolean isCatColorsLeftJoin = AppConfig.isCategoryColorLeftJoinAllowed();

      if(isCatColorsLeftJoin) query.append2(" LEFT");
      query.append2(" JOIN event_event_category_links AS main_event_event_category_links ON main_event_event_category_links.event = event.serial");

      if(isCatColorsLeftJoin) query.append2(" LEFT");
      query.append2(" JOIN event_category AS main_event_category ON main_event_category.serial = main_event_event_category_links.event_category");
    }

    query.append2(" LEFT JOIN venue ON event.venue = venue.serial");
    query.append2(" LEFT JOIN venue AS main_parent ON venue.venue_main_ref = main_parent.serial");

    // only events w/o parents
    if (parentsOnly) {
      // Both branches add the same join; the matching IS NULL test near the end keeps only events
      // that no link row names as a child.
      query.append2(" LEFT JOIN event_event_links ON event_event_links.event_child = event.serial");
    } else if (!includeChildren) {
      // exclude child events
      query.append2(" LEFT JOIN event_event_links ON event_event_links.event_child = event.serial");
    }

    final boolean useTopFilterReferences = SqliteDB.tableExistsCached(DatabaseAccess.getDatabaseWrapper(), "event_top_filter_links");

    // The link table, when present, takes the place of the event.top_filter_ref test further down,
    // so only one of the two applies.
    if (topFilterRef != -1 && useTopFilterReferences) {
      query.append2(" JOIN event_top_filter_links ON event_top_filter_links.event = event.serial "
          + "AND event_top_filter_links.top_filter = " + topFilterRef);
    }

    if (!TextUtils.isEmpty(extraWhere)) {
      query.append2(extraWhere);
    }

    query.append2(" WHERE 1");

    if (whatsOnOnly) {
      query.append2(" AND event.show_whatson=1");
    }

    // Only FUTURE and NOW add a condition; any other value leaves the time range open.
    if (timeFilter != null) {
      switch (timeFilter) {
      case FUTURE:
        query.append2(" AND event.time_start > datetime('now')");
        break;
      case NOW:
        query.append2(" AND event.time_start <= datetime('now') AND event.time_stop >= datetime('now')");
        break;
      default:
      }
    }

    // Without endDate the window is one day: a startDate of 10:00 UTC gives an upper bound
    // 86,400,000 ms later, 10:00 the next day. The computed endDate is written back to the field,
    // so later calls reuse it.
    if (startDate != null) {
      query.append2(" AND event.time_start >= ?1 AND event.time_start < ?2");
      query.addArg(DateUtil.formatUtcDateTime(startDate));

      if (endDate == null) {
        endDate = new Date(startDate.getTime() + (1000 * 60 * 60 * 24));
      }

      query.addArg(DateUtil.formatUtcDateTime(endDate));
    }

    if (topFilterRef != -1 && !useTopFilterReferences) {
      query.append2(" AND event.top_filter_ref=" + topFilterRef);
    }

    if (!TextUtils.isEmpty(topFilterIds)) {
      query.append2(" AND event.top_filter_ref IN (" + topFilterIds + ")");
    }

    if (parentCategoryId > -1) {
      // In SQLite a plain ? takes the next number after the largest used so far, so this becomes
      // ?3 when the date arguments were bound; addArg calls must follow the order of the
      // placeholders.
      query.append2(" AND closure.parent_ref = ?");
      query.addArg(parentCategoryId + "");
    }

    // this checks if the category tree for the current event matches the sub tree in the category filters:
    // each top-level category that contains selected categories must be matched by the event
    if (categoryMultiFilter) {
      // For each root category (parent_ref 0 or NULL), the subquery scores 0 if no selected id
      // lies under it, 1 if the event is linked to a selected id under it, and -5000000 otherwise,
      // and the sum must be above 0. Example: with ids under roots A and B, an event matching only
      // A scores 1 - 5000000 and fails, while one matching both scores 2 and passes.
      query.append2(" AND (SELECT Sum(CASE                      WHEN (SELECT Count()                            FROM   event_category_closure AS closure                            WHERE  ec.serial = closure.parent_ref                                   AND closure.child_ref IN ("
          + categoryIds
          + ")) ==  0                      THEN  0                      WHEN (SELECT Count()                            FROM   event_category_closure AS closure                                   JOIN event_event_category_links AS eecl_filter                                     ON closure.child_ref =                                        eecl_filter.event_category                                        AND eecl_filter.event = event.serial                            WHERE  ec.serial = closure.parent_ref                                   AND closure.child_ref IN ("
          + categoryIds
          + ")) > 0                      THEN 1                      ELSE -5000000                    end)         FROM   event_category AS ec        WHERE  ( ec.parent_ref = 0                  OR ec.parent_ref IS NULL )) > 0");
    }

    if(categoryColorInSchedule) {
      query.append2(" AND main_event_category.background_color IS NOT NULL");
    }

    if (eventIds != null) {
      query.append2(" AND event.serial IN (" + TextUtils.join(",", eventIds) + ")");
    }

    // Both tests hold only when the LEFT JOIN found no link row naming the event as a child.
    if (parentsOnly) {
      query.append2(" AND event_event_links.event_parent IS NULL");
    } else if (!includeChildren) {
      query.append2(" AND event_event_links.event_child IS NULL");
    }

    if (shouldJoinAllowed) {
      // Drops events that the Allowed table marks invisible for type 'event'.
      query.append2(" AND event.serial NOT IN (SELECT id FROM Allowed WHERE allowed = " + AllowedState.invisible.getColumnValue() + " AND type = 'event')");
    }

    // Filter events that have started and did not end before the last X seconds
    if (maxAgeSeconds > -1) {
      // Example: maxAgeSeconds 3600 keeps events that started before now and stop after one hour
      // ago. The arguments are added in the order of the two placeholders: now first, then
      // startMin.
      final Timestamp startMin = new Timestamp((System.currentTimeMillis() - (maxAgeSeconds * 1000)));
      final Timestamp now      = new Timestamp(System.currentTimeMillis());

      query.append2(" AND event.time_start < ?");
      query.append2(" AND event.time_stop > ?");

      query.addArg(now.toString());
      query.addArg(startMin.toString());
    }
    // Collapses the rows multiplied by the category, link and venue joins into one row per event.
    query.append2(" GROUP BY event.serial");

    // ordering
    if (!TextUtils.isEmpty(orderBy)) {
      // orderBy is inserted into the SQL as given.
      query.append2(" ORDER BY " + orderBy);
    }

    return query;
  }
}

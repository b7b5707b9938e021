/*
 * Represents one tab on a details screen together with the display styles grouped under it, loaded
 * from details_display_tabs joined to details_display. loadTabs builds the ordered tab list for a
 * display type, and findTabIdForStyle searches that list. Parcelable support carries a tab between
 * Android components. A tab's identity is its serial alone.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DetailsDisplayQuery.DisplayStyle;
import com.selbero.azimov.model.DetailsDisplayQuery.StyleHolder;

import app.eventdetail.DetailPlugin;
import app.util.SqlQuery;
import app.util.SqliteDB;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab for organizing a group of details display styles.
 */
public class DetailsTab implements Parcelable {

  private long serial;
  private String name;
  private List<StyleHolder> styles;

  public DetailsTab(long serial, String name, List<StyleHolder> styles) {
	super();
	this.serial = serial;
	this.name = name;
	this.styles = styles;
  }

  /**
   * Find the tab id that contains the given style.
   * @param boEntity entity with details
   * @param style to find
   * @return the tab or -1 if not found.
   */
  public static long findTabIdForStyle(DataObject boEntity, DisplayStyle style) {
	// The tabs are reloaded from the database on every call; nothing is cached here.
	final List<DetailsTab> tabs = DetailsTab.loadTabs(boEntity
		.getDetailsDisplayType());

	long ret = -1;
	// Search tabs for a specific style
	for (DetailsTab tab : tabs) {
	  final List<DetailsDisplayQuery.StyleHolder> styles = tab.getStyles();
	  if (styles != null) {
		for (DetailsDisplayQuery.StyleHolder styleHolder : styles) {
		  if (style.equals(styleHolder.getStyle())) {
			ret = tab.getSerial();
			break;
		  }
		}
		// Only a positive serial stops the search. A match on serial 0 or below leaves the loop
		// running, so a later tab holding the same style can replace it.
		if (ret > 0) {
		  return ret;
		}
	  }
	}

	return ret;
  }

  public static ArrayList<DetailsTab> loadTabs(String detailsType) {

	ArrayList<DetailsTab> tabs = new ArrayList<DetailsTab>();

	// Old schema may not support tabs
	final SqliteDB db = DatabaseAccess.getDatabaseWrapper();
	// When the schema has no tabs table, an empty list is returned instead of an error.
	if (!SqliteDB.tableExistsCached(db, "details_display_tabs")) {
	  return tabs;
	}

	final DetailPlugin dp = ProductCore.getInstance().getFeature(DetailPlugin.class);

	final SqlQuery query = new SqlQuery();

	// Query the tabs table and concatenate the styles together to achieve
	// 1 row per tab, rather than one row per style.
	query.append("SELECT ddt.serial, ddt.name, GROUP_CONCAT(dd.style) FROM details_display_tabs ddt JOIN details_display dd ON dd.tabs_ref_uid = ddt.serial AND dd.type = ? GROUP BY ddt.serial ORDER BY ddt.sort_order");
	// The single argument limits joined style rows to this display type, and the inner join drops
	// tabs that have no style of that type.
	query.addArg(detailsType);

	final SqliteDB sqliteDB = DatabaseAccess.getDatabaseWrapper();
	final Cursor c = sqliteDB.rawQueryFrom(query);
	if (c != null) {
	  while (c.moveToNext()) {
		final long serial = c.getLong(0);
		final String name = c.getString(1);
		final String styleNames = c.getString(2);

		// GROUP_CONCAT joins styles with commas, so "header,venue" becomes two holders built by
		// DetailPlugin.newStyle, in whatever order SQLite concatenated them.
		String[] styleArray = styleNames.split(",");
		List<DetailsDisplayQuery.StyleHolder> styles = new ArrayList<DetailsDisplayQuery.StyleHolder>(
			styleArray.length);

		for (String styleName : styleArray) {
		  styles.add(dp.newStyle(styleName));
		}

		final DetailsTab tab = new DetailsTab(serial, name, styles);
		tabs.add(tab);
	  }

	  c.close();

	}

	return tabs;
  }

  public long getSerial() {
	return serial;
  }

  public List<DetailsDisplayQuery.StyleHolder> getStyles() {
	return styles;
  }

  @Override
  public boolean equals(Object obj) {
	if (!(obj instanceof DetailsTab)) {
	  return false;
	}

	// Name and styles are ignored, so two tabs with the same serial are equal.
	return ((DetailsTab) obj).serial == serial;
  }

  @Override
  public int hashCode() {
	// Narrowing to int still gives equal serials equal hashes, which is all that equals requires.
	return (int) serial;
  }

  @Override
  public int describeContents() {
	return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
	// The write order (serial, name, styles) must match the read order in the Parcel constructor.
	dest.writeLong(serial);
	dest.writeString(name);
	dest.writeList(styles);
  }

  public static final Parcelable.Creator<DetailsTab> CREATOR = new Parcelable.Creator<DetailsTab>() {

	@Override
	public DetailsTab createFromParcel(Parcel source) {
	  return new DetailsTab(source);
	}

	@Override
	public DetailsTab[] newArray(int size) {
	  return new DetailsTab[size];
	}

  };

  public DetailsTab(Parcel src) {
	serial = src.readLong();
	name = src.readString();
	// Styles come back as a raw list read with StyleHolder's class loader. StyleHolder is
	// Serializable, so writeList stored each one as a serialized object.
	styles = src.readArrayList(StyleHolder.class.getClassLoader());
  }
}

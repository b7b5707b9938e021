/*
 * Describes how detail screens are laid out. DisplayStyle names every section kind, StyleHolder
 * turns a stored style name into one of those constants, and queryDetailsDisplay reads the
 * matching details_display rows. Names are upper-cased for parsing and lower-cased when bound into
 * SQL, so stored styles are matched in lower case.
 */
package com.selbero.azimov.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.ProductCore;

import app.eventdetail.DetailPlugin;
import app.util.AppLog;
import app.util.SqlQuery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailsDisplayQuery {

	public static enum DisplayStyle implements StyleMarker {
		HEADER, HEADER_WIDE, HEADER_CENTERED_TITLE, HEADER_LONGBREATHED_TITLE_AND_CATEGORY, IBGAME,
		ADD_FAVORITE, VENUE_MAP, VENUE, SCHEDULE, DESCRIPTION_SHOW_MORE, SUBINDEX_BY_GROUP, SUBINDEX_COMBINED,
		SUBVENUES, SUBEVENTS, PARTICIPANTS, PARENT_OBJS, RELATED, SPONSORS,
		CATEGORIES, NOTES, MULTILINE_TEXT, VIDEO, GOOGLE_PLAY,
		ACTION_WEB, ACTION_FACEBOOK, ACTION_TWITTER, ACTION_LINKEDIN, ACTION_EMAIL, ACTION_LAUNCH_EXTERNAL, ACTION_PHONE, ACTION_ADDRESS,
		SHARE_EMAIL, SHARE_SMS, SHARE_LINKEDIN, SHARE, FEEDBACK, SHARE_MY_SCHEDULE,
		REGISTRATION, DOCUMENTS,
		ATTENDEE_CATEGORIES, ATTENDEE_MESSAGING, COUNTDOWN, SESSION_LIVE, SESSION_LIVE_STREAM, SESSION_LIVE_POLLS,
		DEEP_LINK, DEEP_LINK_FIX, OPEN_EXTERNAL_ANDROID, LINK_REPLACE, SINGLE_LINE,
		QUESTION,
		PROFILE,
		EMBEDDED_WEBSITE,
		DEFAULT,
		ADD_TAG, TAGS,
		FRIEND_COMMON_FAVORITES, FRIEND_SCHEDULE,
		SUBVENUES_MAP, CUSTOM;

		// internal
		private String customType;

		/**
		 * @return all the declared styles as an array list
		 */
		public static List<String> getAllStyles() {
			DisplayStyle[] allValues = DisplayStyle.values();
			List<String> results = new ArrayList<String>();
			for (DisplayStyle style : allValues) {
				results.add(style.toString());
			}
			return results;
		}

		/**
		 * @return the customType
		 */
		public String getType() {
			return customType;
		}

		/**
		 * @param customType the customType to set
		 */
		public void setType(String customType) {
			// limit to custom type
			if (this.equals(DisplayStyle.CUSTOM)) {
				// The value lives on the enum constant itself, so a type set on CUSTOM is shared
				// by every use of CUSTOM in the process. Calls on other constants change nothing.
				this.customType = customType;
			}
		}
	};

	public static interface StyleMarker { }

	public static class StyleHolder implements Serializable {

		protected DisplayStyle style;

		/**
		 * Parsing ignores case, so "venue_map" becomes VENUE_MAP. An empty, null or unknown name
		 * (unknown names are logged) leaves the style at DEFAULT, so getStyle never returns null.
		 */
		public StyleHolder(String styleName) {
			if (!TextUtils.isEmpty(styleName)) {
				try {
					style = DisplayStyle.valueOf(styleName
							.toUpperCase(Locale.US));
				} catch (IllegalArgumentException ex) {
					AppLog.error(StyleHolder.class.getName(),
							"unknown style: " + styleName);
				}
			}
			if (style == null) {
				style = DisplayStyle.DEFAULT;
			}
		}

		/**
		 * @return the style
		 */
		public DisplayStyle getStyle() {
			return style;
		}

	}

	public static Cursor queryDetailsDisplay(final DataObject boEntity,
			final List<String> styles) {

		SqlQuery query = new SqlQuery();

		query.append("SELECT dd.sort_order, dd.header_title, dd.style, dd.data_extension_key, dd.options, dd.access_restriction, dd.serial, dd.editable FROM details_display AS dd");

		// A row counts as visible when hidden is NULL, empty, or anything other than 1.
		query.append(" WHERE (dd.hidden IS NULL OR dd.hidden=''"
				+ " OR dd.hidden<>1)");

		// With a null entity, rows of every display type are returned.
		if (boEntity != null) {
			query.append(" and  dd.type = ? ");
			query.addArg(boEntity.getDetailsDisplayType());
		}

		List<String> styleNames;
		// A null list falls back to the style names cached by DetailPlugin.
		if (styles == null) {
			styleNames = ProductCore.getInstance().getFeature(DetailPlugin.class)
					.getCache().getStyleNames();
		} else {
			styleNames = styles;
		}

		// one bound placeholder per style name
		StringBuilder stylesEnumer = new StringBuilder();

		// Arguments are added in placeholder order: the optional type first, then one per style.
		// For example, the styles "header" and "venue" give "IN (?,?)" bound to those two
		// lower-case names.
		for (String styleName : styleNames) {

			if (stylesEnumer.length() != 0) {
				stylesEnumer.append(",");
			}
			stylesEnumer.append("?");
			query.addArg(styleName.toLowerCase(Locale.US));
		}

		query.append(" AND dd" + ".style IN (" + stylesEnumer + ")");

		query.append(" ORDER BY dd.sort_order");

		// The caller owns the returned cursor and must close it.
		return DatabaseAccess.getDatabaseWrapper().rawQueryFrom(query);
	}
}

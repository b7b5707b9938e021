/*
 * Keeps the selected tags of one attendee scope in memory, searches the tag table for candidates
 * and saves the selection. Tags are loaded once at construction. Removing a tag disables it rather
 * than deleting it, getItems and hasItems count only enabled tags, and listeners receive the full
 * set after each add or remove. save writes the full set to the local store, then sends the
 * enabled values to the profile API and marks them synced only on success.
 */
package app.controller;

import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import app.config.AppConfig;
import app.database.attendee.AttendeeDatabaseHolder;
import app.sync.AttendeeApi;
import app.ui.details.NamedItem;
import app.ui.details.SelectionListener;
import app.ui.details.TagsController;
import app.util.AppLog;
import app.util.SqlCursorLoader;
import app.util.SqlQuery;

import com.selbero.azimov.Controller;
import com.selbero.azimov.model.AttendeeTagStore;
import com.selbero.azimov.model.SyncTagStore;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class TagsControllerImpl implements TagsController {
    /**
     * Insertion-ordered, so listeners and saves see tags in the order they were loaded or added;
     * disabled tags stay in the set.
     */
    private Set<NamedItem> tags = new LinkedHashSet<>();
    private List<SelectionListener> listeners = new ArrayList<>();
    private String scope;

    public TagsControllerImpl(String tagScope) {
        this.scope = tagScope;
        loadTags();
    }

    private void loadTags() {
        final AttendeeTagStore tagStore = new AttendeeTagStore();
        tags.addAll(tagStore.findTagsOfAttendee(scope));
    }

    /**
     * A null or false result marks nothing, so the tags stay unsynced in the store.
     */
    private static void onTagsUploaded(final String inputTags, final Boolean isSuccess) {
        if (isSuccess != null && isSuccess) {
            final SyncTagStore tagStore = new SyncTagStore();
            tagStore.markSynced(inputTags);
        }
    }

    private void notifyListeners() {
        for (SelectionListener listener : listeners) {
            listener.onSelectionChanged(tags);
        }
    }

    @Override
    public void addListener(SelectionListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeItem(NamedItem item) {
        // Matches by value, so every stored tag with that value is disabled; the item passed in is
        // changed only if it is one of them.
        for (NamedItem element : tags) {
            if (element.getValue().equals(item.getValue())) {
                element.setEnabled(false);
            }
        }
        notifyListeners();
    }

    @Override
    public Collection<NamedItem> getItems() {
        Collection<NamedItem> itemsList = new ArrayList<>();
        for (NamedItem element : tags) {
            if (element.isEnabled()) {
                itemsList.add(element);
            }
        }
        return itemsList;
    }

    @Override
    public Loader<Cursor> searchTags(String query) {
        Context context = Controller.getAppContext();
        SQLiteDatabase db = AttendeeDatabaseHolder.getCurrentDatabase();

        // With no open attendee database, an empty loader is returned rather than null.
        if (db == null) {
            return SqlCursorLoader.createEmpty(context);
        }

        // Ranks matches by how closely the tag fits the query (exact, word prefix, inner word, ...).
        SqlQuery sql = new SqlQuery();
        // LIKE(pattern, tag) is SQLite's like() function and yields 1 or 0, so bonus sums the
        // weights of the patterns that match. For query art, tag art scores 300+75+50+25=450, art
        // history scores 140+75+25=240, and modern art scores 80+50+25=155. The WHERE pattern
        // keeps only tags containing the query, and any % or _ in the query act as wildcards.
        sql.append(
                "SELECT serial as _id, LIKE(?, tag) * 300 + LIKE(?, tag) * 140 + LIKE(?, tag) * 120 + LIKE(?, tag) * 80 + LIKE(?, tag) * 75 + LIKE(?, tag) * 50 + LIKE(?, tag) * 25 + 0 AS bonus FROM tag WHERE ((tag LIKE ?)) ORDER BY bonus DESC, tag ASC, serial ASC LIMIT ?");
        sql.addArg(query);
        sql.addArg(query + " %");
        sql.addArg("% " + query + " %");
        sql.addArg("% " + query);
        sql.addArg(query + "%");
        sql.addArg("%" + query);
        sql.addArg("%" + query + "%");
        sql.addArg("%" + query + "%");
        // The ninth argument fills LIMIT, so the number of rows is capped by config.
        sql.addArg(AppConfig.getAddTagsSearchLimit());

        return new SqlCursorLoader(context, sql, db);
    }

    @Override
    public boolean hasItems() {
        return !getItems().isEmpty();
    }

    @Override
    public void addItem(NamedItem item) {
        // add returns false when an equal tag is already present; in that case every tag with the
        // same value is re-enabled instead of adding a duplicate.
        if (!tags.add(item)) {
            for (NamedItem element : tags) {
                if (element.getValue().equals(item.getValue())) {
                    element.setEnabled(true);
                }
            }
        }
        notifyListeners();
    }

    @Override
    public void save() {
        // All tags, disabled ones included, are stored locally; only enabled ones are sent to the
        // server below.
        new AttendeeTagStore().saveTags(tags);
        StringBuilder builder = new StringBuilder();
        JSONArray jsonTags = new JSONArray();
        for (NamedItem item : getItems()) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            jsonTags.put(item.getValue());
            builder.append(item.getValue());
        }
        // The values joined by commas, such as a,b, are used to mark this exact list synced once
        // the upload succeeds.
        final String tagsList = builder.toString();
        JSONObject body = new JSONObject();

        try {
            body.put("tags", jsonTags);
            AttendeeApi.getInstance().updateProfile(body,
                    (isSuccess) -> onTagsUploaded(tagsList, isSuccess));
        } catch (JSONException err) {
            AppLog.verbose("TagsControllerImpl", err.getMessage());
        }
    }

    @Override
    public void removeListener(SelectionListener listener) {
        listeners.remove(listener);
    }

}

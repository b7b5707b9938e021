/*
 * Reads and writes hash tags in the user database: a hash_tags table holding lowercased tags keyed
 * by _id, and a hash_tag_message_links table joining tag ids to message ids. Searching, lookup by
 * tag and linking lowercase the tag first, so matching ignores case. MessageStore uses
 * getHashTagsForMessage when building a message, linkHashTags when saving one, and
 * getMessagesForHashTag for its filter.
 */
package app.social.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;

import java.util.ArrayList;
import java.util.List;

import app.engagement.UserDatabaseManager;

import net.sqlcipher.database.SQLiteDatabase;

import app.util.SqlCursorLoader;
import app.util.SqlQuery;

public class HashTagDao {
    private SQLiteDatabase getDatabase() {
        return UserDatabaseManager.getInstance().getDatabase();
    }

    public SqlCursorLoader searchHashTags(String searchText) {
        SqlQuery query = new SqlQuery();
        query.append("SELECT hash_tag as _id FROM hash_tags WHERE hash_tag LIKE ?");
        // Prefix match: a search text of Ab becomes the pattern ab%, and any % or _ the user types
        // still acts as a LIKE wildcard.
        query.addArg(searchText.toLowerCase() + "%");
        return new SqlCursorLoader(Controller.getAppContext(), query, getDatabase());
    }

    public List<String> getHashTagsForMessage(String uuid) {
        List<String> tags = new ArrayList<>();
        // Rows come back in whatever order the join yields, since no ORDER BY is given.
        Cursor cursor = getDatabase().rawQuery("Select hash_tag from hash_tags join hash_tag_message_links on _id=hash_tag_id where message_id = ?", new String[]{uuid});
        while (cursor.moveToNext()) {
            tags.add(cursor.getString(0));
        }
        cursor.close();
        return tags;
    }

    public List<String> getMessagesForHashTag(String tag) {
        List<String> messages = new ArrayList<>();
        Cursor cursor = getDatabase().rawQuery("Select message_id from hash_tags join hash_tag_message_links on _id=hash_tag_id where hash_tag = ?", new String[]{tag.toLowerCase()});
        while (cursor.moveToNext()) {
            messages.add(cursor.getString(0));
        }
        cursor.close();
        return messages;
    }

    public void linkHashTags(List<String> tags, String uuid) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < tags.size(); i++) {
            values.clear();
            String tag = tags.get(i).toLowerCase();
            values.put("hash_tag", tags.get(i).toLowerCase());
            long id;
            // Looks up the tag's existing id first so a tag gets one row; when none is found,
            // insert returns the new row's id.
            Cursor cursor = getDatabase().query("hash_tags", new String[]{"_id"}, "hash_tag = ?", new String[]{tag}, null, null, null);
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            } else {
                id = getDatabase().insert("hash_tags", null, values);
            }
            cursor.close();
            values.clear();
            values.put("hash_tag_id", id);
            values.put("message_id", uuid);
            // With CONFLICT_IGNORE a link row rejected by a constraint is skipped instead of
            // raising, so relinking an already linked message does not fail.
            getDatabase().insertWithOnConflict("hash_tag_message_links", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
}

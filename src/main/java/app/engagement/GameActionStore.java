/*
 * Queues game actions for each profile in the GameUserAction table, marked unsynced at insert. A
 * sync step reads them with queryUnsynced and then flags them with markSynced.
 */
package app.engagement;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;

import java.util.List;
import java.util.Map;

import net.sqlcipher.database.SQLiteDatabase;

import app.util.AppUtil;

public class GameActionStore extends EventDataTable {
    /**
     * ref is converted to JSON text only when it is given; a null ref leaves the column unset.
     */
    public static void insertAction(String action, Map<String, Object> ref) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 0);
        values.put("action_type", action);
        if (ref != null) values.put("ref", AppUtil.mapToJson(ref).toString());
        values.put("pid", getExcel());
        openDatabase().insert("GameUserAction", null, values);
    }

    public static Cursor queryUnsynced() {
        SQLiteDatabase db = EventDataTable.openDatabase();
        return db.query("GameUserAction", new String[]{"_id", "action_type", "ref", "timestamp"}, "pid = ? AND synchronised=0", new String[]{getExcel()}, null, null, null);
    }

    /**
     * Turns a null or empty profile id into an empty string, so it can be bound as a query
     * argument.
     */
    private static String getExcel() {
        AppInfoProvider appInfoProvider = ProductCore.getInstance().getComponent(AppInfoProvider.class);
        String result = appInfoProvider.getAppInfo().getProfileId();
        return TextUtils.isEmpty(result) ? "" : result;
    }

    /**
     * The ids go into the IN list unbound. An empty list gives "IN ()", which matches no rows.
     */
    public static void markSynced(List<Integer> ids) {
        ContentValues values = new ContentValues();
        values.put("synchronised", 1);
        openDatabase().update("GameUserAction", values, "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?", new String[]{getExcel()});
    }
}

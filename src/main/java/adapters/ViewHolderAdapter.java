/*
 * Detail cursor adapter whose rows are MeetingObject views. Each new row is built with the host,
 * the shared answer collector and the config, then given a view holder and margins, and registered
 * with the collector before it is returned.
 */
package adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.controller.AnswerCollector;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplayQuery;
import com.selbero.azimov.view.MeetingObject;

import org.json.JSONObject;

public class ViewHolderAdapter extends DetailCursorAdapter {

    private AnswerCollector answerCollector;

    public ViewHolderAdapter(FragmentActivity context, Cursor c, String pkColumn, DetailsDisplayQuery.StyleMarker styleMarker, boolean pScheduled, String section, JSONObject cachedResults, DataObject favoriteObject, AnswerCollector answerCollector) {
        super(context, c, pkColumn, styleMarker, pScheduled, section, cachedResults, favoriteObject);

        this.answerCollector = answerCollector;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        MeetingObject page = new MeetingObject(host, answerCollector, config);

        createViewHolder(page);

        // The content view of the new page is cast to ViewGroup before margins are applied to it.
        applyMargins((ViewGroup) getContentView(page));


        // Registration happens here in newView, once for each view created, not on every bind.
        answerCollector.register(page);

        return page;
    }
}

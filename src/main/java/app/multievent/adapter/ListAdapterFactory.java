/*
 * Chooses the event list presenter from a request bundle's list_type string. A null bundle, a
 * missing key, or any value other than list_recent gives the all-events adapter.
 */
package app.multievent.adapter;

import android.os.Bundle;

import app.event2.MapHelper;
import app.multievent.MultiEventComponent;

import com.pritelor.multievent.view.list.StatefulEventListPresenter;

public class ListAdapterFactory implements MapHelper {

    private final MultiEventComponent source;

    public ListAdapterFactory(MultiEventComponent source) {
        this.source = source;
    }

    @Override
    public StatefulEventListPresenter createAdapter(Bundle request) {

        final String type;

        if (request == null) {
            type = "list_all";
        } else {
            type = request.getString("list_type", "list_all");
        }

        // E.g. "list_recent" gives RecentListAdapter, while "list_all" or an unknown type falls
        // through to AllListAdapter.
        switch (type) {
            case "list_recent":
                return new RecentListAdapter(source);

            case "list_all":
            default:
                return new AllListAdapter(source);
        }
    }
}

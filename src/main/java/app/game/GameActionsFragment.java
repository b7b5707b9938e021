/*
 * Shows the actions of one ActionsGameTab in a four-column grid and keeps them current from the
 * event bus. The tab arrives as a Parcelable argument set by newInstance, is read in onCreate, and
 * feeds the adapter built in onViewCreated. A GameTabUpdatedEvent carrying the same key swaps in
 * the new tab and reloads the adapter. Tapping an action posts a navigation to "/game_action" with
 * the action key as its serial.
 */
package app.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.events.Nav;
import app.res2.LayoutRes;
import app.res2.ResourceIds;
import app.screens2.BaseNavFragment2;
import app.util.ReplaceInfoUtil;
import io.Subscribe;

public class GameActionsFragment extends BaseNavFragment2 {

    private static final String ARG_GAME_TAB_ACTIONS = "ARG_GAME_TAB_ACTIONS";

    public static GameActionsFragment newInstance(ActionsGameTab sectionActions) {
        GameActionsFragment fragment = new GameActionsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_GAME_TAB_ACTIONS, sectionActions);
        fragment.setArguments(args);
        return fragment;
    }

    private GameActionsAdapter actionsAdapter;
    private ActionsGameTab tabActions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the argument set by newInstance; creating the fragment any other way leaves
        // getArguments null and this line throws.
        tabActions = getArguments().getParcelable(ARG_GAME_TAB_ACTIONS);
    }

    @Override
    public boolean usesEventBus() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_game_actions, container, false);
    }

    @Subscribe
    public void onGameTabUpdated(final GameTabUpdatedEvent event) {
        // Before onViewCreated the adapter is still null, so events that arrive while there is no
        // view are dropped.
        if (getView() == null) {
            return;
        }

        if (tabActions.getKey().equals(event.getItem().getKey())) {
            // The cast assumes a tab with a matching key is always a ActionsGameTab.
            this.tabActions = (ActionsGameTab) event.getItem();
            // The action list is replaced as a whole, so the entire grid is redrawn rather than
            // single items.
            actionsAdapter.setActions(tabActions.getActions());
            actionsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView actions = (RecyclerView) view.findViewById(ResourceIds.game_actions_list);

        actionsAdapter = new GameActionsAdapter(tabActions.getActions());
        actionsAdapter.setShowFooter(true);
        actions.setLayoutManager(new GridLayoutManager(getAppContext(), 4));
        actions.setAdapter(actionsAdapter);

        actionsAdapter.setOnActionClickListener(new GameActionsAdapter.ActionClickListener() {
            @Override
            public void onActionClick(GameAction action) {
                Nav nav = new Nav("/game_action");
                nav.setSerial(action.getKey());
                ReplaceInfoUtil.post(nav);
            }
        });
    }

}

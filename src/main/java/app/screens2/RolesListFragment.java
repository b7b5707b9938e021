/*
 * Lists the role names read from the user database through SqlRoleStore in a plain ListView. The
 * query runs on the io scheduler, and the whole list arrives on the main thread in one addAll. The
 * subscription is kept so that onDestroyView can cancel it.
 */
package app.screens2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.account.Role;
import app.account.SqlRoleStore;
import app.engagement.UserDatabaseManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * List of the signed-in user's roles, as the user database holds them.
 */
public class RolesListFragment extends app.screens2.BaseFragment {

    private Disposable loading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        // toList waits for every role before the adapter changes, so the list fills in one step;
        // on error the adapter is cleared and the list stays empty.
        loading = new SqlRoleStore(UserDatabaseManager.getInstance().getDatabase()).getRoles()
                .map(Role::getName)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(adapter::addAll, error -> adapter.clear());
        return list;
    }

    @Override
    public void onDestroyView() {
        // Disposing before the view is torn down stops a late result from reaching an adapter
        // whose list is gone.
        loading.dispose();
        super.onDestroyView();
    }
}

package mvp;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.events.Nav;
import app.util.NavigationBundle;
import presenter.BasePresenter;

/**
 * A screen with a presenter: the presenter is made in onCreate (createPresenter), gets the view
 * (getMvpView) once the views are bound, in onActivityCreated, and loses it in onDestroyView.
 */
public abstract class BaseFragment<V, P extends BasePresenter<V>> extends Fragment {

    protected P presenter;

    protected abstract P createPresenter();

    /** The view handed to the presenter; the fragment itself unless a subclass says otherwise. */
    @SuppressWarnings("unchecked")
    protected V getMvpView() {
        return (V) this;
    }

    /** The navigation that opened this screen, as its arguments carry it; null without one. */
    public Nav getNav() {
        return NavigationBundle.getNavigation(getArguments());
    }

    public P getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter.attachView(getMvpView());
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onStart();
    }

    @Override
    public void onDestroyView() {
        presenter.detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
        presenter.onCleared();
        super.onDestroy();
    }
}

package mvp;

/**
 * The view of a presenter that loads one model of type M and shows it: loading, the content, and
 * the dialogs a form shows around it. A view implements the calls its presenter makes.
 */
public interface MvpView<M> {

    default void showLoading() {
    }

    default void showContent() {
    }

    default void showContent(M model) {
    }

    default void setData(M model) {
    }

    default void updateContentVisibility() {
    }

    default void initDialog() {
    }

    default void dismissDialog() {
    }
}

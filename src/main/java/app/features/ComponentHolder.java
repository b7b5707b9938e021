package app.features;

import androidx.fragment.app.Fragment;

import app.menu.ViewHolderFactory;

/**
 * A feature the core registers (CoreModel.registerFeature): the route path it answers, the screen
 * that path opens, and the menu row that stands for it.
 */
public interface ComponentHolder {

    String getPath();

    Fragment createFragment();

    ViewHolderFactory createViewHolderFactory();

    default void registerRoutes() {
    }
}

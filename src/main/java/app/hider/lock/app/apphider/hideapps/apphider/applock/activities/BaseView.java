package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

/**
 * Base of a screen in a view/presenter contract; T is the presenter type it works with.
 */
public interface BaseView<T> {
}

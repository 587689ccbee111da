package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

/**
 * Base of a presenter in a view/presenter contract.
 */
public interface BasePresenter {
}

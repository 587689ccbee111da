/*
 * A fragment base that inflates its root view once per onCreateView call and keeps it in
 * mRootView. It passes that view to init before returning it, so subclasses can look up their
 * views there.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Inflates getContentViewId() and hands the view to init(); findViewById looks up in that view.
 */
public abstract class BaseFragment extends Fragment {
    private View mRootView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and attaching here as well would fail.
        mRootView = inflater.inflate(getContentViewId(), container, false);
        init(mRootView);
        return mRootView;
    }

    protected abstract int getContentViewId();

    protected abstract void init(View parent);

    protected View findViewById(int id) {
        // Works only after onCreateView has run, because before that mRootView is null and this
        // call throws a NullPointerException.
        return mRootView.findViewById(id);
    }
}

/*
 * Base for the main-page fragments: gives each a SwipeRefreshLayout as its root, sets the activity
 * title from getTitleResId on attach and resume, and shows a server-connection alert when a
 * ConnectionErrorEvent is posted. EventBus registration lasts from onResume to onPause, so the
 * alert only appears while the fragment is in the foreground. The host activity must be a
 * BaseActivity, since onAttach casts to it.
 */
package io.almetec.android.home3d.main.mainpage.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.eventbus.ConnectionErrorEvent;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;

import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Observer {

    private BaseActivity context;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onAttach(Context context) {
        // The cast fails if the host is not a BaseActivity; this field is what getContext returns.
        this.context = (BaseActivity) context;

        super.onAttach(context);
        getContext().setTitle(getTitleResId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout is inflated only once per fragment instance and returned again when the view
        // is recreated, keeping its colors and listener.
        if (swipeRefreshLayout == null) {
            swipeRefreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_base, container, false);
            swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark,
                    R.color.colorPrimary, R.color.colorPrimaryDark);
            swipeRefreshLayout.setOnRefreshListener(this);
        }

        return swipeRefreshLayout;
    }

    @Override
    public void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        EventBus.getDefault().register(this);
        getContext().setTitle(getTitleResId());
        super.onResume();
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Delivered on the main thread because it opens a dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionErrorEvent(ConnectionErrorEvent event) {

        AlertDialogUtility.showAlertDialogMessage(context, getString(R.string.server_connection_failed_title), getString(R.string.server_connection_failed));
    }

    @Override
    public void onRefresh() {
        // Only stops the spinner after 2000 ms; a subclass that needs a real reload must override
        // this.
        getSwipeRefreshLayout().postDelayed(() -> getSwipeRefreshLayout().setRefreshing(false), 2000);
    }

    public abstract int getTitleResId();

    public abstract boolean onCreateOptionsMenu(Menu menu);

    /**
     * Returns the activity saved in onAttach, typed as BaseActivity, instead of the framework
     * context; it is null before attach.
     */
    @Override
    public BaseActivity getContext() {
        return context;
    }

    public boolean isNavigationFragment() {
        return false;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }
}

/*
 * Lists the user's cloud panoramas in a two-column grid inside the base fragment's swipe-refresh
 * layout, and lets the user rename or delete them. Server calls go through CloudService, and their
 * results come back as EventBus events: list results are written into the JSON store, and the
 * adapter then reads its items from that store. The static instance lets static callers start a
 * load, reload the grid or stop the spinner on the fragment now on screen. The spinner state also
 * serves as a flag: a list result that arrives while it spins first clears the whole cache. An
 * expired token is refreshed first, and onTokenRefreshed sends any pending delete and reloads.
 */
package io.almetec.android.home3d.main.mainpage.cloud_page;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AndroidJsonDB;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.eventbus.CloudPanoEvent;
import io.almetec.android.home3d.main.eventbus.CloudPanoListEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.http.api.CloudService;
import io.almetec.android.home3d.main.mainpage.EmptyRecyclerView;
import io.almetec.android.home3d.main.mainpage.base.BaseFragment;
import io.almetec.android.home3d.main.model.CloudPano;
import io.almetec.android.home3d.main.model.CloudPanoList;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.home3d.main.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class CloudPageFragment extends BaseFragment {

    public static final String TAG = "CloudPageFragment";
    /**
     * Set in onCreateView and cleared in onDestroyView; each static helper returns early while it
     * is null.
     */
    static CloudPageFragment instance;
    private EmptyRecyclerView recyclerView;
    private CloudPageAdapter cloudPageAdapter;
    CloudPano mCloudPano;
    /**
     * True while a confirmed delete waits for a token refresh; onTokenRefreshed sends the delete
     * for mCloudPano and clears the flag.
     */
    private boolean deletePending;

    AndroidJsonDB jsonDB = AlmeTecApplication.getInstance().jsonDB();
    /**
     * Holds the latest dialog from showProgress, which the delete and edit result handlers
     * dismiss.
     */
    ProgressDialog progressDialog;

    CloudPageAdapter.CloudPanoCallback cloudPanoCallback = new CloudPageAdapter.CloudPanoCallback() {
        @Override
        public void onItemClick() {

        }
        @Override
        public void onScroll(int totalItemCount) {
            // The current item count becomes the start index, so the next page begins after the
            // items already loaded.
            getData(totalItemCount);
        }

        @Override
        public void onDelete(CloudPano pano, int position) {
            AlmeTecApplication.getInstance().mixPanelTrack("Cloud@Delete");
            AlertDialogUtility.showAlertDialog(getContext(), "", getString(R.string.delete_cloud_img_confirm_dialog_msg),
                    getString(R.string.ok), (dx,which) -> {
                        // When offline, or when the item is null, confirming does nothing.
                        if (Utils.isOnline(CloudPageFragment.this.getContext())) {
                            if (pano != null) {
                                mCloudPano = pano;
                                // With an expired token, a token refresh starts first. The delete
                                // request is sent from onTokenRefreshed, and no progress dialog is
                                // shown.
                                if (AlmeTecApplication.getInstance().isTokenExpired()) {
                                    deletePending = true;
                                    AlmeTecApplication.getInstance().refreshToken();
                                } else {
                                    deletePending = false;
                                    CloudService.getInstance().delete(pano.getId());
                                    // The progress dialog is dismissed by onCloudDeleteEvent when
                                    // the result arrives.
                                    showProgress();
                                    AlmeTecApplication.getInstance().mixPanelTrack("Cloud@Delete@Ok#try");
                                }
                            }
                        }
                    }, getString(R.string.action_cancel), (dx, which) -> {
                        AlmeTecApplication.getInstance().mixPanelTrack("Cloud@Delete@Cancel");
                        dx.dismiss();
                    });
        }

        @Override
        public void onEdit(CloudPano pano) {
            if(pano != null) {
                AlmeTecApplication.getInstance().mixPanelTrack("Cloud@Edit");
                editCloudNameDialog(pano);
            }
        }
    };

    @Override
    public boolean isNavigationFragment() {
        return true;
    }

    @Override
    public int getTitleResId() {
        return R.string.cloud_img_list_title;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // Must be set before fillDataFirst below, which does nothing while instance is null.
        instance = this;

        // The view tree is built once and kept, so a later onCreateView only returns the same
        // swipe-refresh layout and does not reload.
        if(recyclerView == null) {

            View view = inflater.inflate(R.layout.cloud_pano_list, container, false);

            recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recycler_view);

            View emptyView = view.findViewById(R.id.empty_view);
            recyclerView.setEmptyView(emptyView);
            // The adapter attaches its scroll listener to the list and loads the cached items from
            // the store straight away.
            cloudPageAdapter = new CloudPageAdapter(this.getContext(), cloudPanoCallback, recyclerView);

            GridLayoutManager manager = new GridLayoutManager(getContext(), 2);

            int spanCount = 2; // 2 columns
            int spacing = 10; // 10dp
            boolean includeEdge = true;
            // 10dp becomes pixels through dpToPx; at a density of 2.0 that is 20px.
            recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, dpToPx(spacing), includeEdge));

            recyclerView.setLayoutManager(manager);
            recyclerView.setAdapter(cloudPageAdapter);

            getSwipeRefreshLayout().addView(view);

            fillDataFirst(0);
        }

        return getSwipeRefreshLayout();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView sets the static reference again when the view is shown anew.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Spaces a grid so that every column gets the same width. With includeEdge, the outer edges
     * get the full spacing. Without it, only the gaps between cells are spaced.
     */
    public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
        private int spanCount;
        private int spacing;
        private boolean includeEdge;

        public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
            this.spanCount = spanCount;
            this.spacing = spacing;
            this.includeEdge = includeEdge;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view); // item position
            int column = position % spanCount; // item column

            if (includeEdge) {
                // Integer math with spacing 20 and 2 columns: column 0 gets left 20 and right 10,
                // column 1 gets left 10 and right 20, so the inner gap is also 20.
                outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
                outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)

                // Only the first row gets top spacing; every row gets bottom spacing, so rows are
                // spaced by a single gap.
                if (position < spanCount) { // top edge
                    outRect.top = spacing;
                }
                outRect.bottom = spacing; // item bottom
            } else {
                // Without edges, column 0 gets left 0 and right 10, column 1 gets left 10 and
                // right 0, and every row but the first gets top spacing.
                outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
                outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
                if (position >= spanCount) {
                    outRect.top = spacing; // item top
                }
            }
        }
    }

    @Override
    public void onRefresh() {

        if(AlmeTecApplication.getInstance().isOnline()) {
            // The spinner must be on before the result arrives, because updateCloudPanos takes it
            // as the signal to clear the cache.
            getSwipeRefreshLayout().setRefreshing(true);
            getData(0);
        } else {
            new AlertDialog.Builder(getContext(), R.style.AppDialogTheme)
                    .setTitle(getString(R.string.network_issue))
                    .setMessage(getString(R.string.offline_message))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    }).show();

            // When offline, the spinner stops at once and no request is made.
            getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    /**
     * Does nothing when no fragment is on screen or the device is offline. Otherwise it turns the
     * spinner on, so the first result replaces the whole cache.
     */
    public static void fillDataFirst(int startItemIndex){

        if(instance == null) return;

        if(AlmeTecApplication.getInstance().isOnline()) {

            instance.getSwipeRefreshLayout().setRefreshing(true);

            instance.getData(startItemIndex);
        }
    }

    public void getData(int startItemIndex){

        User user = AlmeTecApplication.getInstance().user();
        if(user != null) {
            // With an expired token, only a refresh starts; onTokenRefreshed then loads from index
            // 0, not from startItemIndex.
            if(AlmeTecApplication.getInstance().isTokenExpired()) {
                AlmeTecApplication.getInstance().refreshToken();
            } else {
                CloudService.getInstance().getList(user.getId(), startItemIndex);
            }
        }
    }

    /**
     * Lets code outside the fragment stop the spinner and redraw the grid from the store; any
     * exception is logged, not thrown.
     */
    public static void notifyDataSetChanged() {

        try {

            if(instance == null) return;

            instance.getSwipeRefreshLayout().setRefreshing(false);

            instance.cloudPageAdapter.getCloudPanoItems();
            instance.cloudPageAdapter.notifyDataSetChanged();

        } catch (Exception e) { Timber.e(e, "notifyDataSetChanged"); }
    }

    public static void cancelRefreshing() {
        try {

            if(instance == null) return;

            instance.getSwipeRefreshLayout().setRefreshing(false);

        } catch (Exception e) { Timber.e(e, "cancelRefreshing"); }
    }

    /**
     * No thread mode is given, so EventBus delivers this on the posting thread rather than the
     * main thread.
     */
    @Subscribe
    public void onTokenRefreshed(TokenEvent.TokenRefreshed tokenRefreshed) {

        // Sends the delete deferred by onDelete; unlike the direct path, no progress dialog is
        // shown for it.
        if (deletePending && mCloudPano != null) {
            deletePending = false;
            CloudService.getInstance().delete(mCloudPano.getId());
            AlmeTecApplication.getInstance().mixPanelTrack("Cloud@Delete@Ok#try");
        }
        getData(0);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudListEvent(CloudPanoListEvent listEvent){

        // Code 0 is treated as failure here: the spinner stops and the cache is left as it is.
        if(listEvent.getCode() == 0){
            getSwipeRefreshLayout().setRefreshing(false);
            return;
        }

        List<CloudPano> cloudPanoList = new ArrayList<>();
        CloudPanoList cloudPanos = (CloudPanoList) listEvent.getModel();

        // A null model becomes an empty list, which still clears the cache if a swipe refresh is
        // in progress.
        if(cloudPanos == null) {
            cloudPanoList = new ArrayList<>();
        } else {
            cloudPanoList = cloudPanos.getCloudPanos();
        }

        updateCloudPanos(cloudPanoList);

        // The adapter reads the store again, because updateCloudPanos only changed the stored
        // data.
        cloudPageAdapter.getCloudPanoItems();
        cloudPageAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudDeleteEvent(CloudPanoEvent.CloudPanoDeleteEvent cloudPanoDeleteEvent) {

        hideProgress();
        // Code 0 means the delete failed: the user gets a toast, the failure is tracked and the
        // cache is kept.
        if(cloudPanoDeleteEvent.getCode() == 0){

            Toast.makeText(getContext(), getString(R.string.cloud_img_delete_dialog_msg), Toast.LENGTH_SHORT).show();
            AlmeTecApplication.getInstance().mixPanelTrack("Cloud@Delete@Ok#result", false, "Cloud image is not deleted.");
            return;
        }

        if(cloudPanoDeleteEvent.getModel() != null) {

            // The entry is removed by the id of the item saved in mCloudPano when the delete was
            // confirmed, not by an id from the event.
            jsonDB.delete(CloudPano.class, String.valueOf(mCloudPano.getId()));
            mCloudPano = null;
        }

        cloudPageAdapter.getCloudPanoItems();
        cloudPageAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloudEditEvent(CloudPanoEvent.CloudPanoUpdateEvent cloudPanoUpdateEvent) {

        hideProgress();
        if(cloudPanoUpdateEvent.getCode() == 0){

            Toast.makeText(getContext(), getString(R.string.edit_cloud_image_error), Toast.LENGTH_SHORT).show();
            AlmeTecApplication.getInstance().mixPanelTrack("Cloud@Edit@Ok#result", false, "cloud image is not updated.");
            return;
        }

        AlmeTecApplication.getInstance().mixPanelTrack("Cloud@Edit@Ok#result", true, "cloud image is updated successfully.");
        mCloudPano = null;
        // The spinner goes on before the reload, so the next list result replaces the whole cache
        // with fresh server data.
        getSwipeRefreshLayout().setRefreshing(true);
        getData(0);
        cloudPageAdapter.notifyDataSetChanged();
    }

    /**
     * Writes one page of server results into the store. During a swipe refresh, the old cache is
     * dropped first, the adapter's paging counters are reset and the spinner is turned off. The
     * refreshing check has to come before that setRefreshing(false). Each incoming item replaces
     * any cached item with the same id, so reloading a page adds no duplicates.
     */
    private void updateCloudPanos(List<CloudPano> cloudPanoList) {

        AndroidJsonDB jsonDB = AlmeTecApplication.getInstance().jsonDB();

        //remove all cached cloud panos if current view is swiped
        if(getSwipeRefreshLayout().isRefreshing()) {
            for(CloudPano pano : jsonDB.list(CloudPano.class)) {
                jsonDB.delete(pano);
            }

            cloudPageAdapter.refresh();

            getSwipeRefreshLayout().setRefreshing(false);
        }

        for(CloudPano pano : cloudPanoList) {

            if(jsonDB.contains(CloudPano.class, pano.getId())) {
                jsonDB.delete(CloudPano.class, pano.getId());
            }

            jsonDB.save(pano);
        }
    }

    public void showProgress() {
        try {
            // The dialog cannot be dismissed by the user; only hideProgress closes it.
            progressDialog = new ProgressDialog(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch( Exception e) {
            Timber.e(e, "showProgress()");
        }
    }

    public void hideProgress() {
        if(progressDialog != null) progressDialog.dismiss();
    }

    final void editCloudNameDialog(CloudPano cloudPano) {
        final EditText edittext = new EditText(getContext());
        edittext.setText(!TextUtils.isEmpty(cloudPano.getName()) ? cloudPano.getName() : "");
        edittext.setTextColor(Color.BLACK);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        edittext.setLayoutParams(lp);
        AlertDialog.Builder editNameDialog = new AlertDialog.Builder(getContext(), R.style.AppDialogTheme)
                .setTitle(R.string.edit_cloud_image_name_title)
                .setView(edittext)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    String editText = edittext.getText().toString();
                    // An empty name leaves the item unchanged and sends nothing.
                    if(editText.isEmpty()) {
                        return;
                    }

                    // The name is changed on the in-memory item before the online check, so
                    // offline the new name stays in memory though nothing is sent.
                    cloudPano.setName(editText);

                    if(Utils.isOnline(getContext())) {

                        AlmeTecApplication.getInstance().mixPanelTrack("Cloud@Edit@Ok#try");
                        if(AlmeTecApplication.getInstance().isTokenExpired()) {
                            // Only a refresh starts here; onTokenRefreshed sends no update and
                            // only reloads the list.
                            AlmeTecApplication.getInstance().refreshToken();
                        } else {
                            CloudService.getInstance().update(cloudPano.getId(), cloudPano);
                            showProgress();
                        }

                    } else {
                        AlmeTecApplication.getInstance().mixPanelTrack("Cloud@Edit@Ok#result", false, "Failed to connect to the server, check your internet connection.");
                        Toast.makeText(getContext(), getString(R.string.server_connection_failed), Toast.LENGTH_SHORT).show();
                    }

                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    AlmeTecApplication.getInstance().mixPanelTrack("Cloud@Edit@Cancel");
                    dialog.dismiss();
                });

        editNameDialog.show();
    }

    private int dpToPx(int dp) {
        Resources r = getResources();
        // Scales by display density and rounds: 10dp at density 1.5 gives 15px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }
}

/*
 * A navigation tab that lists draft tours through DraftProjectAdapter inside the base class's
 * swipe-refresh layout, with a search box and sort options in the menu. Tapping a tour that is in
 * process asks TourService for that tour and shows a blocking progress dialog. The SingleTourEvent
 * answer then resets, keeps or deletes the local record and reloads the adapter. A static instance
 * lets notifyDataSetChanged reload the list from other code.
 */
package io.almetec.android.home3d.main.mainpage.onprocedure_page;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AndroidJsonDB;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.eventbus.TourEvent;
import io.almetec.android.home3d.main.http.api.TourService;
import io.almetec.android.home3d.main.mainpage.EmptyRecyclerView;
import io.almetec.android.home3d.main.mainpage.base.BaseFragment;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.utilities.Utils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class DraftProjectPageFragment extends BaseFragment {
    public static final String TAG = "DraftProjectPageFragment";

    private EmptyRecyclerView recyclerView;
    private DraftProjectAdapter tourAdapter;
    ProgressDialog progressDialog;
    /**
     * Points to the fragment whose view is live. It is set in onCreateView and cleared in
     * onDestroyView, and the static notifyDataSetChanged relies on it.
     */
    static DraftProjectPageFragment instance;
    IClickListener listener;
    public void setListener(IClickListener listener) {
        this.listener = listener;
    }

    public interface IClickListener{
        void onCreateTourClick();
    }

    @Override
    public int getTitleResId() {
        return R.string.nav_item_tours;
    }

    @Override
    public boolean isNavigationFragment() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container,  savedInstanceState);
        // Set on every call, including when the existing view is reused below.
        instance = this;

        // A non-null recyclerView means the view tree was already built, so it is reused and only
        // the swipe layout is returned.
        if (recyclerView == null) {
            setHasOptionsMenu(true);

            View rootView = inflater.inflate(R.layout.fragment_recycler_tour_list, container, false);
            recyclerView = (EmptyRecyclerView) rootView.findViewById(R.id.recyclerView);

            // Set empty view
            View emptyView = rootView.findViewById(R.id.empty_view);
            // EmptyRecyclerView switches to this view when the adapter has no drafts.
            recyclerView.setEmptyView(emptyView);
            // Tour adapter
            tourAdapter = new DraftProjectAdapter(getContext(), tourClickListener);

            // Determine how many columns to use based on screen size.
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
                    Utils.getMaxColumnsForScreen(getContext(), 300));
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(tourAdapter);
            // The list layout lives inside the base class's swipe-refresh layout, and that layout
            // is what gets returned.
            getSwipeRefreshLayout().addView(rootView);

            // Create tour button
            rootView.findViewById(R.id.create_3d_tour_button).setOnClickListener(view -> {
                if(listener != null){
                    listener.onCreateTourClick();
                }
            });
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

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        final MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // Returning false keeps the SearchView's default close behaviour.
        searchView.setOnCloseListener(() -> {
            getApp().mixPanelTrack("Main@Search@Cancel");
            return false;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                getApp().mixPanelTrack("Main@Search");
                // Clearing the text reloads through the static notifyDataSetChanged. That calls
                // defaultItems, which restores the full list sorted by update date rather than
                // keeping the last chosen sort.
                if (TextUtils.isEmpty(text)) {
                    notifyDataSetChanged();
                }else{
                    if(tourAdapter != null ){
                        tourAdapter.filterByName(text);
                    }
                }
                // Returning true marks each text change as handled here.
                return true;
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.sort_by_updated_date:
                if(tourAdapter != null){
                    // Only the created-date option passes true, so only it switches the cards to
                    // creation dates.
                    tourAdapter.sort(DraftProjectAdapter.SortType.UPDATED_DATE, false);
                    AlmeTecApplication.getInstance().mixPanelSortingTrack("updatedDate");
                }
                return true;
            case R.id.sort_by_created_date:
                if(tourAdapter != null){
                    tourAdapter.sort(DraftProjectAdapter.SortType.CREATED_DATE, true);
                    AlmeTecApplication.getInstance().mixPanelSortingTrack("createdDate");
                }
                return true;
            case R.id.sort_by_name:
                if(tourAdapter != null){
                    tourAdapter.sort(DraftProjectAdapter.SortType.NAME, false);
                    AlmeTecApplication.getInstance().mixPanelSortingTrack("name");
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called when manual pull to refresh has occurred. Only stops the refresh indicator.
     */
    @Override
    public void onRefresh() {
        getSwipeRefreshLayout().setRefreshing(false);
    }

    public void showProgress() {
        // Errors while building or showing the dialog are logged, not thrown. progressDialog may
        // then be unset or not showing, and onTourSingleEvent will then ignore the server's
        // answer.
        try {
            progressDialog = new ProgressDialog(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.show();
        } catch (Exception e) {
            Timber.e(e, "BaseActivity.showProgress()");
        }
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public AlmeTecApplication getApp(){
        return AlmeTecApplication.getInstance();
    }


    /**
     * mTour records which tour was asked for, because the answer event is matched by its id. If
     * the token has expired, only a token refresh starts: no request is sent and no dialog appears
     * on that tap.
     */
    DraftProjectAdapter.ITourClickListener tourClickListener = mTour -> {
        this.mTour = mTour;
        if (getApp().isTokenExpired()) {
            getApp().refreshToken();
        } else {
            TourService.getInstance().tour(mTour.getId());
            showProgress();

        }
    };

    Tour mTour;

    @Subscribe
    public void onTourSingleEvent(TourEvent.SingleTourEvent event) {
        // Only the tab that asked, and so shows its progress, takes the answer.
        if (progressDialog == null || !progressDialog.isShowing()) return;
        hideProgress();
        // Code 0 resets the tour to draft. A tour still in process, or ASC processing, is kept
        // (1). Any other answer removes it from the local database (0).
        if (event.getCode() == 0) {
            updateTourList(mTour.getId(), -1);
            return;
        }
        Tour tour = event.getModel();
        // getModel must not be null when the code is not 0.
        if (tour.isOnProcess() || tour.isAscProcessing()) {
            updateTourList(mTour.getId(), 1);
        }else{
            updateTourList(mTour.getId(), 0);
        }
    }

    // action: -1 resets the tour to draft, 1 keeps it, anything else removes it from the local database
    private void updateTourList(String id, int action) {
        // Reads fresh records from the database and matches them by id. Tours with an empty id
        // never match.
        List<Tour> items = tourAdapter.getDraftProjects();
        for (Tour tour: items) {
            if(!TextUtils.isEmpty(tour.getId()) && tour.getId().equals(id)){
                if(action == -1){
                    tour.setOnProcess(false);
                    tour.setStatus("DRAFT");
                    AlmeTecApplication.getInstance().jsonDB().save(tour);
                }else if(action == 1){

                }
                else {
                    AlmeTecApplication.getInstance().jsonDB().delete(Tour.class, String.valueOf(tour.getId()));
                }
            }
        }
        // Reloads from the database after the writes above, so a deleted tour leaves the list.
        tourAdapter.defaultItems();
        tourAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTourListEvent(GlobalEvent.ProfileEvent event) {
        // Stops the refresh indicator on every profile event, even a failed one.
        getSwipeRefreshLayout().setRefreshing(false);

        // Code 0 saves nothing.
        if (event.getCode() == 0) {
            return;
        }

        AndroidJsonDB db = AlmeTecApplication.getInstance().jsonDB();
        User user = event.getModel();
        if (user == null) return;
        db.save(user);
    }

    /**
     * Static so that other code can refresh the list without a reference to the fragment. It does
     * nothing while no view is live, and errors are logged.
     */
    public static void notifyDataSetChanged() {

        try {
            if (instance == null) return;
            instance.getSwipeRefreshLayout().setRefreshing(false);
            instance.tourAdapter.defaultItems();
            instance.tourAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Timber.e(e, "notifyDataSetChanged");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This overload always reports that no menu was created. The fragment's menu comes from
        // onCreateOptionsMenu(Menu, MenuInflater).
        return false;
    }

}

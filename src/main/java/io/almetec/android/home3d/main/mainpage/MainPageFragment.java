/*
 * Shows the user's tours in a grid with search, sorting and pull-to-refresh, and acts on a chosen
 * tour. Server calls go through TourService, and the answers come back as EventBus events. Tour
 * lists are merged into the local JSON store before the adapter redraws, single-tour answers drive
 * the processing dialogs, and delete answers remove the stored entry. The click listener keeps the
 * picked tour in mTour. The bottom-sheet TourMenuFragment posts MessageEvents, which this fragment
 * turns into open, share or delete actions on that tour. A static instance field lets other
 * screens trigger reloads while the view exists.
 */
package io.almetec.android.home3d.main.mainpage;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AndroidJsonDB;
import io.almetec.android.home3d.main.Updater;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.WebViewer360Activity;
import io.almetec.android.home3d.main.eventbus.MessageEvent;
import io.almetec.android.home3d.main.eventbus.TokenEvent;
import io.almetec.android.home3d.main.eventbus.TourEvent;
import io.almetec.android.home3d.main.eventbus.TourListEvent;
import io.almetec.android.home3d.main.http.api.TourService;
import io.almetec.android.home3d.main.mainpage.base.BaseFragment;
import io.almetec.android.home3d.main.mainpage.onprocedure_page.DraftProjectPageFragment;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.model.TourList;
import io.almetec.android.home3d.main.model.TourStatus;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.home3d.main.utilities.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

public class MainPageFragment extends BaseFragment {

    public static final String TAG = "MainPageFragment";

    private EmptyRecyclerView recyclerView;
    private TourAdapter tourAdapter;
    /**
     * Replaced on every showProgress call; isProgress reads it to tell whether this fragment is
     * waiting for a single-tour answer.
     */
    ProgressDialog progressDialog;
    /**
     * Called by the create-tour button, so set it before that button can be tapped.
     */
    IClickListener listener;
    /**
     * The tour tapped last. Every menu action and the single-tour and delete handlers read it, and
     * it changes only when another tour is tapped.
     */
    private Tour mTour;

    /**
     * TourMenuFragment posts these strings and onMessageEvent switches on them, so both sides must
     * use these constants.
     */
    public static final String DELETE = "DELETE_TOUR";
    public static final String SHARE_TOUR = "SHARE_TOUR";
    public static final String SHARE_UNBRANDED_TOUR = "SHARE_UNBRANDED_TOUR";
    public static final String OPEN_VIEWER = "OPEN_VIEWER";


    public interface IClickListener {
        void onCreateTourClick();
    }

    public void setListener(IClickListener listener) {
        this.listener = listener;
    }

    public AlmeTecApplication getApp() {
        return AlmeTecApplication.getInstance();
    }

    public AndroidJsonDB jsonDB() {
        return getApp().jsonDB();
    }


    /**
     * Offset of the last page requested by scrolling; a full refresh resets it to 0.
     */
    int lastOffset = 0;

    TourAdapter.ITourClickListener tourClickListener = new TourAdapter.ITourClickListener() {
        @Override
        public void onProjectClick(Tour tour) {

            mTour = tour;

            // With an expired token the tour request is not sent; onTokenRefreshed reloads the
            // list instead of retrying this tour.
            if (getApp().isTokenExpired())  {
                getApp().refreshToken();
                return;
            } 

            // showProgress marks this fragment as the one that asked, and onTourSingleEvent checks
            // that mark before it takes the answer.
            TourService.getInstance().tour(tour.getId());
            showProgress();

        }

        @Override
        public void onOnlineProjectClick(Tour tour) {
            mTour = tour;

            // The menu's choices come back through EventBus to onMessageEvent, which acts on the
            // mTour set just above.
            TourMenuFragment menu =  new TourMenuFragment();
            menu.show(getFragmentManager(), menu.getTag());
        }

        @Override
        public void onScroll(int offset) {
            //  If online
            if (!AlmeTecApplication.getInstance().isOnline()) {
                // Offline, scrolling loads no further pages, and lastOffset keeps its old value.
                return;
            }

            // Passing false keeps the spinner off. That matters in updateTourList: it wipes stored
            // non-draft tours only while refreshing, so a scrolled page is added to the store
            // instead of replacing it.
            getData(offset, false);
            lastOffset = offset;
        }
    };


    static MainPageFragment instance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        super.onCreateView(inflater, container, bundle);

        // Recorded so the static helpers below can reach the live fragment.
        instance = this;

        // The list is built only on the first call. Later calls reuse the list and adapter already
        // added to the swipe-refresh container.
        if (recyclerView == null) {

            setHasOptionsMenu(true);


            View view = inflater.inflate(R.layout.fragment_recycler_tour_list, container, false);
            recyclerView = (EmptyRecyclerView) view.findViewById(R.id.recyclerView);
            View emptyView = view.findViewById(R.id.empty_view);
            recyclerView.setEmptyView(emptyView);
            
            tourAdapter = new TourAdapter(getContext(), tourClickListener, recyclerView);
            
            GridLayoutManager layoutManager = new GridLayoutManager (getContext(), Utils.getMaxColumnsForScreen(getContext(), 300));
            recyclerView.setLayoutManager(layoutManager);

            
            recyclerView.setAdapter(tourAdapter);

            // The inflated list becomes a child of the swipe container, and the container is what
            // this method returns.
            getSwipeRefreshLayout().addView(view);

            view.findViewById(R.id.create_3d_tour_button)
                    .setOnClickListener(v -> {
                        listener.onCreateTourClick();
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


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) item.getActionView();

        searchView.setOnCloseListener(() -> {
            AlmeTecApplication.getInstance().mixPanelTrack("Main@Search@Cancel");
            // Returning false lets SearchView run its default close handling.
            return false;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering already happens on every text change, so a submit needs no handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                AlmeTecApplication.getInstance().mixPanelTrack("Main@Search");

                // An empty query restores the full list through the static helper. That helper
                // does nothing while instance is null.
                if (TextUtils.isEmpty(newText)) {
                    MainPageFragment.notifyDataSetChanged();
                } else {
                    if (tourAdapter != null) {
                        tourAdapter.filterByName(newText);
                    }
                }

                return true;
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sort_by_updated_date:
                if (tourAdapter != null){

                    // SORT_TYPE stores 1, 2 or 3 for updated date, created date or name. Only the
                    // created-date sort passes true as its second argument.
                    AlmeTecApplication.getInstance().myDB().putInt("SORT_TYPE", 1);
                    tourAdapter.sort(TourAdapter.SortType.UPDATED_DATE, false);

                    // mixpanel tracking
                    AlmeTecApplication.getInstance().mixPanelSortingTrack("updatedDate");
                }
                return true;

            case R.id.sort_by_created_date:
                if (tourAdapter != null){

                    AlmeTecApplication.getInstance().myDB().putInt("SORT_TYPE", 2);
                    tourAdapter.sort(TourAdapter.SortType.CREATED_DATE, true);

                    // mixpanel tracking
                    AlmeTecApplication.getInstance().mixPanelSortingTrack("createdDate");
                }
                return true;
            case R.id.sort_by_name:
                if (tourAdapter != null){
                    AlmeTecApplication.getInstance().myDB().putInt("SORT_TYPE", 3);
                    tourAdapter.sort(TourAdapter.SortType.NAME, false);

                    AlmeTecApplication.getInstance().mixPanelSortingTrack("name");
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean isNavigationFragment() {
        return true;
    }

    @Override
    public int getTitleResId() {
        return R.string.nav_item_tours;
    }

    @Override
    public void onRefresh() {
        //  If online
        if (AlmeTecApplication.getInstance().isOnline()) {
            getSwipeRefreshLayout().setRefreshing(true);
            getData(0, true);
        } else {
            new AlertDialog.Builder(getContext(), R.style.AppDialogTheme)
                    .setTitle(getString(R.string.network_issue))
                    .setMessage(getString(R.string.offline_message))
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
            getSwipeRefreshLayout().setRefreshing(false);
        }
    }

    @Subscribe
    public void onTokenRefreshed(TokenEvent.TokenRefreshed event) {
        // Clears any progress left from the request that met the expired token, then asks for page
        // 0 again through the static instance.
        hideProgress();
        fillDataFirst();
        Timber.e("onRefreshed");
    }

    // Called on the main/UI thread.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTourListEvent(TourListEvent event) {
        // A code of 0 only stops the spinner and leaves the stored list as it is.
        if(event.getCode() == 0) {
            getSwipeRefreshLayout().setRefreshing(false);
            return;
        }
        // A null model becomes an empty list, so a refresh still clears stored non-draft tours.
        List<Tour> tours = new ArrayList<>();
        TourList list = (TourList) event.getModel();
        if(list != null) {
            tours = list.getTours();
        }
        updateTourList(tours);
    }

    // Retrieve Message Event.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        // Messages with no matching case are ignored, and every case works on mTour.
        switch (messageEvent.getMessage()) {
            case DELETE:
                deleteTour();
                break;
            case SHARE_TOUR:
                shareTour(false);
                break;
            case SHARE_UNBRANDED_TOUR:
                shareTour(true);
                break;
            case OPEN_VIEWER:
                openWebViewer();
        }
    }

    @Subscribe
    public void onTourDelete(TourEvent.DeleteTourEvent evt) {
        hideProgress();
        // With code 0 the user sees "not found" and the local store is left untouched.
        if(evt.getCode() == 0) {
            AlertDialogUtility.showAlertDialog(getContext(), "",
                    getString(R.string.tour_is_not_found),
                    getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                    });
            return;
        }
        AlertDialogUtility.showAlertDialog(getContext(), "",
                getString(R.string.tour_is_deleted_msg),
                getString(R.string.ok), (dialog, which) -> {
                    dialog.dismiss();
                    // The stored copy is removed only after the user taps OK, and only if a tour
                    // is still selected.
                    if(mTour != null) {
                        jsonDB().delete(Tour.class, String.valueOf(mTour.getId()));
                        notifyDataSetChanged();
                    }
                });
    }

    void getData(int offset, boolean visible) {

        // Check Token before requesting Server API.
        if (getApp().isTokenExpired())  {

            getApp().refreshToken();
            return;
        }

        if (visible) { getSwipeRefreshLayout().setRefreshing(visible); }
        // The answer arrives as a TourListEvent, which onTourListEvent handles.
        TourService.getInstance().tours(getApp().getUser_2().getId(), offset);
    }


    private void updateTourList(List<Tour> tours) {
        List<Tour> savedTour = jsonDB().list(Tour.class);
        // A running spinner means a full reload, so stored tours whose status is not DRAFT are
        // deleted first and local drafts survive. Example: the store holds draft D and tour X, and
        // the server returns Y plus Z marked DELETED. X is removed, Y is saved, Z is skipped, and
        // the store ends as D and Y.
        if (getSwipeRefreshLayout().isRefreshing()) {
            for (Tour item : savedTour) {
                if (!item.getStatus().equalsIgnoreCase("DRAFT")) {
                    jsonDB().delete(Tour.class, String.valueOf(item.getId()));
                }
            }
            getSwipeRefreshLayout().setRefreshing(false);
            tourAdapter.refresh();
            lastOffset = 0;
        }
        // Tours marked DELETED are skipped; all the others are saved to the store.
        for (Tour t : tours) {
            if(!t.getStatus().equalsIgnoreCase("DELETED")) {
                jsonDB().save(t);
            }

        }
        Updater.updated("LAST_TOUR_UPDATES");
        // After the store changes, this list and the draft project page are both redrawn.
        tourAdapter.defaultItems();
        tourAdapter.notifyDataSetChanged();
        DraftProjectPageFragment.notifyDataSetChanged();
    }


    private void openWebViewer() {
        if (mTour == null) {
            return;
        }

        Intent intent = new Intent(this.getContext(), WebViewer360Activity.class);
        // The selected tour goes to the viewer together with a flag marking it as an online tour.
        intent.putExtra("shared_tour", mTour);
        intent.putExtra("shared_tour_online", true);
        startActivity(intent);
    }


    private void shareTour(boolean isMls) {
        // The link ends in the tour id, for example /tour/42.
        String url = "https://viewer2.panorama.example/tour/" +  mTour.getId();
        String content = getString(R.string.share_tour_text, url);
        String subject = getString(R.string.share_tour_title);
        // When isMls is true the text comes from mls_share_tour_text, the link gets "?mls=true"
        // (for example /tour/42?mls=true) and the subject is empty.
        if (isMls) {
            content = getString(R.string.mls_share_tour_text, url + "?mls=true");
            subject = "";
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, content);
        // A chooser lets the user pick the app that receives the plain-text message.
        startActivity(Intent.createChooser(intent,
                getString(R.string.share_via)));
    }


    private void deleteTour() {
        if(mTour != null) {

            if (getApp().isTokenExpired())  {

                getApp().refreshToken();
                return;
            }

            // The progress dialog stays up until hideProgress runs; onTourDelete is the handler
            // here that calls it.
            TourService.getInstance().update(mTour.getId());
            showProgress();
        }
    }


    public boolean isProgress() {
        // True only while a dialog from showProgress is still on screen.
        return (progressDialog != null && progressDialog.isShowing()) ? true : false;
    }


    public void showProgress() {
        // Each call makes a new dialog. Failures are logged rather than thrown, so callers keep
        // running.
        try {
            progressDialog = new ProgressDialog(getContext(), android.R.style.Theme_Material_Light_Dialog_Alert);
            progressDialog.setMessage(getString(R.string.loading));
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


    @Subscribe
    public void onTourSingleEvent (TourEvent.SingleTourEvent evt) {
        // Only the tab that asked, and so shows its progress, takes the answer.
        if (!isProgress()) return;
        hideProgress();
        // A code of 0 ends here once the dialog is hidden.
        if(evt.getCode() == 0) {
            return;
        }

        Tour tour = evt.getModel();
        // A tour still processing only gets a message. A finished tour reloads the list after OK,
        // but only if online, and its processing record is cleared.
        if (tour.isOnProcess() || tour.isAscProcessing()) {
            AlertDialogUtility.showAlertDialog(getContext(), "",
                    getString(R.string.tour_is_processed),
                    getString(R.string.ok), (dialog, which) -> {
                        dialog.dismiss();
                    });

            // Status 1 leaves the stored processing entries as they are.
            updateTourList(mTour.getProcessTempId(), 1);

        } else {
            AlertDialogUtility.showAlertDialog(getContext(), "",
                    getString(R.string.tour_processed_successfully),
                    getString(R.string.ok), (dialog, which) -> {

                        if (Utils.isOnline(getContext())) {
                            getSwipeRefreshLayout().setRefreshing(true);
                            getData(0, true);
                        }
                        dialog.dismiss();

                    });

            // Status 0 drops the matching entry from tmp_tours.
            updateTourList(mTour.getProcessTempId(), 0);


        }
    }


    /**
     * An entry is removed only from the online projects that have a processTempId, whose
     * processTempId equals tid, and only when status is 0.
     */
    private void updateTourList(String tid, int status) {

        // Matching uses processTempId, but removal uses the project's id. Example: a tid of "p1"
        // matches an online project with id "17", and the tmp_tours entry whose projectId is "17"
        // is dropped.
        List<Tour> list = tourAdapter.getOnlineProjects();
        for (Tour item: list) {
            if (item.getProcessTempId() == null) {
                continue;
            }

            if (item.getProcessTempId().equals(tid) && status == 0) {
                updateTourStatusDB(item.getId());
            }
        }
    }


    // Removes the given project from the stored temporary tour statuses.
    private void updateTourStatusDB(String tid) {
        // getListObject returns a list of plain objects, so the double cast gives it the
        // TourStatus element type.
        ArrayList<TourStatus> tours = (ArrayList<TourStatus>) (ArrayList)
                AlmeTecApplication.getInstance().myDB().getListObject("tmp_tours", TourStatus.class);

        ArrayList<TourStatus> filteredTours = new ArrayList<>();
        // A null list or a null tid returns early and leaves tmp_tours as it is.
        if (tours == null ||  tid == null) { return; }
        for (TourStatus item: tours) {
            // Entries whose projectId equals tid are dropped; the rest keep their order.
            if (item.getProjectId().equals(tid)) {
                continue;
            }

            filteredTours.add(item);
        }

        // putListObject takes a list of Object, so the filtered entries are copied into one.
        ArrayList<Object> set = new ArrayList<>();
        for (TourStatus item: filteredTours) {
            set.add(item);
        }
        AlmeTecApplication.getInstance().myDB().putListObject("tmp_tours", set);
        return;
    }


    /**
     * Bottom-sheet menu for the selected tour. Each row posts one of the MessageEvent constants
     * and closes the sheet, and the host fragment performs the action on mTour.
     */
    public static class TourMenuFragment extends BottomSheetDialogFragment {
        private Unbinder unbinder;

        @Override
        public void setupDialog(Dialog dialog, int style) {
            super.setupDialog(dialog, style);
            View contentView = View.inflate(getContext(), R.layout.fragment_bottomsheet_tour_menu, null);
            dialog.setContentView(contentView);
            // The returned Unbinder must be released in onDestroyView so that the rows drop their
            // listeners.
            unbinder = ButterKnife.bind(this, contentView);
        }

        @OnClick(R.id.open_viewer_layout)
        void onOpenViewerClick() {
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMessage(OPEN_VIEWER);
            EventBus.getDefault().post(messageEvent);

            dismiss();
        }

        @OnClick(R.id.share_layout)
        void onShareClick() {
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMessage(SHARE_TOUR);
            EventBus.getDefault().post(messageEvent);

            dismiss();
        }

        @OnClick(R.id.share_unbranded_layout)
        void onShareUnbrandClick() {
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMessage(SHARE_UNBRANDED_TOUR);
            EventBus.getDefault().post(messageEvent);

            dismiss();
        }

        @OnClick(R.id.delete_tour_layout)
        void onDeleteClick() {
            // Delete asks for confirmation first. Both buttons close the dialog and the sheet, but
            // only the positive button posts DELETE.
            AlertDialogUtility.showAlertDialog(getActivity(), "",
                    getString(R.string.delete_tour_dialog_msg),
                    getString(R.string.yes), (dialog, which) -> {
                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.setMessage(DELETE);
                        EventBus.getDefault().post(messageEvent);

                        dialog.dismiss();
                        dismiss();
                    }, getString(R.string.action_cancel), (dialog, which) -> {
                        dialog.dismiss();
                        dismiss();
                    });
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Unbinding is allowed only once; a second call throws.
            unbinder.unbind();
        }
    }


    /**
     * Does nothing when no view instance is registered, so callers on other screens need no check
     * of their own.
     */
    public static void fillDataFirst () {
        if (instance == null) {
            return;
        }

        instance.getData(0, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }


    /**
     * Stops the spinner and reloads the adapter's default items. Exceptions are logged rather than
     * thrown, so callers on other screens keep running.
     */
    public static void notifyDataSetChanged () {
        try {
            if (instance == null) {
                return;
            }

            instance.getSwipeRefreshLayout().setRefreshing(false);
            instance.tourAdapter.defaultItems();
            instance.tourAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Timber.e(e, "notifyDataSetChanged");
        }
    }


    /**
     * Only stops the spinner, with the same null check and logging.
     */
    public static void cancelRefreshing() {
        try {
            if (instance == null) {
                return;
            }

            instance.getSwipeRefreshLayout().setRefreshing(false);
        } catch (Exception e) {
            Timber.e(e, "cancelRefreshing");
        }
    }

}

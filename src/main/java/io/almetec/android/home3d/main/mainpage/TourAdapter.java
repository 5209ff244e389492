/*
 * Binds the non-draft tours kept in the app's JSON store to card rows of a RecyclerView and sends
 * taps back through ITourClickListener. The list is loaded and ordered once in defaultItems, which
 * also keeps a copy in searchResult. filterByName rebuilds items from that copy, while sort swaps
 * in a freshly read and ordered list. The three-argument constructor also adds a scroll listener
 * that asks for more data through onScroll when the last rows come near. The context given to
 * either constructor must be an AppCompatActivity, since tapping a thumbnail casts it to start the
 * detail screen.
 */
package io.almetec.android.home3d.main.mainpage;

import android.content.Context;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.TourViewDetailActivity;
import io.almetec.android.home3d.main.eventbus.MessageEvent;
import io.almetec.android.home3d.main.mainpage.cloud_page.RecyclerViewPositionHelper;
import io.almetec.android.home3d.main.model.Tour;
import io.almetec.android.home3d.main.model.User;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class TourAdapter extends RecyclerView.Adapter<TourAdapter.TourViewHolder> {

    private String TAG = TourAdapter.class.getSimpleName();

    /**
     * Holds the views of one tour_item_card2 row, looked up once so that binding does not search
     * the layout again.
     */
    public class TourViewHolder extends RecyclerView.ViewHolder {

        ImageView tourThumbView;
        TextView nameView, dateView, statusView, actionView;

        public TourViewHolder(View v) {
            super(v);

            tourThumbView = (ImageView) v.findViewById(R.id.tour_item_thumb);
            nameView = (TextView) v.findViewById(R.id.tour_item_name);
            dateView = (TextView) v.findViewById(R.id.tour_item_date);
            statusView = (TextView) v.findViewById(R.id.tour_item_status);
            actionView = (TextView) v.findViewById(R.id.tour_item_action_type);
        }
    }

    Context context;
    /**
     * Rows currently shown; getItemCount, binding and both click handlers all read from this list.
     */
    List<Tour> items;
    /**
     * Copy of the list built in defaultItems; filterByName always filters from it, and sort never
     * changes it.
     */
    List<Tour> searchResult;

    /**
     * Callbacks the hosting screen implements: the two click methods split taps by processing
     * state, and onScroll asks for more rows.
     */
    interface ITourClickListener {
        void onProjectClick(Tour item);

        void onOnlineProjectClick(Tour item);

        void onScroll(int count);
    }

    ITourClickListener iTourClickListener;

    /**
     * Loads and orders the tours right away; unlike the other constructor, it adds no paging
     * scroll listener.
     */
    public TourAdapter(Context context, ITourClickListener iTourClickListener) {
        this.context = context;
        setHasStableIds(true);
        defaultItems();
        this.iTourClickListener = iTourClickListener;
    }

    /**
     * Set by sort; chooses whether rows show the created date or the other date string.
     */
    boolean isByCreatedDate = false;

    /**
     * Clears the paging counters so the next threshold check starts from a fresh total; loading
     * keeps its current value.
     */
    public void refresh() {
        previousTotal = 0;
        firstVisibleItem = 0;
        visibleItemCount = 0;
        totalItemCount = 0;
    }

    RecyclerViewPositionHelper mRecyclerViewHelper;

    private int visibleItemCount;
    private int totalItemCount;
    private int firstVisibleItem;

    private int previousTotal = 0; // The total number of items in the dataset after the
    // last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.

    public TourAdapter(Context context, ITourClickListener iTourClickListener, EmptyRecyclerView recyclerView) {
        this.context = context;
        setHasStableIds(true);
        defaultItems();
        this.iTourClickListener = iTourClickListener;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager mLayoutManager
                        = (LinearLayoutManager) recyclerView.getLayoutManager();

                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mRecyclerViewHelper.getItemCount();
                firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

                // While waiting, a grown total means the last load arrived, so paging opens again
                // and the new total becomes the baseline. Example: loading is true and
                // previousTotal is 0; at the first scroll with 20 rows, loading turns false and
                // previousTotal becomes 20.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }

                // Asks for more once five or fewer rows lie below the visible ones. With 20 rows,
                // first visible 12 and 4 children, 20 <= 21, so onScroll(20) runs, and loading
                // stays true until the total exceeds 20.
                if (!loading && (totalItemCount <= (firstVisibleItem + visibleItemCount + visibleThreshold))) {
                    // End has been reached
                    iTourClickListener.onScroll(totalItemCount);
                    loading = true;
                }
            }
        });
    }

    @Override
    public TourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_item_card2,
                parent, false);

        TourViewHolder holder = new TourViewHolder(v);
        // The position is read at tap time, not bind time, and checked because the row may have
        // been removed or the list replaced since it was bound.
        holder.tourThumbView.setOnClickListener(view -> {
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION || position >= items.size())
                return;
            TourViewDetailActivity.launch((AppCompatActivity) context, holder.tourThumbView, holder.nameView, items.get(position));
        });

        holder.itemView.setOnClickListener(view -> {
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            if (holder.getAdapterPosition() >= items.size())
                return;
            Tour item = items.get(holder.getAdapterPosition());
            // Each row tap also posts a MessageEvent on the default EventBus before the tap is
            // routed.
            MessageEvent event=new MessageEvent();
            event.setMessage("Testing from TourAdapter. Tour name = "+item.getName());
            EventBus.getDefault().post(event);
            // Tours with neither processing flag set go to onOnlineProjectClick; a tour with
            // either flag set goes to onProjectClick.
            if (!item.isOnProcess()) {
                if (item.isAscProcessing())
                    iTourClickListener.onProjectClick(item);
                else
                    iTourClickListener.onOnlineProjectClick(item);
            } else
                iTourClickListener.onProjectClick(item);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(final TourViewHolder holder, int position) {

        final Tour item = items.get(position);

        holder.nameView.setText(item.getName());
        // Which date is shown depends on the flag from the last sort call.
        if (isByCreatedDate)
            holder.dateView.setText(item.createdDateString());
        else
            holder.dateView.setText(item.dateString());

        if(item != null) {
            // Status is hidden first because holders are reused and may still show another tour's
            // processing label.
            holder.statusView.setVisibility(View.INVISIBLE);

            if (item.isOnProcess() || item.isAscProcessing()) {
                holder.statusView.setVisibility(View.VISIBLE);
                holder.statusView.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                holder.statusView.setText(R.string.processing);
            }
            // The drawable is cleared in the else branch for the same reuse reason; only
            // isAscProcessing tours get the waiting icon.
            if (item.isAscProcessing())
                holder.statusView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        context.getDrawable(R.drawable.ic_waiting), null);
            else
                holder.statusView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

            holder.actionView.setVisibility(View.INVISIBLE);

            // Glide loads the thumbnail asynchronously into the reused ImageView and shows
            // default_scene if loading fails.
            Glide.with(context)
                    .load(item.getThumbUrl())
                    .error(R.mipmap.default_scene)
                    .into(holder.tourThumbView);
        } else {
            Timber.e( "There is not a tour, tour is null!");
        }
    }

    /**
     * True when a folder exists at the public directory named by extract_folder_name, then
     * uploads/<user id>/projects/<tour id>; false when the application has no user.
     */
    boolean tourDownloaded(Tour item) {
        User user = AlmeTecApplication.getInstance().user();
        if (user == null)
            return false;
        String userId = user.getId();
        String AppDir = context.getResources().getString(R.string.extract_folder_name);
        File itemFile = new File(Environment.getExternalStoragePublicDirectory(AppDir), "uploads"
                + File.separator + userId + File.separator + "projects" + File.separator
                + item.getId());
        return itemFile.exists();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0:items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public interface SortType {
        int CREATED_DATE = 0;
        int UPDATED_DATE = 1;
        int NAME = 2;
    }

    /**
     * Matches names case-insensitively by substring; an empty query restores the whole
     * searchResult copy. Does nothing while items is null.
     */
    public void filterByName(String text) {
        text = text.toLowerCase();
        if (items == null) return;
        items.clear();
        if (text.length() == 0) items.addAll(searchResult);
        else {
            for (Tour item : searchResult) {
                if (item.getName().toLowerCase().contains(text)) items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Rereads the store instead of reordering items, so any active filter is dropped. Each known
     * sort type replaces items with the new sorted list; other values leave items as it was but
     * still notify.
     */
    public void sort(int sortType, boolean isCreatedDate) {
        isByCreatedDate = isCreatedDate;
        List<Tour> tourList = getOnlineProjects();
        if (tourList == null) return;
        switch (sortType) {
            case SortType.CREATED_DATE:
                items.clear();
                Collections.sort(tourList, Tour.Comparators.CREATED_DATE);
                items = tourList;
                break;
            case SortType.UPDATED_DATE:
                items.clear();
                Collections.sort(tourList, Tour.Comparators.UPDATED_DATE);
                items = tourList;
                break;
            case SortType.NAME:
                items.clear();
                Collections.sort(tourList, Tour.Comparators.NAME);
                items = tourList;
                break;
        }
        notifyDataSetChanged();
    }

    public List<Tour> getItems() {
        return items;
    }

    /**
     * Builds a new list on every call, skipping null entries and those with status DRAFT, so
     * callers may sort it freely.
     */
    public List<Tour> getOnlineProjects() {
        List<Tour> tourList = new ArrayList<>();
        List<Tour> tmpTourList = AlmeTecApplication.getInstance().jsonDB().list(Tour.class);

        for (Tour item: tmpTourList) {
            if (item == null) continue;

            String status = item.getStatus();
            if (status.equals("DRAFT")) continue;
            tourList.add(item);
        }
        return tourList;
    }

    /**
     * Called by both constructors, so the list is ready before any binding happens.
     */
    void defaultItems() {
        List<Tour> tourList = getOnlineProjects();

        int sortType = AlmeTecApplication.getInstance().myDB().getInt("SORT_TYPE");

        // Stored sort type: 3 = name, 2 = created date, anything else = updated date
        switch (sortType) {
            case 3:
                Collections.sort(tourList, Tour.Comparators.NAME);
                break;
            case 2:
                Collections.sort(tourList, Tour.Comparators.CREATED_DATE);
                break;
            default:
                Collections.sort(tourList, Tour.Comparators.UPDATED_DATE);
        }
        items = tourList;
        searchResult = new ArrayList<>();
        // A separate list, so clearing items in filterByName does not also empty the source it
        // refills from.
        searchResult.addAll(items);
    }
}

/*
 * Shows the locally stored tours whose status is "DRAFT" as cards in a RecyclerView. defaultItems
 * reads them from the app's JSON database, sorts them by update date and copies them into
 * searchResult. filterByName matches names against that copy, while sort reads the database again
 * and replaces items. Tapping a card either hands a tour that is in process to the
 * ITourClickListener or opens the tour editor. isByCretedDate, set by sort, picks which date each
 * card shows.
 */
package io.almetec.android.home3d.main.mainpage.onprocedure_page;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.activity.TourEditiorActivity;
import io.almetec.android.home3d.main.eventbus.MessageEvent;
import io.almetec.android.home3d.main.model.Tour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class DraftProjectAdapter extends RecyclerView.Adapter<DraftProjectAdapter.TourViewHolder> {
    /**
     * The list the RecyclerView draws. filterByName refills it in place; sort and defaultItems
     * swap in a new list.
     */
    List<Tour> items;
    /**
     * Copy made by defaultItems. filterByName rebuilds items from it, so names dropped by one
     * query come back with the next.
     */
    List<Tour> searchResult;
    /**
     * Holds the last type argument given to sort, whatever the sort order. When true, cards show
     * the creation date.
     */
    boolean isByCretedDate = false;
    Context context;
    ITourClickListener listener;

    public DraftProjectAdapter(Context context, ITourClickListener clickListener) {
        this.context = context;
        this.listener = clickListener;
        // Loads and sorts the drafts at once, so getItemCount has data before the first layout
        // pass.
        defaultItems();
    }

    @Override
    public TourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tour_item_card2, parent, false);
        final TourViewHolder holder = new TourViewHolder(v);

        // The position is read at click time rather than bind time, because the holder can be
        // rebound or moved after it is created.
        v.setOnClickListener(view -> {
            // NO_POSITION occurs while the adapter is changing. The size check covers a list that
            // filtering shrank after this card was laid out.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (holder.getAdapterPosition() >= items.size()) return;
            Tour tour = items.get(holder.getAdapterPosition());
            MessageEvent message = new MessageEvent();
            message.setMessage("Testing from TourAdapter. Tour name = " + tour.getName());
            // The event goes to the default EventBus on every valid click, before the tour is
            // routed.
            EventBus.getDefault().post(message);
            // Tours in process go to the listener, which the fragment uses to query the server.
            // Every other tour opens in the editor.
            if (tour.isOnProcess()) {
                listener.onProjectClick(tour);
            } else {
                // Launch tour editor
                TourEditiorActivity.launch((BaseActivity) context, holder.tourThumbView, holder.nameView, tour);

                // Mixpanel
                AlmeTecApplication.getInstance().mixPanelTour("Main@EnterTour", tour.getId(), tour.getName(), "Not Uploaded");
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(TourViewHolder holder, int position) {
        Tour tour = items.get(position);

        // Name
        holder.nameView.setText(tour.getName());

        // Hide loader image view
        holder.loaderImgView.setVisibility(View.GONE);

        // Date
        if (isByCretedDate){
            // Example: after sort(NAME, true) the cards are ordered by name but still show
            // createdDateString.
            holder.dateView.setText(tour.createdDateString());
        }else {
            holder.dateView.setText(tour.dateString());
        }

        // Status
        if (tour != null) {
            // Get status
            if (tour.isOnProcess()) {
                // Processing
                holder.actionView.setVisibility(View.INVISIBLE);
                holder.statusView.setText(R.string.tour_main_status_processing);
            } else {
                if (tour.isEmpty()) {
                    // Tour has no image
                    holder.actionView.setVisibility(View.INVISIBLE);
                    holder.statusView.setText(R.string.empty_tour);
                    holder.tourThumbView.setVisibility(View.VISIBLE);
                } else if (tour.isASCMode()) {
                    // ASC tour
                    holder.actionView.setVisibility(View.VISIBLE);
                    holder.actionView.setText(R.string.tour_main_status_asc_tour);
                    holder.statusView.setText(R.string.tour_main_status_needs);
                    holder.tourThumbView.setVisibility(View.VISIBLE);
                } else {
                    // Not uploaded
                    holder.actionView.setVisibility(View.INVISIBLE);
                    holder.statusView.setText(R.string.tour_main_status_needs);
                    holder.tourThumbView.setVisibility(View.VISIBLE);
                }
            }

            holder.statusView.setVisibility(View.VISIBLE);

            // Show image with glide
            Glide.with(context)
                    .load(tour.sceneImageUrl())
                    .centerCrop()
                    .placeholder(R.mipmap.default_scene)
                    .into(holder.tourThumbView);

        } else {
            Timber.e("There is not a tour, tour is null!");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cards.
        return items == null ? 0 : items.size();
    }

    /**
     * Matching is a case-insensitive substring test. For example, "hall" keeps "Main Hallway". An
     * empty query restores all of searchResult. query itself must not be null.
     */
    public void filterByName(String query) {
        String text = query.toLowerCase();
        if (items == null) return;
        items.clear();

        if (text.length() == 0) {
            items.addAll(searchResult);
        } else {
            for (Tour tour : searchResult) {
                if (tour.getName().toLowerCase().contains(text)) {
                    items.add(tour);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * sortType picks the comparator and type only picks the shown date. Reading the database again
     * discards any active name filter. An unknown sortType leaves items as they are, but the
     * adapter is still notified.
     */
    public void sort(int sortType, boolean type) {
        List<Tour> tours = getDraftProjects();
        isByCretedDate = type;
        if (tours == null) return;
        switch (sortType) {
            case SortType.CREATED_DATE:
                // The old list is cleared and then replaced by the freshly sorted one.
                items.clear();
                Collections.sort(tours, Tour.Comparators.CREATED_DATE);
                items = tours;
                break;

            case SortType.UPDATED_DATE:
                items.clear();
                Collections.sort(tours, Tour.Comparators.UPDATED_DATE);
                items = tours;
                break;

            case SortType.NAME:
                items.clear();
                Collections.sort(tours, Tour.Comparators.NAME);
                items = tours;
                break;

        }
        notifyDataSetChanged();
    }

    public List<Tour> getItems() {
        return items;
    }

    /**
     * Builds a new list on each call. Null entries are skipped, and only the exact, case-sensitive
     * status "DRAFT" is kept, so getStatus must not return null.
     */
    public List<Tour> getDraftProjects() {
        List<Tour> draftProjects = new ArrayList<Tour>();
        List<Tour> tours = AlmeTecApplication.getInstance().jsonDB().list(Tour.class);

        for (Tour tour : tours) {
            if (tour == null) continue;
            if (tour.getStatus().equals("DRAFT")) {
                draftProjects.add(tour);
            }
        }
        return draftProjects;
    }

    /**
     * The fragment calls this after writing to the database. It resets the filter and the sort
     * order, and searchResult gets its own copy so later clears of items leave it intact.
     */
    void defaultItems() {
        List<Tour> tours = getDraftProjects();
        Collections.sort(tours, Tour.Comparators.UPDATED_DATE);
        items = tours;
        searchResult = new ArrayList<>();
        searchResult.addAll(items);
    }

    /**
     * Looks up the card's child views once, so binding does not search the view tree again.
     */
    public class TourViewHolder extends RecyclerView.ViewHolder{
        ImageView tourThumbView;
        TextView nameView;
        TextView dateView;
        TextView statusView;
        TextView actionView;
        ImageView emptyTourThumbView;
        ImageView loaderImgView;

        public TourViewHolder(View itemView) {
            super(itemView);
            tourThumbView = itemView.findViewById(R.id.tour_item_thumb);
            nameView = itemView.findViewById(R.id.tour_item_name);
            dateView = itemView.findViewById(R.id.tour_item_date);
            statusView = itemView.findViewById(R.id.tour_item_status);
            actionView = itemView.findViewById(R.id.tour_item_action_type);
            emptyTourThumbView = itemView.findViewById(R.id.empty_tour_item_thumb);
            loaderImgView = itemView.findViewById(R.id.loader_img);
        }
    }

    /**
     * Only called for tours whose isOnProcess is true.
     */
    interface ITourClickListener {
        void onProjectClick(Tour tour);
    }

    /**
     * Values matched by the switch in sort.
     */
    public interface SortType{
        int CREATED_DATE = 0;
        int UPDATED_DATE = 1;
        int NAME = 2;
    }
}

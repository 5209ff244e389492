/*
 * Shows the cloud panoramas cached in the app's JSON store as cards and asks the host for more
 * data when scrolling nears the end of the list. The items list is filled from the store once in
 * the constructor and again whenever the host calls getCloudPanoItems, which the host must follow
 * with notifyDataSetChanged. A scroll listener tracks item counts across calls, and the loading
 * flag with previousTotal lets only one request through per growth of the list. Edit and delete
 * taps on a card go back to the host through CloudPanoCallback.
 */
package io.almetec.android.home3d.main.mainpage.cloud_page;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.mainpage.EmptyRecyclerView;
import io.almetec.android.home3d.main.model.CloudPano;

import java.util.List;

import timber.log.Timber;

public class CloudPageAdapter extends RecyclerView.Adapter<CloudPageAdapter.CloudViewHolder> {

    public static String TAG = "CloudPageAdapter";
    List<CloudPano> items;
    Context mContext;
    private int firstVisibleItem, visibleItemCount, totalItemCount;

    RecyclerViewPositionHelper mRecyclerViewHelper;
    CloudPanoCallback cloudPanoCallback = null;
    private CloudPageAdapter cloudPageAdapter;
    /**
     * Item count seen when the last requested page arrived; a new request is only possible once
     * the count has grown past it.
     */
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = true; // True if we are still waiting for the last set of data to load.
    /**
     * Example: with 20 items, the first visible at 10 and 4 visible, 10 + 4 + 8 = 22 is at least
     * 20, so the next page is requested.
     */
    private int visibleThreshold = 8; // The minimum amount of items to have below your current scroll position before loading more.

    private RecyclerView recyclerView;
    private CloudPano mCloudPano;

    /**
     * creates CloudPageAdapter
     * @param mContext
     * @param cloudCallback
     * @param recyclerView
     */
    public CloudPageAdapter(Context mContext, final CloudPanoCallback cloudCallback, EmptyRecyclerView recyclerView){

        this.mContext = mContext;

        this.cloudPanoCallback = cloudCallback;

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                // The helper supplies the total item count and first visible position used below.
                mRecyclerViewHelper = RecyclerViewPositionHelper.createHelper(recyclerView);

                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = mRecyclerViewHelper.getItemCount();
                firstVisibleItem = mRecyclerViewHelper.findFirstVisibleItemPosition();

                // While waiting, any growth in the count is taken as the arrival of the page: e.g.
                // previousTotal 0 and 20 items now sets previousTotal to 20 and clears loading.
                if (loading) {
                    if (totalItemCount > previousTotal) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }
                }
                if (!loading && totalItemCount <= (firstVisibleItem + visibleItemCount + visibleThreshold)) {
                    // End has been reached
                    cloudCallback.onScroll(totalItemCount);
                    // Blocks further requests until the count grows past previousTotal, so
                    // repeated scroll events near the end send a single request.
                    loading = true;
                }
            }
        });
        getCloudPanoItems();
    }

    public void refresh() {

        // Resets the paging counters so that, after the cache is cleared, the next item count
        // counts as growth; the loading flag is left as it is.
        previousTotal = 0;
        firstVisibleItem =0;
        visibleItemCount =0;
        totalItemCount =0;
    }

    @Override
    public CloudViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.cloud_pano_item_card, parent, false);
        return new CloudViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CloudViewHolder holder, int position) {

        // Buttons are wired before the null check, so a null item still passes null to the
        // callbacks, which the fragment checks for.
        final CloudPano cloudPano = items.get(position);
        holder.btnEditPano.setOnClickListener((v) -> {
            cloudPanoCallback.onEdit(cloudPano);
        });

        holder.btnDeletePano.setOnClickListener((v)->{
            cloudPanoCallback.onDelete(cloudPano, position);
        });

        if(cloudPano != null) {
            holder.nameView.setText(!TextUtils.isEmpty(cloudPano.getName()) ? cloudPano.getName() : "");

            // Glide loads the thumbnail scaled to fit a 400 by 600 box, showing the default scene
            // image until it is ready.
            Glide.with(mContext)
                .load(cloudPano.getThumbUrl())
                .override(400, 600)
                .fitCenter()
                .placeholder(R.mipmap.default_scene)
                .into(holder.cloudImgView);
        } else {
            Timber.e("There is not a cloud image, cloud item is null!");
        }
    }

    @Override
    public int getItemCount() {
        // Reports 0 while items is null.
        return items == null ? 0 : items.size();
    }

    public List<CloudPano> getCloudPanoItems() {

        // Replaces the list with the store's current contents; the RecyclerView is not told, so
        // callers notify it afterwards.
        items = AlmeTecApplication.getInstance().jsonDB().list(CloudPano.class);

        return items;
    }

    /**
     * Implemented by the host fragment; onScroll receives the current item count, which the
     * fragment uses as the start index of the next page.
     */
    interface CloudPanoCallback {
        void onItemClick();
        void onScroll(int totalItemCount);
        void onDelete(CloudPano pano, int position);
        void onEdit(CloudPano pano);
    }

    public class CloudViewHolder extends RecyclerView.ViewHolder  {

        ImageView cloudImgView;
        TextView nameView;
        ImageButton btnDeletePano;
        ImageButton btnEditPano;

        /**
         * Looks up the card's views once, when the layout is inflated, so binding does not search
         * the view tree again.
         */
        public CloudViewHolder(View view) {
            super(view);

            cloudImgView = (ImageView)view.findViewById(R.id.cloud_img_view);
            nameView = (TextView)view.findViewById(R.id.txt_address);
            btnDeletePano = (ImageButton)view.findViewById(R.id.btn_delete);
            btnEditPano = (ImageButton)view.findViewById(R.id.btn_edit);
        }
    }
}

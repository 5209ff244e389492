/*
 * Lets the user rename, add, delete and drag-reorder the areas of a Tour passed in the intent,
 * saving the tour only on the done action. Each change is applied both to the tour's area list and
 * to mItemArray, the label list shown by the drag list, and both lists are kept in the same order
 * by index. Back or Up finishes without saving and returns RESULT_CANCELED. If any area was
 * deleted, done first asks for confirmation before saving and returning RESULT_OK.
 */
package io.almetec.android.home3d.tourcontroller.edit;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragListView;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.model.Area;
import io.almetec.android.home3d.main.model.Tour;

import java.util.ArrayList;

import timber.log.Timber;

public class AreaEditorActivity extends BaseActivity {
    /**
     * One entry per area at the same index as in mTour.getAreas(): an id plus the label "name
     * (scene count)", so an area named Floor 1 with 3 scenes shows as "Floor 1 (3)".
     */
    private ArrayList<Pair<Long, String>> mItemArray;

    Tour mTour;

    /**
     * Set by any delete and cleared only when the confirmation dialog saves; while set, done asks
     * before saving.
     */
    private boolean isDeleted = false;
    private boolean isAdded = false;

    /**
     * Shared by the done action and the add button, so within 1000 ms of either press the other is
     * ignored as well; an add at 5000 ms blocks a done at 5600 ms.
     */
    private long lastClickTime = 0;

    /**
     * Builds the floating view shown during a drag by copying the pressed row's area name and
     * giving it a white70 background.
     */
    private static class MyDragItem extends DragItem {
        MyDragItem(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        public void onBindDragView(View clickedView, View dragView) {
            CharSequence text = ((TextView) clickedView.findViewById(R.id.area_name)).getText();
            ((TextView) dragView.findViewById(R.id.area_name)).setText(text);
            dragView.findViewById(R.id.area_list_item).setBackgroundColor(dragView.getResources().getColor(R.color.white70));
        }
    }

    @BindView(R.id.drag_list_view) DragListView mDragListView;
    @BindView(R.id.swipe_refresh_layout) MySwipeRefreshLayout mRefreshLayout;

    private ItemAdapter listAdapter;
    ItemAdapter.OnItemClickListener onItemClickListener = new ItemAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(int position) {
            editItem(position);
        }
        @Override
        public void onItemDeleteButtonClicked(int position) {
            isDeleted = true;
            mItemArray.remove(position);
            if (mTour.getAreas().size() > position) {
                mTour.getAreas().remove(position);
            }
            refreshList();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_editor);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_black_24dp);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.title_activity_edit_areas);

        // Without a tour there is nothing to edit, so the activity finishes and buildList is
        // skipped.
        if (getIntent().hasExtra("EXTRA_SHARED_TOUR")) {
            mTour = (Tour) getIntent().getSerializableExtra("EXTRA_SHARED_TOUR");
        }
        if (mTour == null) {
            Timber.e("mTour is NULL");
            finish();
        } else {
            buildList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_done:

                // Prevent spamming on button
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return true;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Deletions need confirmation; renames, additions and reorders are saved straight
                // away.
                if (isDeleted) {
                    showDialog();
                } else {
                    jsonDB().save(mTour);
                    setResult(RESULT_OK);
                    finish();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Edits made to mTour are not saved on this path, so the caller gets RESULT_CANCELED and
        // its stored tour is left unchanged.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick(R.id.add_area)
    void addNewArea() {

        // Prevent spamming on button
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        addArea();
    }

    private void buildList() { // Initialize
        mDragListView.getRecyclerView().setVerticalScrollBarEnabled(true);
        mDragListView.setDragListListener(new DragListView.DragListListenerAdapter() {
            @Override
            public void onItemDragStarted(int position) {
                mRefreshLayout.setEnabled(false);

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                mRefreshLayout.setEnabled(false);
                // Moves the area to match the new row order: with areas [A, B, C], moving 0 to 2
                // removes A to give [B, C] and then inserts it at index 2 to give [B, C, A].
                if (fromPosition != toPosition) {
                    Area removedItem = mTour.getAreas().get(fromPosition);
                    mTour.getAreas().remove(fromPosition);
                    mTour.getAreas().add(toPosition, removedItem);
                }
            }
        });

        // Get data
        mItemArray = new ArrayList<>();
        // Ids are the starting indexes, and labels are built from each area's name and scene
        // count.
        for (int i = 0; i < mTour.getAreas().size(); i++) {
            mItemArray.add(new Pair<>((long) (i), mTour.getAreas().get(i).getName() + " (" + mTour.getAreas().get(i).getScenes().size() + ")"));
        }

        mRefreshLayout.setScrollingView(mDragListView.getRecyclerView());
        mRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        // A refresh does no work; it only hides the spinner after 2000 ms.
        mRefreshLayout.setOnRefreshListener(() -> mRefreshLayout.postDelayed(() -> mRefreshLayout.setRefreshing(false), 2000));
        mRefreshLayout.setEnabled(false);
        mDragListView.setDragEnabled(true);

        setupListRecyclerView();
    }

    private void setupListRecyclerView() {
        mDragListView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        listAdapter = new ItemAdapter(mItemArray, R.layout.list_item, R.id.image, false);
        listAdapter.setOnItemClickListener(onItemClickListener);
        mDragListView.setAdapter(listAdapter, true);
        mDragListView.setCanDragHorizontally(false);
        mDragListView.setCustomDragItem(new MyDragItem(getApplicationContext(), R.layout.list_item));
    }

    void editItem(int itemIndex) {
        EditText input = new EditText(this);
        // The text box starts with the current name. Unlike addArea, an empty entry is accepted
        // and saved as the name.
        input.setText(mTour.getAreas().get(itemIndex).getName());
        input.setTextColor(Color.BLACK);
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle(R.string.edit_area_name)
                .setView(input)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                    String mListItem2 = input.getText().toString();
                    mTour.getAreas().get(itemIndex).setName(mListItem2);
                    // Rebuilds the label at the same index so the shown scene count and name match
                    // the renamed area.
                    mItemArray.set(itemIndex, new Pair<>((long) itemIndex, mTour.getAreas().get(itemIndex).getName() + " (" + mTour.getAreas().get(itemIndex).getScenes().size() + ")"));
                    refreshList();
                    getApp().mixPanelFloor("EditFloorList@Rename@OK", -1, mListItem2, -1);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.no, (dialogInterface, i) -> getApp().mixPanelTrack("EditFloorList@Rename@Cancel")).show();

    }

    void addArea() {

        EditText input = new EditText(this);

        // The suggested name comes from the current area count.
        input.setText(Area.getFloorName(mTour.getAreas().size()));
        input.setTextColor(Color.BLACK);
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle(R.string.dialog_title)
                .setView(input)
                .setPositiveButton(android.R.string.yes, (dialog, whichButton) -> {
                    String mListItem2 = input.getText().toString();
                    // An empty name adds nothing; the dialog still closes, because AlertDialog
                    // dismisses itself after a button click.
                    if(mListItem2.isEmpty()){
                        return;
                    }

                    mTour.addArea(mListItem2);
                    // Takes the last area as the one just added and gives its label that index as
                    // its id.
                    int index = mTour.getAreas().size() - 1;
                    mItemArray.add(new Pair<>((long) index, mTour.getAreas().get(index).getName() + " (" + mTour.getAreas().get(index).getScenes().size() + ")"));
                    refreshList();
                    getApp().mixPanelFloor("EditFloorList@AddFloor@Ok", -1, mListItem2, -1);
                    dialog.dismiss();
                })
                .setNegativeButton(android.R.string.no, (dialog, whichButton) -> {
                    dialog.dismiss();
                    getApp().mixPanelTrack("EditFloorList@AddFloor@Cancel");
                }).show();
    }

    void refreshList() {
        // Passes the same list back to the adapter so it redraws after changes made in place.
        listAdapter.setItemList(mItemArray);
    }

    void showDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.area_delete_notice_title);
        builder.setMessage(R.string.area_delete_notice_description);
        // Confirming clears the flag, saves the whole tour including its deletions, and closes
        // with RESULT_OK.
        builder.setPositiveButton(R.string.area_delete_answer_sure, (dialog, which) -> {
            Toast.makeText(getApplicationContext(), R.string.area_delete_save, Toast.LENGTH_LONG).show();
            isDeleted = false;
            jsonDB().save(mTour);
            setResult(RESULT_OK);
            finish();
        });
        // Cancelling only shows a toast; the deletions stay in mTour and isDeleted stays set, so
        // the next done asks again.
        builder.setNegativeButton(R.string.area_delete_answer_cancel, (dialog, which) -> Toast.makeText(getApplicationContext(), R.string.area_delete_cancel, Toast.LENGTH_LONG).show());
        builder.show();

    }
}

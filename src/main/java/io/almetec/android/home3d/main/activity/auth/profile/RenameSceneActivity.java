/*
 * Lets the user pick a room type for a scene from a resource list and returns it to the caller.
 * The choice goes back in this activity's own intent under EXTRA_SCENE_NAME with RESULT_OK, and
 * the activity then finishes. The last list entry instead opens a dialog that asks for a custom
 * name, prefilled with the incoming scene name. nameList is a @BindView field matched by
 * RenameSceneActivity_ViewBinding.
 */
package io.almetec.android.home3d.main.activity.auth.profile;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RenameSceneActivity extends BaseActivity {
    @BindView(R.id.name_list)
    ListView nameList;

    /**
     * Incoming scene name from EXTRA_SCENE_NAME; stays null when the caller sent none.
     */
    String sceneName;

    public RenameSceneActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_scene);
        this.init();
    }

    /**
     * The up arrow finishes without setting a result, so the caller gets no new name.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void init() {
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.setTitle(getString(R.string.choose_room_type));
        if (getIntent().hasExtra("EXTRA_SCENE_NAME")) {
            sceneName = getIntent().getStringExtra("EXTRA_SCENE_NAME");
        }
        // The adapter and the click handler share this list, so list positions match the same
        // entries in both.
        List<String> roomtypes = Arrays.asList(getResources().getStringArray(R.array.room_types));
        final RenameSceneActivity.NamesAdapter adapter = new RenameSceneActivity.NamesAdapter(this, roomtypes);
        nameList.setAdapter(adapter);
        // The last entry opens a dialog for a custom room type
        nameList.setOnItemClickListener((parent, view, position, id) -> {
            // With five entries, position 4 opens the custom dialog and positions 0 to 3 return
            // that entry's text.
            if (position == roomtypes.size() - 1) {
                this.addCustomType();
            } else {
                this.setName(roomtypes.get(position));
            }
        });
    }

    private void addCustomType() {
        final EditText editText = new EditText(this);
        if (!TextUtils.isEmpty(sceneName)) editText.setText(sceneName);
        editText.setTextColor(Color.BLACK);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle(R.string.edit_title)
                .setView(editText)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    String name = editText.getText().toString();
                    dialog.dismiss();

                    // Blank input falls back to the incoming name, which may be null; the result
                    // is still RESULT_OK.
                    if(TextUtils.isEmpty(name)) {
                        setName(sceneName);
                    } else {
                        setName(name);
                    }
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    /**
     * Reusing the launching intent as the result keeps any other extras the caller sent alongside
     * the new name.
     */
    private void setName(String name) {
        getIntent().putExtra("EXTRA_SCENE_NAME", name);
        setResult(RESULT_OK, getIntent());
        finish();
    }

    public class NamesAdapter extends ArrayAdapter<String> {
        private final Context context;
        List<String> roomtypes = new ArrayList<>();

        public NamesAdapter(Context context, List<String> names) {
            // The resource id is -1 because getView inflates its own row layout.
            super(context, -1, names);
            this.context = context;
            this.roomtypes = names;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call; convertView is not reused.
            View view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.name_item, parent, false);
            TextView textView = view.findViewById(R.id.txt_name);
            // The last entry, the custom-type option, is drawn in the error colour to set it
            // apart.
            if (roomtypes.size()-1 == position) {
                textView.setTextColor(RenameSceneActivity.this.getResources().getColor(R.color.color_error));
            }

            textView.setText(roomtypes.get(position));

            return view;
        }
    }
}

/*
 * Fills a spinner from a SparseArray of strings and reports selections back with their key.
 * Callers chain with, setData, setDefault and setClickHandler, then call init with the spinner's
 * id; init does nothing without data. Items appear in the array's index order, and the default key
 * picks the initial item, falling back to the first when indexOfKey gives -1.
 */
package io.almetec.android.home3d.tourcontroller.VRPlayer;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import io.almetec.android.home3d.R;

public class SpinnerHelper {

    /**
     * Receives the adapter position, the SparseArray key at that position and its string.
     */
    public static interface ClickHandler{
        void onSpinnerClicked(int pos, int id, String pano);
    }

    private Activity activity;
    private int defaultKey;
    private SparseArray<String> data;
    private ClickHandler clickHandler;

    public SpinnerHelper(Activity activity) {
        this.activity = activity;
    }

    public SpinnerHelper setDefault(int defaultKey){
        this.defaultKey  = defaultKey;
        return this;
    }

    public SpinnerHelper setData(SparseArray<String> data) {
        this.data = data;
        return this;
    }

    public SpinnerHelper setClickHandler(ClickHandler clickHandler){
        this.clickHandler = clickHandler;
        return this;
    }

    public void init(int spinnerId) {
        if (data == null) {
            return;
        }

        Spinner spinner = activity.findViewById(spinnerId);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.settings_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (int i = 0; i < data.size(); ++i) {
            adapter.add(data.valueAt(i));
        }
        spinner.setAdapter(adapter);
        int pos = data.indexOfKey(defaultKey);
        spinner.setSelection(pos == -1 ? 0 : pos);
        // A Spinner can also fire onItemSelected for its initial selection, so the handler may run
        // once without user action.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Adapter positions match SparseArray indices because the adapter was filled in
                // index order.
                int key = data.keyAt(position);
                String tour = data.valueAt(position);
                if(clickHandler != null) {
                    clickHandler.onSpinnerClicked(position, key, tour);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public static SpinnerHelper with(Activity activity){
        return new SpinnerHelper(activity);
    }
}

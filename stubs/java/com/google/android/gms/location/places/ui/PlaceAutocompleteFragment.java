// Stand-in for Google Places (com.google.android.gms.location.places), which no registry serves.
// There is no place search service: a click on the search input asks for the address in a
// dialog, and the text typed becomes the chosen place's address. The search button clicks the
// input.
package com.google.android.gms.location.places.ui;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * Never calls onError, unlike the library's fragment, which reports failed searches through it.
 */
public class PlaceAutocompleteFragment extends Fragment {
    private PlaceSelectionListener listener;

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = inflater.getContext();
        LinearLayout layout = new LinearLayout(context);
        final View button = new ImageButton(context);
        button.setId(id(context, "place_autocomplete_search_button"));
        final EditText input = new EditText(context);
        input.setId(id(context, "place_autocomplete_search_input"));
        input.setFocusable(false);
        input.setOnClickListener(v -> askAddress(context, input));
        button.setOnClickListener(v -> input.performClick());
        layout.addView(button);
        layout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return layout;
    }

    /**
     * Ids are looked up by name in the app's resources, while the library defines them itself; a
     * name the app lacks gives 0.
     */
    private static int id(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private void askAddress(Context context, final EditText input) {
        final EditText field = new EditText(context);
        field.setSingleLine();
        field.setText(input.getText());
        new AlertDialog.Builder(context)
                .setView(field)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    final String address = field.getText().toString().trim();
                    if (TextUtils.isEmpty(address)) return;
                    input.setText(address);
                    // The place holds only the typed address, with no id, name or coordinates.
                    if (listener != null) listener.onPlaceSelected(() -> address);
                })
                .show();
    }
}

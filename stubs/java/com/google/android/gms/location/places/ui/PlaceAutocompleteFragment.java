// Stand-in for Places' PlaceAutocompleteFragment (not served here): a text field and a search
// button (id place_autocomplete_search_button). The button looks the typed name up in the
// classpath file places.txt (lines "Name|latitude|longitude|address"): the first name that
// contains it, ignoring case, is selected; none is an error. An empty field just takes the focus.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.gallazo.navicarnausers.R;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Rereads places.txt on every tap of the search button and reports a Place that carries only
 * coordinates, whereas the real fragment opens an autocomplete overlay and returns a place with
 * its name, address and id.
 */
public class PlaceAutocompleteFragment extends Fragment {
    private EditText input;
    private CharSequence hint;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(inflater.getContext());
        input = new EditText(inflater.getContext());
        input.setSingleLine(true);
        input.setHint(hint);
        Button search = new Button(inflater.getContext());
        search.setId(R.id.place_autocomplete_search_button);
        search.setText("Search");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        layout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(search);
        return layout;
    }

    public void setHint(CharSequence hint) {
        this.hint = hint;
        if (input != null) {
            input.setHint(hint);
        }
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    private void search() {
        String name = input.getText().toString().trim().toLowerCase(Locale.ROOT);
        if (name.isEmpty()) {
            input.requestFocus();
            return;
        }
        Place place = find(name);
        if (listener == null) {
            return;
        }
        if (place != null) {
            listener.onPlaceSelected(place);
        } else {
            // 13 is CommonStatusCodes.ERROR.
            listener.onError(new Status(13));
        }
    }

    private static Place find(String name) {
        for (String[] place : places()) {
            if (place[0].toLowerCase(Locale.ROOT).contains(name)) {
                // The address column is dropped here, so a listener gets only the position; with
                // several matches the earliest line in the file wins.
                return new Place(new LatLng(Double.parseDouble(place[1]), Double.parseDouble(place[2])));
            }
        }
        return null;
    }

    /** The lines of places.txt, each split into name, latitude, longitude and address. */
    public static List<String[]> places() {
        List<String[]> places = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                PlaceAutocompleteFragment.class.getResourceAsStream("/places.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\\|");
                if (parts.length >= 4) {
                    places.add(parts);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return places;
    }
}

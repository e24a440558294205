/*
 * Draws the served localities as plain text rows and tells the ServiceArea host whether the user's
 * selected locality is one of them. onCreateView draws at once when the shared list already has
 * entries. Otherwise it shows the loader and starts the request, with this fragment as the
 * callback. onValue stores the answer in the shared list and draws. showLocalities builds each row
 * through buildRow and sets the message line.
 */
package com.eltaren.yumist;

import android.app.Fragment;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.LocalityTypeIn;
import com.eltaren.customViews.PortableLoader;
import com.eltaren.models.Locality;
import com.eltaren.utilities.ValueCallback;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Body of ServiceArea: the localities served, from the list LocalityTypeIn keeps (fetched through
 * locality/get-all when nobody has loaded it yet). The user's selected locality is marked, and the
 * host's selected flag tells whether it is among the served ones.
 */
public class ServiceAreaFragment extends Fragment implements ValueCallback<JSONArray> {

    /**
     * The host, taken in onCreateView. It is the rows' context and receives the selected flag.
     */
    ServiceArea activity;
    PortableLoader loader;
    LinearLayout localitiesContainer;
    CustomTextView messageText;

    public ServiceAreaFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        MyApplication.logMessage("ServiceAreaFragment::onCreateView()");
        View view = inflater.inflate(R.layout.fragment_service_area, container, false);
        activity = (ServiceArea) getActivity();

        loader = (PortableLoader) view.findViewById(R.id.service_area_pl_loader);
        localitiesContainer = (LinearLayout) view.findViewById(R.id.service_area_ll_localities);
        messageText = (CustomTextView) view.findViewById(R.id.service_area_ctv_message);

        ArrayList<Locality> localities = LocalityTypeIn.getLocalities();
        // An empty shared list is treated like one that was never loaded, so it is fetched again.
        if (localities == null || localities.size() <= 0) {
            loader.setVisibility(View.VISIBLE);
            // Sends fineLocation with the request; the answer arrives in onValue.
            new LocalityTypeIn.RequestGetLocalitySuggestions(MyApplication.getInstance().fineLocation, this).execute();
        } else {
            showLocalities();
        }
        return view;
    }

    /**
     * The request hands over the locality array, empty on any failure.
     */
    @Override
    public void onValue(JSONArray localityArray) {
        MyApplication.logMessage("ServiceAreaFragment::onValue() localities = " + localityArray);
        // Fills LocalityTypeIn's shared list, which the locality pickers reuse.
        LocalityTypeIn.parseLocalitiesJSONArray(localityArray);
        // The list is stored before this check, so an answer that arrives after the view is gone
        // still fills the shared list.
        if (getView() == null || getActivity() == null) return;
        showLocalities();
    }

    private void showLocalities() {
        loader.setVisibility(View.GONE);
        localitiesContainer.removeAllViews();

        ArrayList<Locality> localities = LocalityTypeIn.getLocalities();
        // A list still empty after the fetch means the fetch failed, so the error text shows
        // instead of rows.
        if (localities == null || localities.size() <= 0) {
            messageText.setText(MyApplication.genericErrorTitle + "\n" + MyApplication.tryLaterMessage);
            messageText.setVisibility(View.VISIBLE);
            return;
        }

        Locality selected = MyApplication.getInstance().selectedLocality;
        boolean selectedServed = false;
        for (Locality locality : localities) {
            // Locality.fromJson gives null for an entry without id or display_name.
            if (locality == null) continue;
            // With no selected locality, no row is marked and selectedServed stays false.
            boolean isSelected = selected != null && locality.id.equals(selected.id);
            selectedServed = selectedServed || isSelected;
            localitiesContainer.addView(buildRow(locality, isSelected));
        }
        // Reported whether or not a match was found, so the host's flag is overwritten on every
        // draw.
        activity.setSelected(selectedServed);

        if (selectedServed) {
            // Only reached when a row matched, so selected is not null here.
            messageText.setText("We deliver to " + selected.displayName + ".");
            messageText.setVisibility(View.VISIBLE);
        } else {
            messageText.setVisibility(View.GONE);
        }
    }

    private View buildRow(Locality locality, boolean isSelected) {
        CustomTextView row = new CustomTextView(activity);
        // 12dp converted to pixels for the screen density and truncated by the int cast, e.g. 24
        // px at density 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        row.setPadding(padding, padding, padding, padding);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setText(locality.displayName);
        // The selected row is bold, in the red colour, on the selected card background. Other rows
        // get only the base text colour.
        if (isSelected) {
            row.setTypeface(row.getTypeface(), Typeface.BOLD);
            row.setTextColor(getResources().getColor(R.color.yumist_red));
            row.setBackgroundResource(R.color.card_light_background_selected);
        } else {
            row.setTextColor(getResources().getColor(R.color.base_text_1));
        }
        return row;
    }
}

/*
 * An autocomplete text field that suggests locality names. The names and Locality objects live in
 * static lists shared by every instance. When an instance finds the name list empty, it sends a
 * GET request through the application's Volley queue. The result comes back through onValue to
 * onLocalitiesReceived, which parses it into the static lists, rebuilds the adapter and clears the
 * running flag. The context must be a DrawerActivity, and its application instance supplies the
 * location handed to the request.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.location.Location;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.android.volley.Response;
import com.eltaren.models.Locality;
import com.eltaren.utilities.CustomRequest;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalityTypeIn extends AutoCompleteTextView implements TextWatcher, ValueCallback {

    DrawerActivity activity;
    private String selectedLocalityId;
    /**
     * Set when a request is sent and cleared only in onLocalitiesReceived. It belongs to each
     * instance, so two views can each have a request in flight.
     */
    private boolean suggestionRequestRunning = false;
    RequestGetLocalitySuggestions suggestionRequest;
    protected Typeface customTypeface;

    /**
     * Static, so a fetch made by one instance fills the suggestions of every instance created
     * later. localityNames is what the adapter shows.
     */
    protected static ArrayList<String> localityNames;
    protected static ArrayList<Locality> localities;

    public static ArrayList<Locality> getLocalities() {
        return localities;
    }

    public static ArrayList<String> getLocalityNames() {
        return localityNames;
    }

    public static void setLocalities(ArrayList<Locality> localities) {
        LocalityTypeIn.localities = localities;
    }

    public static void setLocalityNames(ArrayList<String> localityNames) {
        LocalityTypeIn.localityNames = localityNames;
    }

    public LocalityTypeIn(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast throws ClassCastException if the context is not a DrawerActivity.
        activity = (DrawerActivity) context;
        init(activity);
    }

    public LocalityTypeIn(Context context) {
        super(context);
        activity = (DrawerActivity) context;
        init(activity);

    }

    /**
     * Fetches when the names are null or empty; otherwise sets an adapter from the cached names.
     * Any exception is logged and swallowed.
     */
    protected void getLocalitySuggestions() {
        try {
            if (activity == null) {
                MyApplication.logMessage("LocalityTypeIn::getLocalitySuggestions() object drawerActivity is null. Can't proceed");
                return;
            }

            MyApplication application = activity.getAppInstance();
            if (application == null) {
                MyApplication.logMessage("LocalityTypeIn::getLocalitySuggestions() object myApplication is null. Can't proceed");
                return;
            }

            if (localityNames == null || localityNames.size() <= 0) {
                MyApplication.logMessage("LocalityTypeIn::getLocalitySuggestions() Locality Array isn't available. Fetching afresh.");
                fireLocalitySuggestionRequestIfNotRunning(application.fineLocation, this);
            }
            else {
                MyApplication.logMessage("LocalityTypeIn::getLocalitySuggestions() Locality Array found with " + localityNames.size() + " items. No need to load");

                ArrayAdapter<String> myAdapter = buildAdapter(localityNames);
                setAdapter(myAdapter);
            }
        } catch (Exception e) {
            MyApplication.logMessage("LocalityTypeIn::getLocalitySuggestions() Couldn't get locality suggestions");
            e.printStackTrace();
        }

    }

    /**
     * Null or empty names give a single "No match found" entry, so the adapter is never empty.
     * That entry is an ordinary item and is filtered like a real name.
     */
    protected ArrayAdapter<String> buildAdapter(ArrayList<String> names) {
        ArrayAdapter<String> result = new ArrayAdapter<String>(getContext(), R.layout.my_list_element);

        if (names == null) {
            names = new ArrayList<String>();
        }

        if (names.size() <= 0) {
            result.add("No match found");
        }
        else {
            for (String item : names) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Both callers pass this view as the callback, so the result reaches onValue.
     */
    protected void fireLocalitySuggestionRequestIfNotRunning(Location location, ValueCallback<JSONArray> callback) {
        if (!isSuggestionRequestRunning()) {
            MyApplication.logMessage("LocalityTypeIn::fireLocalitySuggestionRequestIfNotRunning() init'ing and fireing request");
            suggestionRequest = new RequestGetLocalitySuggestions(location, callback);
            suggestionRequest.execute();
            setIsSuggestionRequestRunning(true);
        }
        else {
            MyApplication.logMessage("LocalityTypeIn::fireLocalitySuggestionRequestIfNotRunning() request already running, wait for it.");
        }
    }

    /**
     * With a null cache the first fetch starts here, and the later getLocalitySuggestions call
     * only logs because the flag is already set. With an empty non-null cache this branch shows
     * the placeholder, and getLocalitySuggestions then sends the request.
     */
    public void init(DrawerActivity activity) {

        try {
            setTypeface(getCustomTypeface());
        } catch (Exception e) {
            MyApplication.logMessage("LocalityTypeIn::init() couldn't set TypeFace");
            e.printStackTrace();
        }

        setDropDownBackgroundResource(R.color.float_background_1_trans);

        // The dropdown opens after the first typed character.
        setThreshold(1);

        MyApplication application = activity.getAppInstance();

        if (localityNames == null) {
            MyApplication.logMessage("LocalityTypeIn::init() Locality Array isn't available. Fetching afresh.");
            fireLocalitySuggestionRequestIfNotRunning(application.fineLocation, this);
        }
        else {
            MyApplication.logMessage("LocalityTypeIn::init() Locality Array found with " + localityNames.size() + " items. No need to load");

            ArrayAdapter myAdapter = buildAdapter(localityNames);

            setAdapter(myAdapter);
        }

        getLocalitySuggestions();
    }

    public String getSelectedLocalityId() {
        return selectedLocalityId;
    }

    private void loadTypeface() {
        try {
            // Loaded at most once per instance. A failed load leaves customTypeface null, so the
            // next call tries again.
            if (customTypeface == null) {
                customTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/gotham_light.otf");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Typeface getCustomTypeface() {
        loadTypeface();
        return customTypeface;
    }

    public boolean isSuggestionRequestRunning() {
        return suggestionRequestRunning;
    }

    /**
     * The TextView hook, which runs on every text change. While the cache is empty each keystroke
     * retries the fetch, and the running flag stops duplicates. If this runs during the superclass
     * constructor, activity is still null and getLocalitySuggestions returns early.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        super.onTextChanged(s, start, before, count);

        if (localityNames == null || localityNames.size() <= 0) {
            getLocalitySuggestions();
        }

    }

    /**
     * Left empty; suggestions are refreshed in onTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public void onValue(Object value) {
        // Each path that calls back passes a JSONArray, so the cast holds.
        onLocalitiesReceived((JSONArray) value);
    }

    /**
     * Parses before building the adapter so it uses the new names. An empty result keeps the old
     * cache, so the adapter shows the old names or the placeholder. The flag is cleared last,
     * which lets a later fetch go ahead.
     */
    public void onLocalitiesReceived(JSONArray localityArray) {
        parseLocalitiesJSONArray(localityArray);
        ArrayAdapter<String> adapter = buildAdapter(localityNames);
        setAdapter(adapter);
        setIsSuggestionRequestRunning(false);
    }

    /**
     * A null or empty array leaves the previous cache in place. Elements that throw JSONException
     * are skipped. For example, three elements where the second is not an object give two entries.
     */
    public static void parseLocalitiesJSONArray(JSONArray incomingArray) {
        if (incomingArray == null) {
            // the array itself doesn't exist.
            MyApplication.logMessage("LocalityTypeIn::parseLocalitiesJSONArray() null array received");
            return;
        }
        int length = incomingArray.length();
        if (length <= 0) {
            // the array exists, but is empty.
            MyApplication.logMessage("LocalityTypeIn::parseLocalitiesJSONArray() empty array received");
            return;
        }

        // Fresh lists replace the old ones rather than being appended to, so a refetch does not
        // duplicate names.
        localities = new ArrayList<Locality>(incomingArray.length());
        localityNames = new ArrayList<String>(incomingArray.length());

        for (int i=0; i<length; i++) {
            try {
                JSONObject addressJSON = incomingArray.getJSONObject(i);
                Locality loc = Locality.fromJson(addressJSON);
                localities.add(loc);
                localityNames.add(addressJSON.getString("display_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setIsSuggestionRequestRunning(boolean val) {
        suggestionRequestRunning = val;
    }

    public void setSelectedLocalityId(String id) {
        selectedLocalityId = id;
    }

    /////////////////// HTTP REQUESTS /////////////////////////////

    public static class RequestGetLocalitySuggestions {

        CustomRequest request;
        ValueCallback<JSONArray> callback;
        Location location;

        public RequestGetLocalitySuggestions(Location location, ValueCallback<JSONArray> callback) {
            this.location = location;
            this.callback = callback;
        }

        public void execute() {
            String urlString = getRequestUrl();

            MyApplication.logMessage("RequestGetLocalitySuggestions::execute() " + urlString);

            request = CustomRequest.newGetRequest(urlString, getRequestParams(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    MyApplication.logMessage("RequestGetLocalitySuggestions::execute() response" + response.toString());
                    // When success is false, or "data" or "localities" is missing, this empty
                    // array is passed on instead, so the callback still fires and the caller can
                    // clear its running flag.
                    JSONArray bestEffortResult = new JSONArray();

                    try {
                        Boolean success = response.getBoolean("success");
                        if (success) {
                            JSONObject data = response.getJSONObject("data");
                            JSONArray localityArray = data.getJSONArray("localities");
                            MyApplication.logMessage("RequestGetLocalitySuggestions::execute() locality array" + localityArray.toString());
                            fireCallBack(localityArray);
                        } else {
                            MyApplication.logMessage("RequestGetLocalitySuggestions::execute() success false" + response.toString());
                            fireCallBack(bestEffortResult);
                        }
                    } catch (JSONException e) {
                        MyApplication.logMessage("RequestGetLocalitySuggestions::execute() error, in catch" + e.toString());
                        fireCallBack(bestEffortResult);

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(com.android.volley.VolleyError error) {
                    // on failure, hand an empty result to the callback
                    JSONArray bestEffortResult = new JSONArray();
                    fireCallBack(bestEffortResult);

                }
            });

            MyApplication.getInstance().addToRequestQueue(request, "Locality suggestion request");
        }

        /**
         * Protected so that a subclass can change the endpoint or the parameters; the default
         * sends no parameters.
         */
        protected String getRequestUrl() {
            return "https://base.service.example/v2/locality/get-all";
        }

        protected HashMap<String, String> getRequestParams() {
            return new HashMap<String, String>();
        }

        /**
         * With a null callback the result is logged and dropped.
         */
        protected void fireCallBack(JSONArray result) {
            if (callback != null) {
                callback.onValue(result);
            }
            else {
                MyApplication.logMessage("RequestGetLocalitySuggestions::fireCallBack() callback is null. Can't fire callback.");
            }
        }

    }


}

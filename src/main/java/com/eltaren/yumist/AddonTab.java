/*
 * Models one add-on tab built from server JSON. parseJSONArray turns an array into tabs, registers
 * each tab's section dishes under a screen id, and adds a fallback tab so that at least one tab is
 * returned. Each parsed tab keeps its whole source JSON as settings. That JSON is used to rebuild
 * the tab from a Parcel and to build the arguments for its lazily created TabFragment. Every
 * construction sends a "Tab events" hit.
 */
package com.eltaren.yumist;

import android.os.Parcel;
import android.os.Parcelable;

import com.eltaren.binding.IndexLookup;
import com.eltaren.binding.ValueProvider;
import com.eltaren.models.Dish;
import com.eltaren.models.Section;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddonTab implements Parcelable, ValueProvider, IndexLookup {

    private String title;
    private String imageUrl;
    private String titleImageUrl;
    private String id;
    private String message;
    private String viewType;
    private ArrayList<Section> sections;

    /**
     * Created by getTabFragment on its first call and reused afterwards.
     */
    private TabFragment tabFragment;
    private TabbedScreenActivity screen;
    /**
     * The full JSON the tab was parsed from; it is null for the fallback tab, which has no source.
     */
    private JSONObject settings;

    public static final Parcelable.Creator<AddonTab> CREATOR
            = new Parcelable.Creator<AddonTab>() {
        @Override
        public AddonTab createFromParcel(Parcel in) {
            return AddonTab.fromParcel(in);
        }

        @Override
        public AddonTab[] newArray(int size) {
            return new AddonTab[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * <p>
     *     Only the settings JSON is written; {@link #fromParcel(Parcel)} rebuilds the tab from it.
     * </p>
     * @param dest
     * @param flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the fallback tab has no settings; it is written as null and rebuilt as the fallback.
        dest.writeString(getSettings() != null ? getSettings().toString() : null);
    }

    /**
     * <p>
     *     Reads the settings JSON written by {@link #writeToParcel(Parcel, int)} and parses it into a new AddonTab.
     * </p>
     * @param in
     * @return
     */
    public static AddonTab fromParcel(Parcel in) {
        // A null string is the fallback tab. Any failure, such as an unparsable string, is logged
        // and null returned, so createFromParcel can hand out null.
        AddonTab addonTab = null;
        try {
            String jsonString  = in.readString();
            if (jsonString == null) return createFallbackTab();
            JSONObject jsonObject = new JSONObject(jsonString);
            // fromJSON returns null when required keys are missing, and that null is passed
            // through unchanged.
            addonTab = fromJSON(jsonObject);
        } catch (Exception e) {
            MyApplication.logMessage("AddonTab::fromJSON() trouble creating AddonTab object from JSON. Returning null");
            e.printStackTrace();
        }
        return addonTab;
    }

    /**
     * Label for the event hit; for the fallback tab it reads "Tab init - Addons".
     */
    protected String getInitDescription() {
        return String.format(Locale.US, "Tab init - %s", getTitle());
    }

    AddonTab(String id, String message, String title, String viewType) {
        setId(id);
        setMessage(message);
        setTitle(title);
        setViewType(viewType);

        // Runs for every instance, including tabs rebuilt from a Parcel and fallback tabs, so each
        // one counts as a separate hit.
        MyApplication.sendEventHit("Tab events", getInitDescription(), "Tab events");
    }

    public static AddonTab fromJSON(JSONObject tabJson) {
        MyApplication.logMessage("TabFragIssue:5");

        MyApplication.logMessage("AddonTab::fromJSON()");
        AddonTab addonTab = null;
        try {
            // getString throws when a key is missing, so id, message, title and view_type are
            // required; the catch then returns null because no tab has been built yet.
            String id = tabJson.getString("id");
            String message = tabJson.getString("message");
            String title = tabJson.getString("title");
            String viewType = tabJson.getString("view_type");
            addonTab = new AddonTab(id, message, title, viewType);
            // The tab already exists at this point, so if "sections" is missing or fails to parse,
            // the tab built so far is returned without sections or settings.
            addonTab.setSections(Section.fromJSONArray(tabJson.getJSONArray("sections")));
            // optString gives an empty string when a key is absent, so both image keys are
            // optional.
            addonTab.setImageUrl(tabJson.optString("image_url"));
            addonTab.setTitleImageUrl(tabJson.optString("title_image_url"));
            // Kept whole so writeToParcel can serialise it and fromParcel can rebuild an equal tab
            // through fromJSON.
            addonTab.setSettings(tabJson);
        } catch (Exception e) {
            MyApplication.logMessage("AddonTab::fromJSON() trouble creating AddonTab object from JSON. Returning null");
            e.printStackTrace();
        }

        return addonTab;
    }

    /**
     * Returns tabs in array order and skips entries that fail to parse. If none survive (null
     * array, empty array or every entry failing), the list holds just the fallback tab. An
     * exception part-way through keeps the tabs collected so far.
     */
    public static ArrayList<AddonTab> parseJSONArray(String screenId, JSONArray jsonArray) {
        ArrayList<AddonTab> tabs = new ArrayList<>();

        MyApplication.logMessage("TabFragIssue:4");

        int length;
        try {
            if (jsonArray != null) {
                length = jsonArray.length();
                if (length > 0) {
                    for (int i = 0; i < length; i++) {
                        MyApplication.logMessage("AddonTab::parseJSONArray() Parsing JSONArray | Iteration #" + i);
                        // optJSONObject gives null for a non-object entry; fromJSON then fails
                        // inside its try and returns null, so that entry is skipped.
                        AddonTab tab = fromJSON(jsonArray.optJSONObject(i));
                        if (tab != null) {
                            tabs.add(tab);
                            // Only tabs that parsed are registered, and each is added to the list
                            // first.
                            tab.registerDishesForScreenId(screenId);
                        } else {
                            MyApplication.logMessage("AddonTab::parseJSONArray() addonTab init from JSON is null. Couldn't add.");
                        }
                    }
                } else {
                    MyApplication.logMessage("AddonTab::parseJSONArray() array length is 0, a fallback tab will be added");
                }
            } else {
                MyApplication.logMessage("AddonTab::parseJSONArray() JSONArray is null, a fallback tab will be added");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after every path above, including the catch, so callers never receive an empty
        // list.
        if(tabs.size() <= 0) {
            tabs.add(createFallbackTab());
        }
        return tabs;
    }

    /**
     * Uses fixed values: id "999", empty message, title "Addons" and view type "large". It has no
     * sections or settings, so it writes null to a Parcel and its fragment's arguments are built
     * from null settings.
     */
    public static AddonTab createFallbackTab() {
        return new AddonTab("999","", "Addons", "large");
    }

    @Override
    public int getCount() {
        return 1;
    }

    /**
     * Ignores its argument and always answers 5.
     */
    @Override
    public int findIndex(String servingQuantity) {
        return 5;
    }

    public void setScreen(TabbedScreenActivity tabbedScreenActivity) {
        screen = tabbedScreenActivity;

    }

    public ArrayList<Section> getSections() {
        return sections;
    }

    public void setSections(ArrayList<Section> sections) {
        this.sections = sections;
    }

    public void setTitleImageUrl(String titleImageUrl) {
        this.titleImageUrl = titleImageUrl;
    }

    public void setSettings(JSONObject settings) {
        this.settings = settings;
    }

    public JSONObject getSettings() {
        return settings;
    }

    /**
     * Flattens the dishes of all sections into one list in section order, skipping sections whose
     * dish list is null. The sections list itself must be set, because it is iterated directly.
     */
    public ArrayList<Dish> getDishes() {
        ArrayList<Dish> allDishes = new ArrayList<>();
        ArrayList<Section> sections = getSections();
        for (Section section : sections) {
            ArrayList<Dish> sectionDishes = section.getDishes();
            if(sectionDishes != null) {
                for(Dish sectionDish: sectionDishes) {
                    allDishes.add(sectionDish);
                }
            }
        }
        return allDishes;
    }

    /**
     * Passes the screen id to each section in order; a tab without sections only logs.
     */
    public void registerDishesForScreenId(String screenId) {
        if(sections != null) {
            for(int i = 0; i < sections.size(); i++) {
                Section section = sections.get(i);
                section.registerDishesForScreenId(screenId);
                MyApplication.logMessage("AddonTab::registerDishesForScreenId() Mapping section " +  section.getTitle() + " to Screen ID " + " " + screenId);
            }

        } else {
            MyApplication.logMessage("AddonTab::registerDishesForScreenId() Can't register sections | sections = " + sections + ", screens " + screenId);
        }
    }

    public TabFragment getTabFragment() {
        // Built once on the first call and returned on later calls, so changes to settings after
        // that do not reach the fragment's arguments.
        if (tabFragment == null) {
            tabFragment = new TabFragment();
            MyApplication.logMessage("AddonTab::getTabFragment() on tab settings args Json" +  getSettings() );
            tabFragment.setArguments(TabFragment.buildArguments(getSettings()));
        }

        return tabFragment;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

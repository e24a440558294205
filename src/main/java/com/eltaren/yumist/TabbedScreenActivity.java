package com.eltaren.yumist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;

import com.eltaren.animation.StandardAnimator;
import com.eltaren.models.MenuData;
import com.eltaren.network.RequestGetMenuForScreenId;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.JsonCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/** Base activity showing a screen's tabs in a ViewPager, each tab being a {@link com.eltaren.yumist.TabFragment}. 
 * Screen data parsed from JSON is kept in a static screen map, which is saved to and restored from the instance state. */
public abstract class TabbedScreenActivity extends DrawerActivity {
	/**
	 * Static, so shared by every instance and subclass; keyed by the keys of the server's
	 * "screens" object. Null until parseScreens or restoreScreens replaces it as a whole.
	 */
	private static HashMap<String, Bundle> screenBundles;
	
    public TabPagerAdapter pagerAdapter;
	public ArrayList<AddonTab> tabs;
    protected String title, subTitle, screenId;
	protected int itemType;
	SlidingTabLayoutHome tabLayout;
	
	private ViewPager viewPager;
	private FrameLayout extraContentFrame;
	
	/** Method to create an Intent which opens the screen with the given ID */
	public static Intent createIntent(Context context, String screenId) {
		// Screen "1" goes to HomeSlidingTab with a clear-top intent. Any other ID opens
		// GenericMenuActivity with the ID as the "screen_id" extra. A null ID makes the String
		// switch throw NullPointerException.
		Intent intent;
		switch (screenId) {
		case "1":
			intent = CommonUtilities.createClearTopIntent(context, HomeSlidingTab.class);
			break;
		default:
			intent = new Intent(context, GenericMenuActivity.class);
			intent.putExtra("screen_id", screenId);
		}
        return intent;
	}
	
	/** Method to convert one screen's JSON object into a Bundle holding its id, title, sub title and tabs.
	 * @param screenObject: JSON object of a single screen */
	private static Bundle parseScreenBundle(JSONObject screenObject) {
		// "id" and "tabs" are required; a missing title or sub title is stored as "". Any failure
		// becomes an IllegalArgumentException with the original cause.
		final Bundle output = new Bundle();
        MyApplication.logMessage("TabbedScreenActivity::initIntoBundle()");
        try { 			
        	final String screenId = screenObject.getString("id");
        	final String subTitle, title = screenObject.optString("title");
        	subTitle = screenObject.optString("sub_title");
        	final ArrayList<AddonTab> tabs = AddonTab.parseJSONArray(screenId, screenObject.getJSONArray("tabs"));
        	output.putString("id", screenId);
        	if (!CommonUtilities.isBlank(title)) {
        		// The result is unused, the title is stored either way
        	}
        	output.putString("title", title);
        	if (!CommonUtilities.isBlank(subTitle)) {
        		// The result is unused, the sub title is stored either way
        	}
        	output.putString("sub_title", subTitle);
        	final AddonTab[] tabArr = new AddonTab[tabs.size()];
        	output.putParcelableArray("tabs", tabs.toArray(tabArr));
		} catch (Exception e) {
			final IllegalArgumentException ex = new IllegalArgumentException("Can't init screen from JSON");
			ex.initCause(e);
			throw ex;
		}
        return output;
	}
	
	/** Method to request the menu from the server by way of the {@link com.eltaren.network.RequestGetMenuForScreenId} class.
	 * It offers a callback to enable you to run a task once the server returns. 
	 * 
	 * <br/>Sends a request every time, regardless of whether data has been downloaded before.
	 * @param callback to be run after the server responds or an error is returned, and screen map is set. */
	public static void requestMenu(String screenId, final Runnable callback) {
		final RequestGetMenuForScreenId request = new RequestGetMenuForScreenId(screenId, new JsonCallback() {	
			@Override
			public void onResponse(JSONObject params) {
				onMenuResponse(params, callback);
			}
		});
		request.execute();
	}
	
	/**
	 * Method to handle result of get-menu-for-screen-id request and process it.
	 * @param result: JSON object containing the response from the server.
	 * @param callback: Runnable whose callback will be run once the parsing is done. */
	public static void onMenuResponse(final JSONObject result, final Runnable callback) {
		// The callback runs on every path, including a null response, success false or a parse
		// failure, so it must check the screen map itself.
		MyApplication.logMessage("TabbedScreenActivity:onGetMenuForScreenIdResponse() get-menu-for-screen-id response = " + result);
		if (result != null) {
			if (result.optBoolean("success")) {
        		try {
					parseScreenData(result.getJSONObject("data"));
				} catch (Exception e) {
		        	e.printStackTrace();
					MyApplication.logMessage("TabbedScreenActivity:onGetMenuForScreenIdResponse() encountered exception : " + e.toString());
				}
			} else {
        		MyApplication.logMessage("TabbedScreenActivity:onGetMenuForScreenIdResponse() Request 'success' param is false | Message = " + result.optString("message"));
			}
		} else {
			MyApplication.logMessage("TabbedScreenActivity:onGetMenuForScreenIdResponse() response is null, can't proceed");
		}
	    MyApplication.logMessage("TabbedScreenActivity:onGetMenuForScreenIdResponse() parsed items for screen ID, Items per screen = \n"
	    		+ "\tscreen #1 " + MenuData.getDishCountForScreenId("1") + "\n"
	    		+ "\tscreen #2 " + MenuData.getDishCountForScreenId("2") + "\n"
	    		+ "\tscreen #3 " + MenuData.getDishCountForScreenId("3") + "\n"
	    		+ "\tscreen #4 " + MenuData.getDishCountForScreenId("4"));
		if (callback != null) {
			callback.run();
		}
	}
	
	/** Method which performs data extraction (screens, inventory data and category data) from a main JSON object as returned by server. To be used 
	 * internally.
	 * @param data: JSONObject that looks as below:<br/><br/>
	 * data : {<br/>
	 * 			"screens" : &lt screens data &gt <br/>
			 * "inventory_data" : &lt inventory data &gt <br/>
			 * "category_data" : &lt category data &gt <br/>
		 * }
	 */
	protected static void parseScreenData(JSONObject data) {
		
		try {
			
			// "screens" is required; inventory_data and category_data are optional.
			final JSONObject screens = data.getJSONObject("screens");
			final JSONObject inventoryData = data.optJSONObject("inventory_data");
			final JSONArray categoryData = data.optJSONArray("category_data");
		
			// Parse screens, then parse inventory data, then parse category data
			MyApplication.logMessage("TabbedScreenActivity:parseDataForScreenId() HomeSlidingTab menu empty check" + screens.toString() + " length:" + screens.length());
			// An empty "screens" object leaves the previous screen map untouched and also skips
			// the inventory and category data.
			if (screens.length() > 0) {
				parseScreens(screens);
				if (inventoryData != null) {
					MenuData.appendDishQuantities(inventoryData);
				}
				if (categoryData != null) {
					MenuData.appendDishTypes(categoryData);
				}
			} else {
				MyApplication.logMessage("TabbedScreenActivity:parseDataForScreenId() Can't find any data in screen object. menu is null");
			}
			
		} catch (Exception e) {
			// Throws the checked exception without declaring it
			TabbedScreenActivity.<RuntimeException>throwUnchecked(new Exception("Couldn't parse data for screen ID", e));
		}
	}
	
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> void throwUnchecked(Throwable throwable) throws T {
		throw (T) throwable;
	}
	
	/** Method to parse every screen object of the input into a new screen map. */
	protected static void parseScreens(JSONObject input) {
		MyApplication.logMessage("TabbedScreenActivity::parseJSON() input = " + input);
		// The map is replaced before parsing, so after a call it holds only entries from this
		// input. A screen that fails to parse is logged and skipped, and the others are kept.
		screenBundles = new HashMap<String, Bundle>();
		final Iterator<String> iterator = input.keys();
		if (iterator != null) {
			while (iterator.hasNext()) {
				try {
					final String key = iterator.next();
					final Bundle dataEntry = parseScreenBundle(input.getJSONObject(key));
					MyApplication.logMessage("TabbedScreenActivity::parseJSON() parsing key '" + key + "' => " + dataEntry);
					screenBundles.put(key, dataEntry);
				} catch (Exception e) {
					e.printStackTrace();
				}
		    }
		}
	}
	
	protected void onInitScreen() {
		MyApplication.logMessage("TabbedScreenActivity::onInitScreenCallback() screenId = " + screenId);
		MyApplication.logMessage("TabbedScreenActivity::onInitScreenCallback() tabs = " + tabs);
		// Item type 0 is the regular page
		if (itemType == 0) {
			if (tabs != null && tabs.size() > 0) {
				final FragmentManager fm = getSupportFragmentManager();
				try {
					if (pagerAdapter == null) {
						pagerAdapter = new TabPagerAdapter(fm, tabs);
						viewPager.setAdapter(pagerAdapter);
						tabLayout.setViewPager(viewPager);
					} else {
						pagerAdapter = new TabPagerAdapter(fm, tabs);
						viewPager.setAdapter(pagerAdapter);
						tabLayout.setViewPager(viewPager);
						pagerAdapter.notifyDataSetChanged();
					}
				} catch (SlidingTabLayoutHome.TabsNotPopulatedException e) {
					MyApplication.logMessage("TabbedScreenActivity::onInitScreenCallback() TabsNotPopulatedException thrown.");
					e.printStackTrace();
				}
				MyApplication.logMessage("TabbedScreenActivity::onInitScreenCallback() pager-adapter element count = " + pagerAdapter.getCount());
				// The tab strip flies in only when there are two or more tabs.
				if (tabs.size() > 1) {
					StandardAnimator.flyInIfHidden(tabLayout, 1);
				}
			}			
		} else {
			MyApplication.logMessage("TabbedScreenActivity::onInitScreenCallback() Item type isn't Regular. Item type = " + itemType);
		}
	}
	
	/** Method to rebuild the screen map from a Bundle of per-screen Bundles, as stored by onSaveInstanceState(). 
	 * @param bundle: Bundle holding one Bundle per screen ID */
	protected void restoreScreens(Bundle bundle) {
		try {
			// The map is emptied before reading, so a null bundle leaves it empty and then throws
			// IllegalArgumentException.
			screenBundles = new HashMap<String, Bundle>();
			for (String key : bundle.keySet()) {
				screenBundles.put(key, bundle.getBundle(key));				
			}
		} catch (Exception e) {
			final IllegalArgumentException ex = new IllegalArgumentException();
			ex.initCause(e);
			throw ex;
		}
	}
	
	/** Returns the total number of dishes over all tabs. */
	public int getDishCount() {
		// Null tabs or any failure is logged and the count so far is returned, which is 0 when
		// tabs is null.
		int count = 0;
		
		try {
			for (int i = 0; i < tabs.size(); i++) {
				count += tabs.get(i).getDishes().size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		MyApplication.logMessage("TabbedScreenActivity::getDishCount() returning " + count);
		return count;
	}
	
	/** The tabs' lists are bound again, so their rows show the emptied cart and the stock given back. */
	@Override
	public void clearCart() {
		super.clearCart();
		if (pagerAdapter != null && hasTabs()) {
			for (AddonTab tab : tabs) {
				tab.getTabFragment().refreshView();
			}
		}
	}
	
	protected abstract String getAnalyticsCategory();
	
	/** Title of the message shown when the screen has nothing to show; subclasses supply their own. */
	public String getEmptyScreenTitle() {
		return null;
	}
	
	/** Text of the message shown when the screen has nothing to show; subclasses supply their own. */
	public String getEmptyScreenMessage() {
		return null;
	}
	
	protected abstract String getScreenName();
	
	protected void clearScreen() {
		// Afterwards hasTabs returns false.
		screenId = null;
		tabs = null;
	}
	
	protected boolean hasTabs() {
		return tabs != null && !tabs.isEmpty();
	}
	
	/** Method to load the screen ID and tabs from a Bundle and then set up the tab pager. 
	 * @param bundle: initialized by the {@link #parseScreenBundle(JSONObject)} function, which itself is initialized from JSON.*/
	protected void initScreen(final Bundle bundle) {
		MyApplication.logMessage("TabbedScreenActivity::initScreen()");
		// onInitScreen runs in finally even when the bundle is bad, using whatever tabs the
		// activity then holds; the exception is rethrown after it. Each tab gets this activity as
		// its screen.
		try { 
			this.screenId = bundle.getString("id");
			// Read back from a Parcel (restored state), the array is a plain Parcelable[].
			final Parcelable[] tabArr = bundle.getParcelableArray("tabs");
			tabs = CommonUtilities.convertArrayToArrayList(Arrays.copyOf(tabArr, tabArr.length, AddonTab[].class));
			for (AddonTab tab : tabs) {
				tab.setScreen(this);
			}
		} catch (Exception e) {
			final IllegalArgumentException ex = new IllegalArgumentException("Can't init screen from Bundle");
			ex.initCause(e);
			throw ex;
		} finally {
			MyApplication.logMessage("TabbedScreenActivity::initScreen() executing 'finally' block");
			onInitScreen();
		}
	}
	
	/** Accessor method for the {@link #screenBundles} Hashmap. Retrieves the {@link Bundle} associated with 
	 * a particular screen ID. 
	 * @param screenId
	 * @return {@link Bundle} referenced by the input screen ID, or null. */
	protected Bundle getInitBundle(final String screenId) {
		Bundle bundle = null;
		// Null when no map has been built or the ID is absent.
		if (screenBundles != null && screenBundles.containsKey(screenId)) {
			bundle = screenBundles.get(screenId);
		}
		MyApplication.logMessage("TabbedScreenActivity::getInitBundleForScreenId(" + screenId + ") result = " + bundle);
		return bundle;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_tabbed_screen);
		viewPager = (ViewPager) findViewById(R.id.screen_vp_pager);
        tabLayout = (SlidingTabLayoutHome) findViewById(R.id.screen_stlh_tabs);
        extraContentFrame = (FrameLayout) findViewById(R.id.screen_fl_extra_content);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setCustomTabColorizer(new SlidingTabLayoutHome.TabColorizer() {
			@Override
			public int getIndicatorColor(final int pos) {
				// Same indicator color for every tab position.
				return getResources().getColor(R.color.yumist_red);
			}
    		
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int pos) {
				try {
					// A missing adapter or page title ends in the catch below, so no event is sent
					// for that page.
					String title = viewPager.getAdapter().getPageTitle(pos).toString();
					MyApplication.logMessage("TabbedScreenActivity::viewPager::onPageSelected(" + pos + ") found page title = " + title);
					MyApplication.sendEventHit(getAnalyticsCategory(), title + " tab opened", null);
				} catch (Exception e) {
					MyApplication.logMessage("TabbedScreenActivity::viewPager::onPageSelected(" + pos + ") failed to get title for tab");
					e.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		MyApplication.logMessage("TabbedScreenActivity::onRestoreInstanceState() Trying to init screen map");
		Bundle screens = savedInstanceState.getBundle("screens");
		// Restore failures are only logged.
		try {
			this.restoreScreens(screens);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		MyApplication.logMessage("TabbedScreenActivity::onSaveInstanceState() Storing JSON string in bundle");
		if (outState == null) {
			outState = new Bundle();
		}
		final Bundle screenBundle = new Bundle();
		// A null screen map is caught here, and an empty "screens" Bundle is still saved.
		try {
			for (String key : screenBundles.keySet()) {
				MyApplication.logMessage("TabbedScreenActivity::onSaveInstanceState() Storing Screen bundle in outState");
				screenBundle.putBundle(key, screenBundles.get(key));
			}
		} catch (Exception e) {
			MyApplication.logMessage("TabbedScreenActivity::onSaveInstanceState() Trouble storing instance state | " + e.toString());
			e.printStackTrace();
		}
		outState.putBundle("screens", screenBundle);
		super.onSaveInstanceState(outState);
	}
	
	/** Returns the screen's title.
	 * @return String to be used as a title 
	 */
	public String getScreenTitle() {
		return title;
	}

	/** Returns the screen's sub title.
	 * @return String to be used as a description 
	 */
	public String getScreenSubTitle() {
		return subTitle;
	}
	
	/** Method to replace the contents of the extra content frame with an inflated layout. 
	 * @param layoutId: Resource ID of the layout that is intended to be inflated */
	protected void inflateExtraContent(int layoutId) {
		MyApplication.logMessage("TabbedScreenActivity::inflateExtraContent()");
		try {
			// Inflation happens before the old views are removed, so a failed inflate leaves the
			// frame's current content in place.
			View extraContent = View.inflate(this, layoutId, null);
		    extraContentFrame.removeAllViews();
		    extraContentFrame.addView(extraContent);
		} catch (Exception e) {
			MyApplication.logMessage("TabbedScreenActivity::inflateExtraContent() couldn't add extra content | " + e.toString());
			e.printStackTrace();
		}
	}
}

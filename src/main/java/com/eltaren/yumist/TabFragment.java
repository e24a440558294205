/*
 * Shows one tab of a menu screen. buildArguments turns the tab's JSON into a Bundle, and
 * readArguments reads it back into a title, view type, illustration URL and a list of sections.
 * The sections and their items are flattened into rows for a RecyclerView adapter. Extra rows,
 * such as a message header, are kept in a map keyed by index and spliced into those rows on each
 * rebuild. refreshView draws the tab, showing an empty-state layout when the data is invalid or
 * has no sections. It only queues itself until onAttach when the fragment is not yet attached.
 */
package com.eltaren.yumist;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.eltaren.adapters.MenuAdapter;
import com.eltaren.animation.BubbleAnimator;
import com.eltaren.animation.FadeAnimator;
import com.eltaren.binding.IndexLookup;
import com.eltaren.customViews.ByobCard;
import com.eltaren.customViews.ByobCardView;
import com.eltaren.customViews.CustomTextView;
import com.eltaren.models.Section;
import com.eltaren.utilities.CommonUtilities;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** Fragment showing one tab's menu in a RecyclerView for the {@link com.eltaren.yumist.TabbedScreenActivity} UI */
public class TabFragment extends Fragment {
	
	/** Variable to track whether an instruction to refresh the view has been queued up. It is only needed since Fragments may get attached to an Activity even after refreshView() has been called.*/
	boolean refreshPending = false;
	/**
	 * Host activity, set in onAttach and again in onCreateView; createMenuAdapter reads its
	 * tracking name and the card listener starts screens through it.
	 */
	TabbedScreenActivity activity;
	/**
	 * Set by onAttach; while false, refreshView only queues itself through refreshPending.
	 */
	private boolean attached = false;
	/**
	 * Copied from the is_data_valid argument by readArguments; false sends refreshView straight to
	 * the empty-state layout.
	 */
	private boolean dataValid = false;
	
    View rootView;
    private String title, message, tabId, viewType;
    private LinearLayout noMenuLayout;
    ImageView illustrationView;
    RecyclerView recyclerView;
    CustomTextView errorTopText, errorBottomText;
    MenuAdapter menuAdapter;
    String imageUrl, titleImageUrl;
    ArrayList<Section> sections;
    /**
     * Extra rows keyed by the position they take in the adapter list; created as a TreeMap, so
     * mergeInsertedItems visits keys in ascending order.
     */
    Map<Integer, IndexLookup> insertedItems;
    /**
     * Texts shown by showNoMenu in the empty-state layout.
     */
    String messageTop, messageBottom;
    
    /**
     * Copies a tab's JSON into a Bundle of strings. title, id, view_type and sections are
     * required: a missing one throws, and so does a null input, which becomes an empty object. The
     * bundle is then marked invalid and gets the two empty-state texts, while keys put before the
     * failure stay in it. On success the empty-state texts are not stored, so readArguments uses
     * its defaults.
     */
    public static Bundle buildArguments(JSONObject arguments) {
    	Bundle args = new Bundle();
    	if (arguments == null) {
    		arguments = new JSONObject();
    	}
    	try {
    		args.putString("title", arguments.getString("title"));
        	args.putString("id", arguments.getString("id"));
        	// An absent or JSON-null message is stored as null.
        	String message = null;
        	if (arguments.has("message")) {
            	if (!arguments.isNull("message")) {
                	message = arguments.getString("message");	
            	}
        	}
        	args.putString("message", message);
        	args.putString("view_type", arguments.getString("view_type"));
        	args.putString("image_url", arguments.optString("image_url"));
        	args.putString("title_image_url", arguments.optString("title_image_url"));
        	// Sections travel as JSON text and are parsed again in readArguments.
        	args.putString("sections", arguments.getJSONArray("sections").toString());
        	
        	args.putBoolean("is_data_valid", true);
    	} catch (Exception e) {
    		args.putBoolean("is_data_valid", false);
        	args.putString("message_top", arguments.optString("message_top", "Nothing here at present"));
        	args.putString("message_bottom", arguments.optString("message_bottom", "Check back in a bit, chef is on it."));
    		e.printStackTrace();
    	}
    	return args;
    }

    /** Builds the adapter from the sections, their items and any inserted items. */
    @SuppressWarnings("unchecked")
	private void createMenuAdapter() {
    	// Each section becomes a row followed by its non-null items, e.g. sections S1{a, b} and
    	// S2{c} give [S1, a, b, S2, c].
    	final ArrayList<IndexLookup> rows = new ArrayList<IndexLookup>();
    	for (Section section : sections) {
    		rows.add(section);
    		final ArrayList<IndexLookup> items = section.getItems();
    		if (items != null) {
    			for (IndexLookup item : items) {
    				if (item == null) {
    					continue;
    				}
    				rows.add(item);
    			}
    		}
    	}
    	final ArrayList<IndexLookup> items = mergeInsertedItems(rows);
    	// A new adapter is built on every refresh; updateRecycler swaps it into the list.
    	menuAdapter = new MenuAdapter(items, viewType, activity.getTrackingName(), getTitle());
    	// Clicking a card opens the screen named by the card's id and records an analytics event
    	// with this tab's id.
    	menuAdapter.setCardClickListener(new ByobCardView.ClickListener() {
			@Override
			public void onCardClick(View parent, ByobCard item) {
				MyApplication.logMessage("MenuAdapter::onBindViewHolder() ByobCard with title '" + item.getMyobScreenId() + "'clicked");
				BubbleAnimator.bubbleGently(parent);
				getHostActivity().startActivity(TabbedScreenActivity.createIntent(getHostActivity(), item.getMyobScreenId()));
				getHostActivity().trackEvent(getString(R.string.ga_action_click_myob), getTabId());				
			}
    	});
    }
    
    /**
     * Vertical, non-reversed list; does nothing before onCreateView has found the RecyclerView.
     */
    private void setupRecycler() {
    	if (recyclerView != null) {
        	recyclerView.setItemAnimator(new DefaultItemAnimator());
        	final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(layoutManager);
    	}
    }
    
    /**
     * An empty or missing adapter leaves whatever adapter the RecyclerView already had.
     */
    private void updateRecycler() {
    	MyApplication.logMessage("TabFragment::updateRecycler()");
    	if (menuAdapter != null && menuAdapter.getItemCount() > 0) {
    		MyApplication.logMessage("TabFragment::updateRecycler() menuAdapter item count = " + menuAdapter.getItemCount());
    		recyclerView.setAdapter(menuAdapter);
    		menuAdapter.notifyDataSetChanged();
    	} else {
        	MyApplication.logMessage("TabFragment::updateRecycler() menuAdapter is null/empty, can't init recycler");
    	}
    }
    
    @SuppressWarnings("unchecked")
	protected ArrayList<IndexLookup> mergeInsertedItems(ArrayList<IndexLookup> rows) {
    	if (rows == null) {
    		rows = new ArrayList<IndexLookup>();
    	}
    	if (insertedItems != null) {
    		for (Integer index : insertedItems.keySet()) {
        		final IndexLookup itemToInsert = insertedItems.get(index);
        		if (itemToInsert == null) {
        			MyApplication.logMessage("TabFragment::addViewsToLayout() for index " + index + ", itemToInsert is null. Ignoring iteration");
        			continue;
        		}
        		if (index >= 0 && index < rows.size()) {
        			rows.add(index, itemToInsert);
        		} else {
        			rows.add(itemToInsert);
        		}
        	}	
    	}
    	return rows;
    }
    
    /**
     * Header row carrying a title image URL and a message; onCreateView inserts it at index 0.
     * findIndex returns 5 for any argument.
     */
    public static class MessageItem implements IndexLookup {
    	private String imageUrl, message;

    	public MessageItem(String imageUrl, String message) {
    		this.imageUrl = imageUrl;
    		this.message = message;
    	}
		@Override
		public int findIndex(String item) {
			return 5;
		}
		
		public String getImageUrl() {
			return this.imageUrl;
		}
		
		public String getMessage() {
			return this.message;
		}
    }
    
    /**
     * put replaces a row already at that index, so a second call with index 0 still leaves a
     * single header. The refresh runs at once, or is queued while detached.
     */
    public void addInsertedItem(IndexLookup item, int index) {
    	if (insertedItems == null) {
    		insertedItems = new TreeMap<Integer, IndexLookup>();
    	}
    	insertedItems.put(index, item);
    	MyApplication.logMessage("TabFragment::addInsertedItem() insertedItemMap = " + insertedItems);
		refreshView();
    }

	/**
	 * A null title is ignored and the earlier title is kept.
	 */
	public void setTitle(String title) {
		if (title != null) {
			this.title = title;
		}
	}
	
	public void setDataValid(boolean isValid) {
		dataValid = isValid;
	}
	
	/**
	 * Null sections count as empty, which also covers sections that failed to parse.
	 */
	public boolean isEmpty() {
		final boolean result = (sections == null || sections.isEmpty());
		MyApplication.logMessage("TabFragment::isEmpty() returning " + result);
		return result;
	}
	
	@SuppressWarnings("unchecked")
	public void readArguments() {
		final Bundle args = getArguments();
		if (args != null) {
			setDataValid(args.getBoolean("is_data_valid", false));
			if (this.isDataValid()) {
				try {
					setTitle(args.getString("title"));
					// Bundle.getString returns the default for a null value too, so a null message
					// from buildArguments reads back as the empty string.
					this.setMessage(args.getString("message", ""));
					this.imageUrl = args.getString("image_url", "");
					this.setTabId(args.getString("id"));
					viewType = args.getString("view_type");
					titleImageUrl = args.getString("title_image_url");
					
					final JSONArray sectionJsons = new JSONArray(args.getString("sections"));
					MyApplication.logMessage("TabFragIssue:dishes are" + sectionJsons.toString());
					sections = Section.fromJSONArray(sectionJsons);
					// Shown by showNoMenu when the sections are empty.
					messageBottom = args.getString("message_bottom", "Check back in a bit, chef is on it.");
					messageTop = args.getString("message_top", "Nothing here at present");
				} catch (Exception e) {
					messageBottom = args.getString("message_bottom", "Check back in a bit, chef is on it.");
					messageTop = args.getString("message_top", "Nothing here at present");
				}				
			} else {
				messageBottom = args.getString("message_bottom", "Check back in a bit, chef is on it.");
				messageTop = args.getString("message_top", "Nothing here at present");
			}
		}
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setAttached(boolean isAttached) {
		this.attached = isAttached;
	}
	
	/**
	 * Does nothing before onCreateView has found the layout; the texts are set before it fades in.
	 */
	void showNoMenu() {
		if (noMenuLayout != null) {
			errorTopText.setText(messageTop);
			errorBottomText.setText(messageBottom);
			FadeAnimator.fadeInIfHidden(noMenuLayout);
		}
	}

	public void setTabId(String tabId) {
		this.tabId = tabId;
	}
	
	void hideNoMenu() {
		if (noMenuLayout != null) {
			FadeAnimator.fadeOutIfShown(noMenuLayout);
		}
	}
	
	/**
	 * Method to refresh the data in the UI of this fragment
	 */
	public void refreshView() {
		MyApplication.logMessage("TabFragment::refreshView()");
		// Either branch ends by clearing refreshPending, since a refresh has actually run.
		if (this.isAttached()) {
			if (this.isDataValid()) {
				if (this.isEmpty()) {
					showNoMenu();
				} else {
					// The illustration loads asynchronously, while the adapter is rebuilt from the
					// current sections and inserted items.
					loadIllustration();
					createMenuAdapter();
					updateRecycler();
					hideNoMenu();
				}
			} else {
				showNoMenu();
			}
		} else {
			MyApplication.logMessage("TabFragment::refreshView() Fragment not attached yet, queueing refresh instruction");
			this.refreshPending = true;
			// Leaves refreshPending set so that onAttach replays the refresh.
			return;
		}
		this.refreshPending = false;
	}
	
	public TabbedScreenActivity getHostActivity() {
		return activity;
	}

	/**
	 * An empty URL leaves the illustration view untouched. RGB_565 decodes at two bytes per pixel
	 * without alpha, and the image is cached in memory and on disk.
	 */
	protected void loadIllustration() {
		MyApplication.logMessage("TabFragment::tryToAsyncLoadIllustration()");
		if (illustrationView != null) {
			if (!CommonUtilities.isNullOrEmpty(imageUrl)) {
				final DisplayImageOptions options = new DisplayImageOptions.Builder()
	            .cacheOnDisk(true)
	            .considerExifParams(true)
	            .cacheInMemory(true)
	            .bitmapConfig(Bitmap.Config.RGB_565)
	            .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
	            .build();
				// The illustration stays hidden until it has loaded, then fades in
				ImageLoader.getInstance().displayImage(imageUrl, illustrationView, options, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						MyApplication.logMessage("TabFragment::tryToAsyncLoadIllustration() loading started");
						illustrationView.setVisibility(View.GONE);
					}

					// A cancelled load leaves the view's visibility as it was.
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
						MyApplication.logMessage("TabFragment::tryToAsyncLoadIllustration() loading failed");
						illustrationView.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						MyApplication.logMessage("TabFragment::tryToAsyncLoadIllustration() loading finished");
						FadeAnimator.fadeInIfHidden(illustrationView);
					}	
				});
			}
		}
	}

	public boolean isDataValid() {
		MyApplication.logMessage("TabFragment::isDataValid() returning " + dataValid);
		return dataValid;
	}

	public boolean isAttached() {
		return attached;
	}

	public String getTitle() {
		return title;
	}

	public String getTabId() {
		return tabId;
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		
		MyApplication.logMessage("TabFragment::onAttach()");
		
		try {
			this.activity = (TabbedScreenActivity) activity;
		} catch (ClassCastException e) {
			MyApplication.logMessage("TabFragment::onAttach() Fragment attached to the wrong class of activity. TabFragment only works with TabbedScreenActivity");
		}
		this.setAttached(true);
		if (refreshPending) {
			refreshView();
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		MyApplication.logMessage("TabFragment::onCreateView()");

        rootView = inflater.inflate(R.layout.fragment_menu_tab, container, false);
        noMenuLayout = (LinearLayout) rootView.findViewById(R.id.menu_tab_ll_no_menu);
        illustrationView = (ImageView) rootView.findViewById(R.id.menu_tab_iv_illustration);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.menu_tab_rv_recycler);
        errorTopText = (CustomTextView) rootView.findViewById(R.id.menu_tab_ctv_error_top);
        errorBottomText = (CustomTextView) rootView.findViewById(R.id.menu_tab_ctv_error_bottom);

        this.activity = (TabbedScreenActivity) getActivity();
        
        readArguments();
        
		if (!CommonUtilities.isNullOrEmpty(message) || !CommonUtilities.isNullOrEmpty(titleImageUrl)) {
			addInsertedItem(new MessageItem(titleImageUrl, message), 0);
		}
        
        setupRecycler();
        try {
        	refreshView();
        } catch (Exception e) {
        	showNoMenu();
        	e.printStackTrace();
        }
        return rootView;
    }
}

/*
 * Contact screen that loads the available contact channels from the server and sends a support
 * query. Each onStart runs loadContactOptions, which shows a loader and fires RequestGetQueryTypes
 * with the activity as callback. onResponse rebuilds the query types, fills the email, call and
 * chat cards, and shows a fallback card when neither email nor call is offered. The spinner
 * adapter, queryTypes and queryTypesById are shared state: adapter position 0 holds a placeholder,
 * so spinner position p maps to queryTypes index p - 1. Submission validates the form, posts
 * through SubmitContactQueryRequest and handles the reply in a separate listener that re-enables
 * the button.
 */
package com.eltaren.yumist;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.eltaren.animation.BubbleAnimator;
import com.eltaren.customViews.CustomEditText;
import com.eltaren.customViews.CustomTextView;
import com.eltaren.customViews.YumistCart;
import com.eltaren.models.UserSession;
import com.eltaren.network.RequestGetQueryTypes;
import com.eltaren.network.SubmitContactQueryRequest;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.InputValidator;
import com.eltaren.utilities.JsonCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TalkActivity extends DrawerActivity implements JsonCallback {

    public Spinner queryTypeSpinner;
    public CustomEditText nameField;
    public CustomEditText emailField;
    public CustomEditText messageField;
    public Button submitButton;
    public View emailLayout;
    public View callLayout;
    public View chatLayout;
    public View inactiveCard;
    public View loaderCard;
    /**
     * Set by parseCallOption and dialled by call().
     */
    protected String callNumber;
    protected String queryName;
    protected String queryEmail;
    protected String queryMessage;
    protected String callTitle;
    protected String callMessage;
    protected String chatTitle;
    protected String chatMessage;
    protected String chatUrl;
    /**
     * Label of the spinner item at submit time, written by buildQueryParams.
     */
    protected String selectedQueryName;
    protected SubmitContactQueryRequest submitRequest;
    /**
     * Makes prefillFromSession run once per activity instance, so later onStart reloads don't
     * overwrite what the user typed.
     */
    protected boolean prefilled = false;
    /**
     * Channel flags set by the parse methods and read by updateContactCards to show or hide each
     * card.
     */
    protected boolean emailAvailable = false;
    protected boolean callAvailable = false;
    protected boolean chatAvailable = false;
    /**
     * Placeholder at position 0, followed by type names in the same order as queryTypes.
     */
    ArrayAdapter<String> queryTypeAdapter;
    ArrayList<QueryType> queryTypes;
    /**
     * Lookup by id, used for the log line in buildQueryParams.
     */
    HashMap<String, QueryType> queryTypesById;
    /**
     * Handles only submission replies; the activity's own onResponse handles the query-types
     * reply.
     */
    JsonCallback submitListener;
    private CustomTextView callTitleView;
    private CustomTextView callMessageView;
    private CustomTextView chatTitleView;
    private CustomTextView chatMessageView;


    /**
     * Creates any missing collection, then appends the default type and inserts the placeholder at
     * adapter position 0, which shifts every type name down by one. The adapter check is by name,
     * while the list check uses contains and so depends on QueryType.equals.
     */
    private void initQueryTypeAdapter() {
        if (queryTypeAdapter == null)
            queryTypeAdapter = new ArrayAdapter<String>(this, R.layout.list_element_light);
        if (queryTypes == null)
            queryTypes = new ArrayList<>();
        if (queryTypesById == null)
            queryTypesById = new HashMap<>();
        QueryType defaultQueryType = QueryType.defaultQueryType();
        if (!queryTypes.contains(defaultQueryType))
            queryTypes.add(defaultQueryType);
        if (queryTypeAdapter.getPosition(defaultQueryType.name) == -1)
            queryTypeAdapter.add(defaultQueryType.name);
        queryTypeAdapter.insert("Select query type", 0);
        queryTypesById.put(defaultQueryType.id, defaultQueryType);
    }

    /**
     * Fills name and email only for a verified session. The flag is set either way, so an
     * unverified user is not prefilled on later starts either.
     */
    private void prefillFromSession() {
        prefilled = true;
        if (UserSession.isUserVerified()) {
            nameField.setText(UserSession.truncateNullString(UserSession.getUserName()));
            emailField.setText(UserSession.truncateNullString(UserSession.getUserEmail()));
        }
    }

    private void createSubmitListener() {
        // On success it shows the server's data.message, or a default, and closes the screen; on
        // failure it shows the server's message in a snackbar. Both paths re-enable the button and
        // hide the progress that submitQuery turned on.
        submitListener = new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                boolean success = response.optBoolean("success", false);
                if (success) {
                    JSONObject data = response.optJSONObject("data");
                    String msg = "Query received. We'll get back to you soon :)";
                    if (data != null)
                        msg = data.optString("message", msg);
                    DrawerActivity.showToast(msg, -3);
                    finish();
                } else {
                    String message = response.optString("message", "Oops! We couldn't submit your query. Please try again in a while.");
                    showSnackbar(message, Snackbar.LENGTH_LONG);
                }
                submitButton.setEnabled(true);
                YumistCart.hideProgress();
            }
        };
    }

    /**
     * Maps the spinner position back to a type: position 2 with queryTypes [Refund, Delivery, My
     * Order] gives index 1, Delivery's id. An index outside the list falls back to the default id,
     * which initQueryTypeAdapter has already put in queryTypesById, so the name lookup in the log
     * line finds it.
     */
    private HashMap<String, String> buildQueryParams() {
        HashMap<String, String> params = new HashMap<>();
        String queryId;
        selectedQueryName = queryTypeSpinner.getSelectedItem().toString();
        int queryTypeIndex = queryTypeSpinner.getSelectedItemPosition() - 1;
        if (queryTypeIndex >= 0 && queryTypeIndex < queryTypes.size()) {
            queryId = queryTypes.get(queryTypeIndex).id;
        } else {
            MyApplication.logMessage("TalkActivity::getQueryParams() selected index is out of range. Using fallback ID");
            queryId = QueryType.defaultQueryType().id;
        }
        queryName = InputValidator.getText(nameField, false);
        queryEmail = InputValidator.getText(emailField, false);
        queryMessage = InputValidator.getText(messageField, false);
        params.put("name", queryName);
        params.put("email", queryEmail);
        params.put("message", queryMessage);
        params.put("query_type", queryId);
        MyApplication.logMessage("TalkActivity::getQueryParams() query type selected = (" + queryId + ") " + queryTypesById.get(queryId).name);
        return params;
    }

    @Override
    public void hideProceedFab() {
        MyApplication.logMessage("TalkActivity::hideActivityProceedFab()");
        if (proceedFab != null)
            proceedFab.setVisibility(View.GONE);
    }

    @Override
    public void showProceedFab() {
        MyApplication.logMessage("TalkActivity::showActivityProceedFab()");
        // The proceed FAB stays hidden on this screen
        hideProceedFab();
    }

    /**
     * Short-circuits left to right: the placeholder at position 0 fails first, and a null field
     * makes the result false before its text is read. The name pattern is letter words separated
     * by single whitespace characters. The email pattern is a local part and domain of letters,
     * digits, dots, underscores or hyphens with one suffix of 2 to 3 characters, or two such
     * suffixes as in co.in. The message pattern accepts characters other than $%^*@!+=~.
     */
    protected boolean isFormValid() {
        return queryTypeSpinner.getSelectedItemPosition() != 0
                && nameField != null && InputValidator.matchesRegex(InputValidator.getText(nameField, true),
                "[A-Za-z]{1,}(\\s{1}[A-Za-z]{1,})*")
                && emailField != null && InputValidator.matchesRegex(InputValidator.getText(emailField, true),
                "[[A-Z][a-z][0-9]._-]{1,}@[[A-Z][a-z][0-9]._-]{1,}\\.{1}[[A-Z][a-z][0-9]]{2,3}" +
                        "|[[A-Z][a-z][0-9]._-]{1,}@[[A-Z][a-z][0-9]._-]{2,}\\.{1}[[A-Z][a-z][0-9]]{2,3}\\.{1}[[A-Z][a-z][0-9]]{2,3}")
                && messageField != null && InputValidator.matchesRegex(InputValidator.getText(messageField, true),
                "[^$%^*@!+=~]{1,}");
    }

    /**
     * Card visibility follows the availability flags, and the call and chat texts are set whether
     * or not their card ends up visible. The fallback card depends only on call and email, so it
     * appears even when chat is available.
     */
    protected void updateContactCards() {
        if (emailLayout != null) {
            if (emailAvailable)
                emailLayout.setVisibility(View.VISIBLE);
            else emailLayout.setVisibility(View.GONE);
        }
        if (callLayout != null) {
            callTitleView.setText(callTitle);
            callMessageView.setText(callMessage);
            if (callAvailable)
                callLayout.setVisibility(View.VISIBLE);
            else callLayout.setVisibility(View.GONE);
        }
        if (chatLayout != null) {
            chatTitleView.setText(chatTitle);
            chatMessageView.setText(chatMessage);
            if (chatAvailable)
                chatLayout.setVisibility(View.VISIBLE);
            else chatLayout.setVisibility(View.GONE);
        }
        if (!callAvailable && !emailAvailable)
            showFallbackCard("We'd love to hear from you",
                    "At Mealbox, we're constantly working to make the experience Yum for you and your opinion is vital for us. Please write to us at ");
    }

    /**
     * Handles the query-types reply. All three collections are replaced first, so types from an
     * earlier load are dropped and the parse methods append to empty ones.
     */
    @Override
    public void onResponse(JSONObject response) {
        queryTypeAdapter = new ArrayAdapter<String>(this, R.layout.list_element_light);
        queryTypes = new ArrayList<>();
        queryTypesById = new HashMap<>();
        boolean success = response.optBoolean("success", false);
        MyApplication.logMessage("TalkActivity::run() get-query-types request returned success = " + success);
        if (success) {
            try {
                // Each option is dispatched by its type field, and unknown types are ignored. A
                // missing data, talk_options or type throws into the catch, which marks call and
                // email unavailable but leaves the chat flag as the parser set it.
                JSONArray options = response.getJSONObject("data").getJSONArray("talk_options");
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    String type = option.getString("type");
                    switch (type) {
                        case "email":
                            parseEmailOption(option);
                            break;
                        case "phone":
                            parseCallOption(option);
                            break;
                        case "chat":
                            parseChatOption(option);
                            break;
                        default:
                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                callAvailable = false;
                emailAvailable = false;
            }
        }
        // Runs on success and failure alike, so the spinner always gets at least the placeholder
        // and the default type.
        initQueryTypeAdapter();
        queryTypeSpinner.setAdapter(queryTypeAdapter);
        hideLoader();
        updateContactCards();
    }

    /**
     * Each type goes to the map, the list and the adapter in the same order, keeping spinner
     * positions aligned. A malformed entry makes fromJson return null, so queryType.id throws before it
     * is listed and email is marked unavailable. Entries added before it remain.
     */
    protected void parseEmailOption(JSONObject optionData) {
        try {
            JSONArray queryTypeData = optionData.getJSONArray("query_types");
            for (int i = 0; i < queryTypeData.length(); i++) {
                JSONObject queryTypeDatum = queryTypeData.getJSONObject(i);
                QueryType queryType = QueryType.fromJson(queryTypeDatum);
                queryTypesById.put(queryType.id, queryType);
                queryTypes.add(queryType);
                queryTypeAdapter.add(queryType.name);
            }
            emailAvailable = true;
        } catch (Exception e) {
            emailAvailable = false;
            e.printStackTrace();
        }
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call.
     */
    public void call(View v) {
        Intent dialIntent = new Intent(Intent.ACTION_DIAL);
        dialIntent.setData(Uri.parse("tel:" + callNumber));
        startActivity(dialIntent);
    }

    /**
     * Without a chat URL, a snackbar is shown instead of starting a view intent.
     */
    public void chat(View v) {
        if (CommonUtilities.isNullOrEmpty(chatUrl))
            showSnackbarText("Uh-oh! Chat isn't available right now.\nPlease reach out using the other options.");
        else
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(chatUrl)));
    }

    protected void showFallbackCard(final String title, String message) {
        // A null or empty title falls back to the default header. If the card or its views are
        // missing, the retry overlay is shown instead, and its button reruns the whole load
        // through loadContactOptions.
        try {
            TextView titleTV = (TextView) inactiveCard.findViewById(R.id.talk_ctv_no_talk_title);
            TextView messageTV = (TextView) inactiveCard.findViewById(R.id.talk_ctv_no_talk_text);
            String header = "We'd love to hear from you";
            if (title != null && title.length() > 0)
                header = title;
            titleTV.setText(header);
            inactiveCard.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            MyApplication.logMessage("TalkActivity::initAndShowFallbackCard(" + title + ", " + message + " )");
            MyApplication.logMessage("TalkActivity::initAndShowFallbackCard(" + title + ", " + message + " )" +
                    " Trouble init'ing fallback card. Showing hard overlay");
            e.printStackTrace();
            showRetryView("Oops! The request couldn't be completed.", "Please check connection and try again",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideLoadingOverlay();
                            loadContactOptions();
                        }
                    });
        }
    }

    /**
     * number is required, and without it the call card is marked unavailable; title and message
     * fall back to string resources. Fields are assigned only after every read succeeds, so a
     * failure leaves the previous values in place.
     */
    protected void parseCallOption(JSONObject optionData) {
        try {
            String contactNumber = optionData.getString("number");
            String contactMessage = optionData.optString("call_message", getResources().getString(R.string.talk_message_call));
            String contactTitle = optionData.optString("call_title", getResources().getString(R.string.talk_title_call));
            this.callNumber = contactNumber;
            this.callTitle = contactTitle;
            this.callMessage = contactMessage;
            callAvailable = true;
        } catch (Exception e) {
            e.printStackTrace();
            callAvailable = false;
        }
    }

    /**
     * chat_url is required, while title and message are optional with resource defaults. As with
     * calls, the fields change only when the whole read succeeds.
     */
    protected void parseChatOption(JSONObject optionData) {
        try {
            String contactMessage = optionData.optString("chat_message", getResources().getString(R.string.talk_message_call));
            String contactTitle = optionData.optString("chat_title", getResources().getString(R.string.talk_title_chat));
            String chatUrl = optionData.getString("chat_url");
            this.chatTitle = contactTitle;
            this.chatMessage = contactMessage;
            this.chatUrl = chatUrl;
            chatAvailable = true;
        } catch (Exception e) {
            e.printStackTrace();
            chatAvailable = false;
        }
    }

    /**
     * Puts an adapter with the placeholder and default type on the spinner so it works while the
     * request runs. It then hides every card and the fallback card until onResponse decides which
     * to show.
     */
    protected void loadContactOptions() {
        initQueryTypeAdapter();
        queryTypeSpinner.setAdapter(queryTypeAdapter);
        new RequestGetQueryTypes(this).execute();
        showLoader();
        hideFallbackCard();
        if (emailLayout != null)
            emailLayout.setVisibility(View.GONE);
        if (callLayout != null)
            callLayout.setVisibility(View.GONE);
        if (chatLayout != null)
            chatLayout.setVisibility(View.GONE);
        if (!prefilled)
            prefillFromSession();
    }

    protected void showLoader() {
        if (loaderCard != null)
            loaderCard.setVisibility(View.VISIBLE);
    }

    protected void hideFallbackCard() {
        if (inactiveCard != null)
            inactiveCard.setVisibility(View.GONE);
    }

    protected void hideLoader() {
        if (loaderCard != null)
            loaderCard.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_talk);
        nameField = (CustomEditText) findViewById(R.id.talk_cet_name);
        emailField = (CustomEditText) findViewById(R.id.talk_cet_email);
        messageField = (CustomEditText) findViewById(R.id.talk_cet_message);
        queryTypeSpinner = (Spinner) findViewById(R.id.talk_spnr_query_type_selector);
        submitButton = (Button) findViewById(R.id.talk_rb_submit);
        emailLayout = findViewById(R.id.talk_cv_email_layout);
        callLayout = findViewById(R.id.talk_cv_call_layout);
        chatLayout = findViewById(R.id.talk_cv_chat_layout);
        inactiveCard = findViewById(R.id.talk_cv_inactive_card);
        loaderCard = findViewById(R.id.talk_cv_loader_card);
        callTitleView = (CustomTextView) findViewById(R.id.talk_ctv_call_title);
        callMessageView = (CustomTextView) findViewById(R.id.talk_ctv_call_message);
        chatTitleView = (CustomTextView) findViewById(R.id.talk_ctv_chat_title);
        chatMessageView = (CustomTextView) findViewById(R.id.talk_ctv_chat_message);
        // The listener is built once here and reused for every submission.
        createSubmitListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        loadContactOptions();
    }

    /**
     * A valid form sends the query and disables the button, which blocks repeat submits until
     * submitListener re-enables it. An invalid one hides the keyboard and shows a snackbar; a
     * placeholder selection gets its own message and a bubble animation on the spinner.
     */
    public void submitQuery(View v) {
        boolean isFormValid = isFormValid();
        MyApplication.logMessage("TalkActivity::submitQuery() isFormValid() returned '" + isFormValid + "'");
        if (isFormValid) {
            submitRequest = new SubmitContactQueryRequest(buildQueryParams(), submitListener);
            submitRequest.execute();
            submitButton.setEnabled(false);
            YumistCart.showProgress();
        } else {
            hideKeyboard(this);
            String message = "Please fix errors in the form to send the query";
            if (queryTypeSpinner.getSelectedItemPosition() == 0) {
                message = "Please select a query type to proceed";
                BubbleAnimator.bubbleGently(queryTypeSpinner);
            }
            showSnackbar(message, Snackbar.LENGTH_LONG);
        }
    }

    /**
     * A query type as the server describes it: id goes into the query_type parameter and name is
     * shown in the spinner.
     */
    public static class QueryType {
        protected String id;
        protected String name;

        public QueryType(String id, String name) {
            this.id = id;
            this.name = name;
        }

        /**
         * Returns a new instance on each call.
         */
        public static QueryType defaultQueryType() {
            return new QueryType("1", "My Order");
        }

        /**
         * Returns null, instead of throwing, when id or name is missing or can't be read as a
         * string.
         */
        public static QueryType fromJson(JSONObject queryTypeData) {
            QueryType queryType = null;
            try {
                String id = queryTypeData.getString("id");
                String name = queryTypeData.getString("name");
                queryType = new QueryType(id, name);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return queryType;
        }

        /**
         * Delegates to Object.equals, so two instances are equal only when they are the same
         * object, even if id and name match.
         */
        @Override
        public boolean equals(Object o) {
            return super.equals(o);
        }
    }

}

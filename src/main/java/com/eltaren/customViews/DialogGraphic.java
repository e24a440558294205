/*
 * Builds a promotional or feedback dialog from a JSON description, or a fixed update notice, and
 * decides when to show it. The factories call setData, setButtons and setElements, then render,
 * which fills the title, message, form elements and buttons and starts any image loads. Each
 * finished image load calls showIfPossible. That method waits until every requested image has
 * loaded, then shows the dialog only while a per-id remaining count kept in SharedPreferences is
 * above zero. Button clicks go through onButtonClicked, which opens a URL, submits the filled-in
 * form, starts an activity or dismisses.
 */
package com.eltaren.customViews;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.eltaren.models.DialogButton;
import com.eltaren.models.tags.Tag;
import com.eltaren.network.SubmitQuickFeedbackRequest;
import com.eltaren.utilities.CommonUtilities;
import com.eltaren.utilities.JsonCallback;
import com.eltaren.utilities.ValueCallback;
import com.eltaren.yumist.DrawerActivity;
import com.eltaren.yumist.HomeSlidingTab;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;
import com.eltaren.yumist.ReferralScreen;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialogGraphic extends AlertDialog implements Tag.ValueListener, DialogButton.DialogButtonListener {

    BoldTextView titleView;
    DrawerActivity parentActivity;
    String type;
    CustomTextView messageView;
    ImageView image;
    ImageView floatImage;
    LinearLayout contentLayout;
    LinearLayout buttonParent;
    ArrayList<DialogButton> buttons;
    LinearLayout elementParent;
    ArrayList<Tag> elements;
    ScrollView scroller;
    String message;
    String title;
    String imageUrl;
    String floatingImageUrl;
    View topOffset;
    ValueCallback<ImageView> promoImageCallback;
    ValueCallback<ImageView> floatingImageCallback;
    private boolean promoImageLoaded = false;
    private JSONObject params;
    private boolean floatingImageLoaded = false;
    private SharedPreferences prefs;
    private String id;
    /**
     * Number of times this dialog id may be shown. showIfPossible uses it as the starting count
     * when the id is new or no count is stored yet.
     */
    private int frequency = 1;
    /**
     * Class-wide flag set by show() on any instance and cleared only through setShown. It records
     * whether some graphic dialog has been shown, not this particular one.
     */
    public static boolean shown = false;
    private int flag = -1;

    private int limit = 10;

    DialogGraphic dialog;

    public DialogGraphic(Context context) {
        super(context, R.style.DarkBackgroundDialog);
        // Cancelable by default. fromJSON overrides this from is_cancellable, and
        // createDeprecatedDialog turns it off.
        setCancelable(true);
        initViews(context);
        dialog = this;
    }

    /**
     * Builds a non-cancelable update notice with one button. It has no type and no image URLs, so
     * render starts no image loads and no callback ever calls showIfPossible for it.
     */
    public static DialogGraphic createDeprecatedDialog(Context context) {
        final DialogGraphic dialog = new DialogGraphic(context);
        dialog.setCancelable(false);
        // A frequency of -1 makes showIfPossible skip this dialog whenever its id is not the
        // stored one.
        dialog.setData("deprecated", null, "Version deprecated", "Hi! This version has been deprecated. We've got a power-packed version for you on Google Play. Please update :)", null, null, -1);
        ArrayList<DialogButton> buttons = new ArrayList<DialogButton>();
        // A redirect with a URL opens the store page and breaks out without dismissing, so this
        // non-cancelable dialog stays on screen.
        DialogButton button = new DialogButton("deprecated", "UPDATE", "redirect", "https://play.google.com/store/apps/details?id=com.eltaren.yumist");
        buttons.add(button);
        dialog.setButtons(buttons);
        dialog.render();
        return dialog;
    }

    /**
     * Optional fields fall back to defaults: id "default", frequency 1, and is_cancellable 1,
     * meaning cancelable. Exceptions are logged and caught rather than thrown to the caller.
     */
    public static DialogGraphic fromJSON(DrawerActivity activity, JSONObject json) {

        MyApplication.logMessage("DialogGraphic::fromJSON() input = " + json);

        DialogGraphic dialog = null;

        try {

            String title = json.optString("title");
            String type = json.optString("type");
            String message = json.optString("description");
            String imageUrl = json.optString("title_image");
            // The fallback "default" is also the fallback for the stored dialog_id. A JSON without
            // an id therefore matches on a first run and takes the same-id branch of
            // showIfPossible.
            String id = json.optString("id", "default");
            String floatingImageUrl = json.optString("floating_image_url");
            int frequency = json.optInt("frequency", 1);

            MyApplication.logMessage("DialogGraphic::fromJSON()" + json);
            MyApplication.logMessage("DialogGraphic::fromJSON() stuff retrieved = message : " + message + " imageUrl : " + imageUrl + " floatingImageUrl : " + floatingImageUrl);

            boolean isCancellable = CommonUtilities.getBooleanFromInt(json.optInt("is_cancellable", 1));
            dialog = new DialogGraphic(activity);
            dialog.setCancelable(isCancellable);
            dialog.setData(id, type, title, message, imageUrl, floatingImageUrl, frequency);
            dialog.setButtons(DialogButton.parseJSONArray(json.optJSONArray("buttons")));
            // Unlike the opt reads, getJSONArray throws when elements is absent, and that lands in
            // the catch below.
            dialog.setElements(Tag.parseTags(json.getJSONArray("elements")));
            dialog.params = json.optJSONObject("params");
            dialog.render();

        } catch (NullPointerException e) {
            MyApplication.logMessage("DialogGraphic::fromJSON() couldn't init dialog from JSON. Returning null | " + e.toString());
        } catch (Exception e) {
            MyApplication.logMessage("DialogGraphic::fromJSON() couldn't init dialog from JSON. Returning null.");
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * Only builds the task; the caller decides when to run it. Any exception from startActivity,
     * for example when no app can handle the URL, is printed and ignored.
     */
    private static Runnable viewUrlTask(final Context context, final String url) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * Takes the action as a ready-made string, while trackAction takes a string resource id. Both
     * use the home screen category and the promo dialog label.
     */
    private void trackEvent(String action) {

        MyApplication.sendEventHit(getContext().getString(R.string.ga_category_home_screen), action, getContext().getString(R.string.label_promo_dialog));

    }

    /**
     * Only stores values. Nothing is drawn until render reads these fields.
     */
    private void setData(String id, String type, String title, String message, String imageUrl, String floatingImageUrl, int frequency) {

        MyApplication.logMessage("DialogGraphic::setData() stuff retrieved = message : " + message + " imageUrl : " + imageUrl + " id : " + id + " frequency : " + frequency + " floatingImageUrl : " + floatingImageUrl);

        this.id = id;
        this.type = type;
        this.message = message;
        this.title = title;
        this.imageUrl = imageUrl;
        this.floatingImageUrl = floatingImageUrl;
        this.frequency = frequency;

    }

    public static void setShown(boolean shown) {
        DialogGraphic.shown = shown;
    }

    private void trackAction(int action) {
        MyApplication.sendEventHitWithContext(getContext(), R.string.ga_category_home_screen, action, R.string.label_promo_dialog);
    }

    private void initViews(Context context) {
        GraphicDialogView content = new GraphicDialogView(context);
        // The cast throws unless the dialog is created from a DrawerActivity. That activity is
        // later used to show the dialog and to start screens.
        parentActivity = (DrawerActivity) context;
        setView(content);
        contentLayout = (LinearLayout) content.findViewById(R.id.graphic_dialog_ll_content);
        buttonParent = (LinearLayout) content.findViewById(R.id.graphic_dialog_ll_button_parent);
        elementParent = (LinearLayout) content.findViewById(R.id.graphic_dialog_ll_element_parent);
        scroller = (ScrollView) content.findViewById(R.id.graphic_dialog_sv_element_scroller);
        floatImage = (ImageView) content.findViewById(R.id.graphic_dialog_iv_float_image);
        titleView = (BoldTextView) content.findViewById(R.id.change_password_dialog_btv_title);
        messageView = (CustomTextView) content.findViewById(R.id.graphic_dialog_ctv_text);
        image = (ImageView) content.findViewById(R.id.graphic_dialog_iv_image);
        topOffset = content.findViewById(R.id.graphic_dialog_v_top_offset);
        // A null value is ignored, so the loaded flag stays false and the dialog keeps waiting for
        // this image.
        promoImageCallback = new ValueCallback<ImageView>() {
            @Override
            public void onValue(ImageView value) {
                if (value != null) {
                    value.setVisibility(View.VISIBLE);
                    promoImageLoaded = true;
                    showIfPossible();
                }
            }
        };
        floatingImageCallback = new ValueCallback<ImageView>() {
            @Override
            public void onValue(ImageView value) {
                if (value != null) {
                    value.setVisibility(View.VISIBLE);
                    // The top offset view is revealed only together with the floating image.
                    topOffset.setVisibility(View.VISIBLE);
                    floatingImageLoaded = true;
                    showIfPossible();
                }
            }
        };
    }

    public static boolean isShown() {
        return shown;
    }

    /**
     * Uses the same isBlank test that render uses before loading, so an image counts as required
     * exactly when a load was started for it.
     */
    private boolean hasPromoImage() {
        return !CommonUtilities.isBlank(imageUrl);
    }

    private boolean hasFloatingImage() {
        return !CommonUtilities.isBlank(floatingImageUrl);
    }

    /**
     * Starts at true and ANDs in the loaded flag of each image whose URL is set. With no URLs the
     * result is true. With a floating image loaded and a promo image still pending, it is true &
     * true & false = false.
     */
    private boolean isImageLoadingFinished() {
        boolean set = true;
        if (hasFloatingImage()) {
            MyApplication.logMessage("DialogGraphic::isImageLoadingFinished() floating image present | isFloatingImageLoaded = " + floatingImageLoaded);
            set = set & floatingImageLoaded;
        }

        if (hasPromoImage()) {
            MyApplication.logMessage("DialogGraphic::isImageLoadingFinished() promo image present | isPromoImageLoaded = " + promoImageLoaded);
            set = set & promoImageLoaded;
        }

        MyApplication.logMessage("DialogGraphic::isImageLoadingFinished() returning " + set);
        return set;
    }

    /**
     * Opened lazily and cached. This file holds dialog_id and dialog_frequency, which
     * showIfPossible reads and writes.
     */
    private SharedPreferences getPrefs() {
        if (prefs == null)
            prefs = getContext().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * Must run after setData, setButtons and setElements, because it reads only those fields.
     * Image loads run asynchronously, and their callbacks later trigger showIfPossible.
     */
    private void render() {

        if (!CommonUtilities.isNullOrEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else
            messageView.setVisibility(View.GONE);

        if (!CommonUtilities.isNullOrEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else
            titleView.setVisibility(View.GONE);

        if (!CommonUtilities.isBlank(imageUrl)) CommonUtilities.safelyLoadImage(image, imageUrl, null, promoImageCallback, null);
        if (!CommonUtilities.isBlank(floatingImageUrl)) CommonUtilities.safelyLoadImage(floatImage, floatingImageUrl, null, floatingImageCallback, null);

        renderElements();
        renderButtons();


    }

    @Override
    public void onButtonClicked(DialogButton button) {

        switch (button.getActionType()) {

            case "redirect":
                if (!CommonUtilities.isNullOrEmpty(button.getActionParam())) {
                    // Runs the intent right away on the clicking thread and leaves the dialog
                    // open.
                    viewUrlTask(parentActivity, button.getActionParam()).run();
                    break;
                }
                // a redirect without a URL falls through to submit
            case "submit":
                // When a mandatory field is empty, a toast is shown and the dialog stays open so
                // the user can finish the form.
                if (isFeedbackFormComplete()) {
                    submitFeedback();
                    dismiss();
                } else
                    DrawerActivity.showDownToast("Please complete the feedback form before submitting");
                break;
            case "class":
                MyApplication.logMessage("DialogGraphic::onClick() inside class type");
                if (parentActivity != null) {
                    try {
                        // The action parameter must be a fully qualified class name. An unknown
                        // name falls back to the referral screen.
                        Class className = Class.forName(button.getActionParam());
                        parentActivity.startActivity(parentActivity.createIntent(className));
                    } catch (ClassNotFoundException classNotFoundException) {
                        MyApplication.logMessage("Exception in class name in home page dialog" + classNotFoundException.toString());
                        parentActivity.startActivity(parentActivity.createIntent(ReferralScreen.class));
                    }
                } else
                    MyApplication.logMessage("DialogGraphic::onClick() parentActivity is null. Can't redirect to referral screen.");
                dismiss();
                break;
            case "referral":
                if (parentActivity != null) {
                    parentActivity.startActivity(parentActivity.createIntent(ReferralScreen.class));
                } else
                    MyApplication.logMessage("DialogGraphic::onClick() parentActivity is null. Can't redirect to referral screen.");
                dismiss();
                break;
            case "dismiss":
            // Unknown action types behave like dismiss.
            default:
                trackAction(R.string.action_promo_dismissed);
                dismiss();
        }

        // Runs for every action type, with the button id formatted into the action string.
        trackEvent(getContext().getString(R.string.action_promo_button, button.getId()));
    }

    @Override
    public void onValueSet(Tag source, Object value) {
        MyApplication.logMessage("DialogGraphic::onValueChanged() tag = " + source.getTagName() + " | value = " + value);
    }

    public void setButtons(ArrayList<DialogButton> buttons) {
        this.buttons = buttons;
    }

    /**
     * On success the toast text comes from data.message; otherwise it comes from the top-level
     * message. A null response or an empty message shows nothing.
     */
    protected void handleResponse(JSONObject response) {

        if (response != null) {

            String message = null;

            boolean status = response.optBoolean("success", false);
            if (status) {
                JSONObject data = response.optJSONObject("data");
                if (data != null)
                    message = data.optString("message");
            } else
                message = response.optString("message");

            if (!CommonUtilities.isNullOrEmpty(message)) DrawerActivity.showDownToast(message);

        }

    }

    public void setElements(ArrayList<Tag> elements) {
        this.elements = elements;
    }

    /**
     * Sends id, type and params, plus only those elements that have a value set and give non-empty
     * post params. The elements key is left out when none qualify. Any exception is printed, and
     * whatever was put so far is returned.
     */
    protected JSONObject buildPostJson() {
        JSONObject postTags = new JSONObject();
        try {
            postTags.put("id", id);
            postTags.put("type", type);
            postTags.put("params", params);
            MyApplication.logMessage("DialogGraphic::getPostTagsJSON() putTagExtraParams = " + params);
            JSONArray temp = new JSONArray();
            for (int i = 0; i < elements.size(); i++) {
                Tag t = elements.get(i);
                if (t != null && t.isValueSet()) {
                    JSONObject obj = elements.get(i).toPostParams();
                    if (obj.length() > 0) temp.put(obj);
                }
            }
            if (temp.length() > 0) postTags.put("elements", temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MyApplication.logMessage("DialogGraphic::getPostTagsJSON() returning " + postTags);
        return postTags;
    }

    @Override
    public void cancel() {
        super.cancel();
        MyApplication.logMessage("DialogGraphic::cancel()");
        trackAction(R.string.action_promo_canceled);
    }

    /**
     * Example: frequency 3 with a new id shows the dialog and stores count 2 and the id. Later
     * calls with the same id show it again and store 1, then 0. After that every call logs that
     * the frequency has expired. Nothing is shown or decremented until all requested images have
     * loaded.
     */
    public void showIfPossible() {

        MyApplication.logMessage("DialogGraphic::showIfPossible()");

        // Writes are collected in one editor and applied once at the end, asynchronously.
        SharedPreferences.Editor editor = getPrefs().edit();
        String existingId = getPrefs().getString("dialog_id", "default");

        if (id.equals(existingId)) {

            MyApplication.logMessage("DialogGraphic::showIfPossible() incoming dialog is the same as the one stored");
            // If no count has been stored yet, the dialog's own frequency is used.
            int remainingFrequency = getPrefs().getInt("dialog_frequency", frequency);
            MyApplication.logMessage("DialogGraphic::showIfPossible() remaining frequency is " + remainingFrequency);

            if (remainingFrequency > 0) {

                MyApplication.logMessage("DialogGraphic::showIfPossible() showing dialog");

                if (isImageLoadingFinished()) {
                    if (parentActivity != null) {
                        parentActivity.safelyShowDialog(this);
                        // The count goes down only after a show request has been made.
                        remainingFrequency--;
                        editor.putInt("dialog_frequency", remainingFrequency);
                    } else
                        MyApplication.logMessage("DialogGraphic::showIfPossible() Couldn't show dialog. 'parentActivity' must not be null");
                } else MyApplication.logMessage("DialogGraphic::showIfPossible() ignoring show command because images aren't loaded yet.");

            } else
                MyApplication.logMessage("DialogGraphic::showIfPossible() remaining frequency expired, ignoring dialog");


        } else {

            MyApplication.logMessage("DialogGraphic::showIfPossible() New dialog received overwriting stored data");

            int remainingFrequency = frequency;
            if (remainingFrequency <= 0)
                MyApplication.logMessage("DialogGraphic::showIfPossible() frequency is " + remainingFrequency + ", ignoring dialog");
            else if (isImageLoadingFinished()) {
                if (parentActivity != null) {
                    parentActivity.safelyShowDialog(this);
                    remainingFrequency--;
                    editor.putInt("dialog_frequency", remainingFrequency);
                    // The id is stored only when the dialog is actually shown. A new dialog still
                    // waiting on images stays new and starts again from its full frequency on the
                    // next call.
                    editor.putString("dialog_id", id);
                } else
                    MyApplication.logMessage("DialogGraphic::showIfPossible() Couldn't show dialog. 'parentActivity' must not be null");
            } else MyApplication.logMessage("DialogGraphic::showIfPossible() ignoring show command because images aren't loaded yet.");
        }

        editor.apply();

    }

    /**
     * Clears old views first, so rendering again does not duplicate buttons. Each button gets this
     * dialog as its listener and the total button count. With no buttons, the whole row is hidden.
     */
    protected void renderButtons() {
        if (buttons != null && buttons.size() > 0) {

            buttonParent.setVisibility(View.VISIBLE);
            buttonParent.removeAllViews();

            for (DialogButton d : buttons) {
                d.setListener(this);
                View v = d.createButton(getContext(), buttons.size());
                buttonParent.addView(v);
            }


        } else
            buttonParent.setVisibility(View.GONE);
    }

    /**
     * Each tag is wired to report values back through onValueSet. The scroller and its container
     * are hidden together when there are no elements.
     */
    protected void renderElements() {
        if (elements != null && elements.size() > 0) {

            scroller.setVisibility(View.VISIBLE);
            elementParent.setVisibility(View.VISIBLE);

            elementParent.removeAllViews();

            for (Tag t : elements) {
                t.setListener(this);
                View v = t.createView(getContext());
                elementParent.addView(v);
            }

        } else {

            scroller.setVisibility(View.GONE);
            elementParent.setVisibility(View.GONE);

        }
    }

    /**
     * The request runs asynchronously. onButtonClicked dismisses the dialog right after calling
     * this, so the reply is reported only by the toast in handleResponse.
     */
    protected void submitFeedback() {
        JSONObject feedback = buildPostJson();
        new SubmitQuickFeedbackRequest(feedback, new JsonCallback() {
            @Override
            public void onResponse(JSONObject response) {
                MyApplication.logMessage("DialogGraphic::submitNPSRating() JSON Response = " + response);
                handleResponse(response);
            }
        }).execute();
    }

    /**
     * Returns false at the first mandatory tag without a value. It returns true when every
     * mandatory tag has a value, or when there are no elements at all.
     */
    protected boolean isFeedbackFormComplete() {

        boolean isComplete = false;

        if (elements != null && elements.size() > 0) {

            for (int i = 0; i < elements.size(); i++) {

                Tag t = elements.get(i);
                MyApplication.logMessage("DialogGraphic::isFeedbackFormComplete() item at #" + i + " | tag '" + t.getTitle() + "' isMandatory = " + t.isMandatory());
                MyApplication.logMessage("DialogGraphic::isFeedbackFormComplete() item at #" + i + " | tag '" + t.getTitle() + "' isChanged = " + t.isValueSet());

                if (t != null && t.isMandatory() && !t.isValueSet()) {
                    MyApplication.logMessage("DialogGraphic::isFeedbackFormComplete() item at #" + i + " | tag '" + t.getTitle() + "' is mandatory and unchecked");
                    return isComplete;
                }

            }

            isComplete = true;

        } else isComplete = true;

        return isComplete;

    }

    @Override
    public void show() {
        super.show();
        MyApplication.logMessage("DialogGraphic::show()");
        trackAction(R.string.action_promo_shown);
        shown = true;
    }

    private static class GraphicDialogView extends FrameLayout {

        GraphicDialogView(Context context) {
            super(context);
            inflate(context, R.layout.layout_graphic_dialog, this);
        }

        // fixed at 90% of the screen width, height capped by the element scroller height
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

            // For a screen width of 1080 px, the width spec is an EXACTLY 972 px. The height spec
            // is AT_MOST the element scroller dimension, so content can be shorter but never
            // taller.
            int heightSpec = MeasureSpec.makeMeasureSpec(getContext().getResources().getDimensionPixelSize(R.dimen.graphic_dialog_element_scroller_height), MeasureSpec.AT_MOST);
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) (HomeSlidingTab.screenWidth * 0.9f), MeasureSpec.EXACTLY), heightSpec);

        }

    }

}

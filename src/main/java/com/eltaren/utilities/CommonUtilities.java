package com.eltaren.utilities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.eltaren.yumist.MyApplication;
import com.eltaren.yumist.R;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Static helpers shared by the screens, views, models and requests.
 */
public class CommonUtilities {

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Like isNullOrEmpty, but text made only of whitespace also counts as blank.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Only 1 is true, the same convention the parcels use.
     */
    public static boolean getBooleanFromInt(int value) {
        return value == 1;
    }

    public static int getIntFromBoolean(boolean value) {
        return value ? 1 : 0;
    }

    /**
     * Returns the index of the first element equal to value, or -1 when there is none.
     */
    public static int getPositionInArray(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A rupee amount as the app shows it: whole amounts without decimals, e.g. 250.0 gives
     * "Rs 250" and 99.5 gives "Rs 99.50".
     */
    public static String formatCurrency(double amount) {
        if (amount == Math.floor(amount)) {
            return String.format(Locale.US, "Rs %d", (long) amount);
        }
        return String.format(Locale.US, "Rs %.2f", amount);
    }

    /**
     * Same text as formatCurrency, used for prices and totals.
     */
    public static String formatRupees(double amount) {
        return formatCurrency(amount);
    }

    /**
     * Parses "#RRGGBB" or "#AARRGGBB" (or a colour name Color knows). Anything else falls back to
     * the default label colour.
     */
    public static int getColorFromString(Context context, String colorString) {
        try {
            return Color.parseColor(colorString);
        } catch (Exception e) {
            MyApplication.logMessage("CommonUtilities::getColorFromString() couldn't parse " + colorString + ", using default");
            return context.getResources().getColor(R.color.base_text_1);
        }
    }

    /**
     * The round button background, mutated so the tint doesn't reach other users of the drawable.
     */
    public static Drawable getTintedRoundButtonDrawable(Context context, int color) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.roundbutton).mutate();
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }

    /**
     * A circle filled with the given colour inside a 2dp red ring.
     */
    public static Drawable getCircleRedBorderDrawable(Context context, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        int strokeWidth = (int) (2 * context.getResources().getDisplayMetrics().density);
        drawable.setStroke(strokeWidth, context.getResources().getColor(R.color.yumist_red));
        return drawable;
    }

    /**
     * The red ring with the given background colour, as getCircleRedBorderDrawable draws it.
     */
    public static Drawable getCircleRedBorderAndBackgroundDrawable(Context context, int backgroundColor) {
        return getCircleRedBorderDrawable(context, backgroundColor);
    }

    /**
     * An intent for the screen that finishes every activity above an existing instance of it.
     */
    public static Intent createClearTopIntent(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static <T> ArrayList<T> convertArrayToArrayList(T[] array) {
        return new ArrayList<T>(Arrays.asList(array));
    }

    /**
     * The elements' toString values separated by ", ", for the logs.
     */
    public static String joinObjects(Object[] objects) {
        return TextUtils.join(", ", objects);
    }

    /**
     * The pairs as a map; a name that appears twice keeps its last value.
     */
    public static Map<String, String> getMapFromNVPList(List<NameValuePair> pairs) {
        Map<String, String> map = new HashMap<String, String>();
        for (NameValuePair pair : pairs) {
            map.put(pair.getName(), pair.getValue());
        }
        return map;
    }

    /**
     * Compact JSON text of the map, keys in the map's own iteration order (sorted for a TreeMap).
     * A null key throws.
     */
    public static String wrapJSON(Map<String, ?> map) {
        return new JSONObject(map).toString();
    }

    /**
     * Nested objects and arrays become maps and lists; JSON null becomes null.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJson(object.get(key)));
        }
        return map;
    }

    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJson(array.get(i)));
        }
        return list;
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value == JSONObject.NULL) {
            return null;
        } else if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        return value;
    }

    /**
     * safelyLoadImageWithOptions with both caches on.
     */
    public static void safelyLoadImage(ImageView imageView, String url,
                                        ValueCallback<ImageView> onStarted,
                                        ValueCallback<ImageView> onLoaded,
                                        ValueCallback<ImageView> onFailed) {
        safelyLoadImageWithOptions(imageView, url, onStarted, onLoaded, onFailed, true, true);
    }

    /**
     * Loads the url into the view through the shared ImageLoader. Each callback is optional and
     * receives the view: onStarted when the load begins, onLoaded once the image is set, onFailed
     * when it couldn't be loaded. A missing view or url, or a loader failure, is only logged.
     */
    public static void safelyLoadImageWithOptions(final ImageView imageView, String url,
                                                  final ValueCallback<ImageView> onStarted,
                                                  final ValueCallback<ImageView> onLoaded,
                                                  final ValueCallback<ImageView> onFailed,
                                                  boolean cacheInMemory, boolean cacheOnDisk) {
        if (imageView == null || isNullOrEmpty(url)) {
            MyApplication.logMessage("CommonUtilities::safelyLoadImage() view or url is missing, url = " + url);
            return;
        }
        try {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(cacheInMemory)
                    .cacheOnDisk(cacheOnDisk)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
            ImageLoader.getInstance().displayImage(url, imageView, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (onStarted != null) {
                        onStarted.onValue(imageView);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    MyApplication.logMessage("CommonUtilities::safelyLoadImage() loading failed for " + imageUri);
                    if (onFailed != null) {
                        onFailed.onValue(imageView);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (onLoaded != null) {
                        onLoaded.onValue(imageView);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } catch (Exception e) {
            MyApplication.logMessage("CommonUtilities::safelyLoadImage() couldn't load " + url);
            e.printStackTrace();
        }
    }

    /**
     * Downloads the url as a Bitmap without a view. onStarted and onFailed receive the url,
     * onLoaded the bitmap. A null or empty url, or a loader failure, is only logged.
     */
    public static void safelyDownLoadBitmap(String url,
                                            final ValueCallback<String> onStarted,
                                            final ValueCallback<Bitmap> onLoaded,
                                            final ValueCallback<String> onFailed,
                                            boolean cacheOnDisk) {
        if (isNullOrEmpty(url)) {
            MyApplication.logMessage("CommonUtilities::safelyDownLoadBitmap() url is empty");
            return;
        }
        try {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisk(cacheOnDisk)
                    .considerExifParams(true)
                    .build();
            ImageLoader.getInstance().loadImage(url, options, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (onStarted != null) {
                        onStarted.onValue(imageUri);
                    }
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    MyApplication.logMessage("CommonUtilities::safelyDownLoadBitmap() loading failed for " + imageUri);
                    if (onFailed != null) {
                        onFailed.onValue(imageUri);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (onLoaded != null) {
                        onLoaded.onValue(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } catch (Exception e) {
            MyApplication.logMessage("CommonUtilities::safelyDownLoadBitmap() couldn't load " + url);
            e.printStackTrace();
        }
    }
}

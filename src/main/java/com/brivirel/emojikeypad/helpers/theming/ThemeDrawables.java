package com.brivirel.emojikeypad.helpers.theming;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.TypedValue;

import com.brivirel.emojikeypad.App;
import com.brivirel.emojikeypad.R;
import com.brivirel.emojikeypad.helpers.theming.representations.ColorStateRepresentation;
import com.brivirel.emojikeypad.helpers.theming.representations.LayeredShapeRepresentation;
import com.brivirel.emojikeypad.helpers.theming.representations.SimpleShapeRepresentation;

import java.util.HashMap;

import timber.log.Timber;

/**
 * Static helper class to cope with various problems while programmatic drawable creation.
 */
public class ThemeDrawables {

    /**
     * Keyed by full path and created lazily. It is never cleared and not synchronized. Failed
     * loads are not stored, so a missing file is tried again on every call.
     */
    private static HashMap<String, NinePatchDrawable> ninePatchCache;

    public static final int[] stateSelected = {android.R.attr.state_selected};
    /**
     * A negative attribute means the state has to be absent.
     */
    public static final int[] stateNotSelected = {-android.R.attr.state_selected};
    public static final int[] stateChecked = {android.R.attr.state_checked};
    public static final int[] statePressed = {android.R.attr.state_pressed};

    /**
     * Loads an image from a file system and draws a NinePatch for it. See comments for each step.
     */
    public static NinePatchDrawable loadNinePatch(String filename) {
        NinePatchDrawable d = null;
        String path = App.getAppContext().getFilesDir().getPath() + "/" + filename;

        //init cache if needed
        if (ninePatchCache == null) {
            ninePatchCache = new HashMap<String, NinePatchDrawable>();
        }

        //check for hit in cache
        if (ninePatchCache.containsKey(path)) {
            return ninePatchCache.get(path);
        }

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            // The chunk is present only in a nine-patch compiled by the Android build tools. If
            // decodeFile returned null, this line throws, and the catch below leaves d null.
            byte[] np = bm.getNinePatchChunk();

            if (NinePatch.isNinePatchChunk(np)) {
                //new a NinePathDrawable
                d = new NinePatchDrawable(bm, np, new Rect(), null);
            } else {
                Timber.e("Бида! NinePatch - not compiled yet :/ ");
            }
        } catch (Exception e) {
            Timber.e("NinePatchLoading: " + e.getMessage());
        }

        //put to cache and voila
        if (d != null) {
            ninePatchCache.put(path, d);
        }
        // Null when the file is missing, cannot be decoded or has no nine-patch chunk.
        return d;
    }

    /*
    * You can use this method for normal usual images. In landscape orientation the "_land.jpg"
    * variant of the file is loaded.
    */
    public static Drawable loadBitmapDrawable(String filename) {
        BitmapDrawable d = null;

        Timber.d("loadImageFromFilesystem: " + filename);
        String path;
        if (App.getAppContext().getResources().getString(R.string.orientation).equals("land")) {
            // Example: "bg.jpg" becomes "bg_land.jpg". replace rewrites every ".jpg" in the name,
            // not only the suffix.
            path = App.getAppContext().getFilesDir().getPath() + "/" + filename.replace(".jpg", "_land.jpg");
        } else {
            path = App.getAppContext().getFilesDir().getPath() + "/" + filename;
        }


        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // No alpha channel and half the memory of ARGB_8888, which is enough for opaque JPEG
            // backgrounds.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bm = BitmapFactory.decodeFile(path, options);
            // If decoding failed, bm is null and a BitmapDrawable without a bitmap is returned
            // rather than null.
            d = new BitmapDrawable(bm);
        } catch (Exception e) {
            Timber.e("ImageLoadingError: " + e.getMessage());
        }

        return d;
    }

    /**
     * Use this method to get the width/height of keys in pixels, or for you UI elements.
     *
     * @param dp Raw value in original Density Pixels
     * @return value converted by device's DPI characteristics
     */
    public static int dpToPx(float dp) {
        // Example: 4 dp at density 2.0 gives 8 px. The cast truncates, so 1.5 dp at density 1.5
        // gives 2 rather than 2.25.
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                App.getAppContext().getResources().getDisplayMetrics());
    }

    /**
     * Use this method to create color state selectors (or color lists) for theme elements. See
     * Android color state selector logic documentation for details.
     */
    public static ColorStateList createColorStateList(ColorStateRepresentation representation) {
        // ColorStateList takes the first matching entry, so the checked and pressed entries come
        // before the not-selected one, which every other unselected view matches.
        int[][] states = new int[3][];
        states[0] = ThemeDrawables.stateChecked;
        states[1] = ThemeDrawables.statePressed;
        states[2] = ThemeDrawables.stateNotSelected;
        int[] colors = new int[3];
        colors[0] = representation.colorChecked;
        colors[1] = representation.colorPressed;
        colors[2] = representation.colorEnabled;
        return new ColorStateList(states, colors);
    }

    /**
     * Use this method to create a state list drawable from the pressed and normal shapes of the
     * representation for theme elements.
     */
    public static StateListDrawable createLayeredShapeDrawable(LayeredShapeRepresentation representation) {
        StateListDrawable d = new StateListDrawable();
        // Pressed is listed first so it wins over the not-selected entry. A selected view that is
        // not pressed matches neither entry and draws nothing.
        d.addState(ThemeDrawables.statePressed, createShapeDrawable(representation.getPressed()));
        d.addState(ThemeDrawables.stateNotSelected, createShapeDrawable(representation.getNormal()));
        return d;
    }

    /**
     * Use this method to create a programmatically drawn shape-drawable (layer) for theme elements
     * instead of loading one from corresponding XML.
     */
    public static ShapeDrawable createShapeDrawable(SimpleShapeRepresentation representation) {
        ShapeDrawable shape = new ShapeDrawable(new RectShape());
        shape.getPaint().setColor(representation.solidColor);
        shape.getPaint().setStyle(Paint.Style.FILL);
        shape.getPaint().setStrokeWidth(ThemeDrawables.dpToPx(representation.strokeWidth));
        shape.getPaint().setPathEffect(new CornerPathEffect(ThemeDrawables.dpToPx(representation.cornerRadius)));
        return shape;
    }

    /**
     * Use this method to create a state list drawable from one imported NinePatch and a transparent
     * rountangle for pressed and not pressed states, correspondingly.
     */
    public static StateListDrawable createNinePatchStateDrawable(String fileName) {
        NinePatchDrawable loaded = ThemeDrawables.loadNinePatch(fileName);
        StateListDrawable stateListDrawable = new StateListDrawable();
        ShapeDrawable invisible = new ShapeDrawable(new RectShape());
        invisible.getPaint().setColor(Color.TRANSPARENT);
        invisible.getPaint().setStyle(Paint.Style.FILL);
        // Only the pressed state shows the nine-patch. An unselected key that is not pressed shows
        // the transparent shape.
        stateListDrawable.addState(ThemeDrawables.statePressed, loaded);
        stateListDrawable.addState(ThemeDrawables.stateNotSelected, invisible);
        return stateListDrawable;
    }

    /**
     * Use this method to create a gradient drawable to use for theme elements.
     */
    public static Drawable createGradientDrawable(SimpleShapeRepresentation representation) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(representation.solidColor);
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // The corner radius and the stroke width are converted from dp, as in createShapeDrawable.
        gradientDrawable.setCornerRadius(ThemeDrawables.dpToPx(representation.cornerRadius));
        gradientDrawable.setStroke(ThemeDrawables.dpToPx(representation.strokeWidth), representation.strokeColor);
        return gradientDrawable;
    }
}

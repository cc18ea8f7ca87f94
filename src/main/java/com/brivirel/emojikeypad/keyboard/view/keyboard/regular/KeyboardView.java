/*
 * Holds the key layout model and draws it from a bitmap cached by KeyboardRenderer. Full redraws
 * render that bitmap again, and single-key changes repaint only the key's rectangle. Touches go to
 * KeyboardTouchListener, or to the popup keyboard controller while that popup shows. The popup and
 * preview helpers are created on attach and dismissed on detach, so touches and previews need the
 * view attached. setKeyboard must run before measuring or drawing, because both read the model.
 */
package com.brivirel.emojikeypad.keyboard.view.keyboard.regular;

import android.app.Service;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.brivirel.emojikeypad.helpers.BusHelper;
import com.brivirel.emojikeypad.helpers.LanguagesManager;
import com.brivirel.emojikeypad.keyboard.InputManager;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.XmlKey;
import com.brivirel.emojikeypad.keyboard.model.keys.layout.KeyboardLayout;
import com.brivirel.emojikeypad.keyboard.service_events.ShowHideDarkOverlayEvent;
import com.brivirel.emojikeypad.keyboard.view.keyboard.KeyboardRenderer;
import com.brivirel.emojikeypad.keyboard.view.keyboard.popup.PopupDismissListener;
import com.brivirel.emojikeypad.keyboard.view.keyboard.popup.PopupKeyboardController;

public class KeyboardView extends View {
    private EditorInfo editorInfo;
    KeyboardLayout keyboardModel;
    private int xmlRes;
    private KeyboardTouchListener touchListener;
    private PopupKeyboardController popupController;
    private KeyPreviewPopup previewPopup;
    private Handler spaceResetHandler;
    private KeyboardRenderer renderer;
    private boolean shiftPending;
    private Rect dirtyRect = new Rect();
    private Service inputService;
    /**
     * Null until the first setKeyboard, so that first call never matches it and always builds a
     * layout.
     */
    private Boolean multiLanguage = null;

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHelpers();
    }

    private void initHelpers() {
        renderer = new KeyboardRenderer();
        touchListener = new KeyboardTouchListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        popupController = new PopupKeyboardController(this);
        popupController.setDismissListener(popupListener);
        previewPopup = new KeyPreviewPopup(this);

    }

    @Override
    protected void onDetachedFromWindow() {
        popupController.dismiss();
        previewPopup.dismiss();
        super.onDetachedFromWindow();
    }

    public void setEditorExpectsShift(boolean shift) {
        // Ignored when there is no layout yet, when nothing would change, or while caps lock holds
        // shift on.
        if (keyboardModel == null || shift == keyboardModel.isShifted() || keyboardModel.isCapsLocked())
            return;
        keyboardModel.setShifted(shift);
        // shiftPending records that shift was turned on here, so releaseShift turns it off only in
        // that case.
        if (shift)
            shiftPending = true;
        redraw();
    }


    //Turns off shift, without affecting caps lock
    //TODO: can be moved to model
    public void releaseShift() {
        if (!shiftPending || !keyboardModel.isShifted() || keyboardModel.isCapsLocked())
            return;
        shiftPending = false;
        keyboardModel.setShifted(false);
        redraw();
    }

    public void showLanguageLabel(String languageName) {
        XmlKey spaceKey = keyboardModel.getSpaceKey();
        spaceKey.setLabel(languageName);
        invalidateKey(spaceKey);
        // The handler is created lazily on the calling thread's looper; later calls cancel the
        // pending reset, so each new name restarts the 700 ms timer.
        if (spaceResetHandler == null)
            spaceResetHandler = new Handler();
        else
            spaceResetHandler.removeCallbacks(spaceResetTask);
        spaceResetHandler.postDelayed(spaceResetTask, 700);
    }

    private Runnable spaceResetTask = new Runnable() {
        @Override
        public void run() {
            XmlKey spaceKey = keyboardModel.getSpaceKey();
            spaceKey.setLabel(LanguagesManager.getCurrentLanguage().getSpaceLabel());
            invalidateKey(spaceKey);
        }
    };

    public boolean hasKeyboard() {
        return keyboardModel != null;
    }

    public boolean getShiftState() {
        return keyboardModel.isShifted();
    }

    public boolean getCapsLock() {
        return keyboardModel.isCapsLocked();
    }

    public void setShiftAndCapsLock(boolean shift, boolean caps) {
        keyboardModel.setShifted(shift);
        keyboardModel.setCapsLocked(caps);
    }


    /** Called when the input editor is updated for this keyboard */
    public void setEditorInfo(EditorInfo editorInfo) {
        this.editorInfo = editorInfo;
        //If the input is not plain text, we switch to the next keyboard layout immediately
        if ((editorInfo.inputType & InputType.TYPE_MASK_CLASS) != InputType.TYPE_CLASS_TEXT) {
            // editorInfo is stored before this switch, so setKeyboard already sets the enter label
            // on the new layout.
            switchToNextKeyboard();
        }
        XmlKey enterKey = keyboardModel.getEnterKey();
        if (enterKey != null) {
            keyboardModel.updateEnterKeyLabel(editorInfo);
            invalidateKey(enterKey);
        }
    }

    /** Load a new keyboard layout. */
    public void setKeyboard(int xmlRes) {
        Boolean multiLanguage = LanguagesManager.getEnabledLanguagesCount() > 1;
        // A new layout is built only when the resource changed or when the answer to whether more
        // than one language is enabled changed; otherwise the current model and its state stay.
        if (multiLanguage == this.multiLanguage && keyboardModel != null && keyboardModel.getResId() == xmlRes)
            return;
        this.xmlRes = xmlRes;
        this.multiLanguage = multiLanguage;
        // Shift carries over to the new layout; caps lock is not copied here.
        boolean shift = (keyboardModel != null) && keyboardModel.isShifted();
        keyboardModel = new KeyboardLayout(getContext(), xmlRes);
        //TODO: can move editorInfo to keyboard model?
        if (editorInfo != null && keyboardModel.getEnterKey() != null)
            keyboardModel.updateEnterKeyLabel(editorInfo);
        touchListener.setKeyboardModel(keyboardModel);
        keyboardModel.setShifted(shift);
        redraw();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width takes the parent's offered size and the height comes from the layout, so a
        // model must exist before measuring.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec),
                keyboardModel.getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Renders the whole bitmap on the first draw when redraw was skipped because the view had
        // no width yet.
        if (renderer.getBitmap() == null)
            renderer.render(keyboardModel.getKeys(), getWidth(), getHeight());
        if (canvas == null || renderer == null || renderer.getBitmap() == null)
            return;
        canvas.drawBitmap(renderer.getBitmap(), 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The popup gets the whole gesture. On up or cancel, the suppression set when the popup
        // opened is cleared, so the next gesture is handled normally.
        if (popupController.isShowing()) {
            popupController.onTouch(this, event);
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                touchListener.clearSuppressed();
        } else
            touchListener.onTouch(this, event);
        return true;
    }

    /** Invalidate the whole keyboard */
    void redraw() {
        // Before layout the width is 0, so no bitmap is rendered here; onDraw renders it on the
        // first draw instead.
        if (getWidth() == 0)
            return;
        renderer.render(keyboardModel.getKeys(), getWidth(), getHeight());
        invalidate();
    }

    /** Invalidate a single key */
    void invalidateKey(XmlKey key) {
        // dirtyRect is emptied after each use, so the union sets it to exactly the key's bounds: a
        // key at left 10, top 20, width 50, height 40 gives (10, 20, 60, 60).
        dirtyRect.union(key.left, key.top, key.left + key.width, key.top + key.height);
        renderer.drawKeyInRect(key, dirtyRect);
        invalidate(dirtyRect);
        dirtyRect.setEmpty();
    }

    void switchToAltKeyboard() {
        setKeyboard(keyboardModel.getAlternateLayoutResId());
        InputManager.notifyKeyboardChanged();
    }

    void switchToNextKeyboard() {
        setKeyboard(keyboardModel.getNextLayoutResId());
        InputManager.notifyKeyboardChanged();
    }

    void showPopupKeyboard(XmlKey key, int touchedPointX, int touchedPointY) {
        popupController.showPopupKeyboard(key, touchedPointX, touchedPointY);
        // Turns on the dark overlay; popupListener turns it off when the popup is dismissed.
        BusHelper.post(new ShowHideDarkOverlayEvent(true, false));
    }

    void showPreview(XmlKey key) {
        previewPopup.showPreview(key);
    }
    void dismissPreview() {
        previewPopup.dismiss();
    }

    public int getXmlRes() {
        return xmlRes;
    }

    private PopupDismissListener popupListener = new PopupDismissListener() {
        @Override
        public void onDismiss() {
            // Hides the dark overlay that showPopupKeyboard turned on.
            BusHelper.post(new ShowHideDarkOverlayEvent(false, false));
        }
    };

    public void setService(Service service) {
        inputService = service;
        // The touch listener needs the service to start the activity opened by a long press.
        touchListener.setService(service);
    }
}

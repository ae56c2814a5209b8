/*
 * Draws an EditText as a row of equal cells with dividers between them, one character centred in
 * each cell, shown either as the digit or as a dot. initStyle sets the cell count, which also caps
 * how long the input can be. Until initStyle is called, the view draws as a plain EditText and
 * reports nothing. onTextChanged reports the code once its length reaches the cell count. The
 * input-connection wrapper turns a soft keyboard's one-character delete into DEL key events, and
 * onKeyDown leaves DEL reported as unhandled.
 */
package com.az.kycfdc.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * The box for a bike's code on the manual entry page: one cell per character, the characters in
 * clear or as dots. It tells its listener the code once every cell is filled. DEL deletes the last
 * character and still goes on to the activity's onKeyDown, also when a soft keyboard deletes.
 */
public class BickView extends EditText {

    public interface OnTextFinishListener {
        void onFinish(String s);
    }

    /**
     * Cell count. It stays 0 until initStyle, and both onDraw and onTextChanged treat 0 as not
     * styled yet.
     */
    private int length;
    /**
     * Starts true, so the code shows as dots until setShowPwd(false) is called.
     */
    private boolean showPwd = true;
    private OnTextFinishListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCursorVisible(false);
        // The number class brings up a digit keyboard, and the cursor is hidden because the cells
        // are drawn by hand.
        setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /** Background drawable, number of cells, divider width (dp), divider colour, text colour (colour resources), text size (sp). */
    public void initStyle(int bgDrawable, int length, float borderWidth, int borderColor, int textColor, int textSize) {
        this.length = length;
        setBackgroundResource(bgDrawable);
        // The filter keeps the text from ever exceeding the cell count, so onDraw's character loop
        // stays inside the cells and the code is complete exactly when the last cell fills.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        linePaint.setColor(getResources().getColor(borderColor));
        // Converts dp to pixels with the screen density, so 1 dp is 2 px at density 2. The text
        // size below uses scaledDensity instead, so it also follows the user's font scale.
        linePaint.setStrokeWidth(borderWidth * getResources().getDisplayMetrics().density);
        textPaint.setColor(getResources().getColor(textColor));
        textPaint.setTextSize(textSize * getResources().getDisplayMetrics().scaledDensity);
        textPaint.setTextAlign(Paint.Align.CENTER);
        invalidate();
    }

    /** true shows dots, false the characters. */
    public void setShowPwd(boolean showPwd) {
        this.showPwd = showPwd;
        invalidate();
    }

    public void setOnTextFinishListener(OnTextFinishListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Fires on every change that leaves the text at full length, so a setText with a whole
        // code, or deleting and retyping the last digit, reports again.
        if (listener != null && length > 0 && text.length() == length) {
            listener.onFinish(text.toString());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (length == 0) {
            super.onDraw(canvas);
            return;
        }
        // A width of 300 px with 6 cells gives 50 px cells, with dividers at 50, 100, 150, 200 and
        // 250; the outer edges come from the background drawable.
        float cell = (float) getWidth() / length;
        for (int i = 1; i < length; i++) {
            canvas.drawLine(cell * i, 0, cell * i, getHeight(), linePaint);
        }
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of ascent plus descent moves the baseline down
        // far enough that the glyphs sit centred on the view's middle.
        float y = getHeight() / 2f - (fm.ascent + fm.descent) / 2;
        CharSequence text = getText();
        for (int i = 0; i < text.length(); i++) {
            // x is the cell's centre because the paint aligns text to CENTER. With 50 px cells,
            // the third character is drawn at 125.
            canvas.drawText(showPwd ? "●" : String.valueOf(text.charAt(i)), cell * i + cell / 2, y, textPaint);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyDown(keyCode, event);
        // The superclass still deletes the character, but DEL then reports false so the key falls
        // through to the activity. Other keys return whatever the superclass returned.
        return keyCode != KeyEvent.KEYCODE_DEL && handled;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true) {
            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // A soft keyboard's backspace can arrive as a delete of one character before the
                // cursor rather than as a key. Turning it into a DEL down/up pair sends it through
                // onKeyDown above. Other deletes pass through unchanged.
                if (beforeLength == 1 && afterLength == 0) {
                    return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                            && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
                }
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        };
    }
}

package cn.selnorex.common.view.ui.custom;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that takes at most maxLen characters and reports each change of its text.
 */
public class EditTextMost extends EditText {

    public interface OnTextChangeListener {
        void textChange(CharSequence s);
    }

    private int maxLen = Integer.MAX_VALUE;
    private OnTextChangeListener textChangeListener;

    public EditTextMost(Context context) {
        this(context, null);
    }

    public EditTextMost(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (textChangeListener != null) {
                    textChangeListener.textChange(s);
                }
            }
        });
    }

    public int getMaxLen() {
        return maxLen;
    }

    public void setMaxLen(int maxLen) {
        this.maxLen = maxLen;
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen)});
    }

    public void setTextChangeListener(OnTextChangeListener listener) {
        this.textChangeListener = listener;
    }
}

/*
 * Builds an email field and a password field in code, stacked vertically at full width, and
 * exposes both so callers can read them. setShowType hides the password field for
 * TYPE_FORGOT_PASSWORD and shows it for any other value.
 */
package cn.selnorex.common.view.ui.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.selnorex.common.R;

/**
 * The email and password fields of the sign-in, register and forgot-password screens. The show
 * type decides which fields show: both to sign in or register, the email alone to reset a
 * password.
 */
public class EditUnitLayout extends LinearLayout {

    public static final int TYPE_SIGN = 0;
    public static final int TYPE_FORGOT_PASSWORD = 1;

    private final EditText editTextSignEmail;
    private final EditText editTextSignPassword;
    /**
     * Defaults to TYPE_SIGN, so both fields show until setShowType is called.
     */
    private int showType = TYPE_SIGN;

    public EditUnitLayout(Context context) {
        this(context, null);
    }

    public EditUnitLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editTextSignEmail = new EditText(context);
        editTextSignEmail.setHint(R.string.s_email);
        editTextSignEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        editTextSignPassword = new EditText(context);
        editTextSignPassword.setHint(R.string.s_password);
        // The password variation masks what is typed.
        editTextSignPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addView(editTextSignEmail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(editTextSignPassword, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getEditTextSignEmail() {
        return editTextSignEmail;
    }

    public EditText getEditTextSignPassword() {
        return editTextSignPassword;
    }

    public int getShowType() {
        return showType;
    }

    public void setShowType(int showType) {
        this.showType = showType;
        // GONE rather than INVISIBLE, so the hidden field takes no space and the email field
        // stands alone.
        editTextSignPassword.setVisibility(showType == TYPE_FORGOT_PASSWORD ? View.GONE : View.VISIBLE);
    }
}

/*
 * Builds a plain dialog in code: a vertical layout with a bold title, a message, and a
 * right-aligned row holding a negative then a positive button. Everything starts hidden, and each
 * setter fills one part and makes it visible, so unused parts take no space. The setters can be
 * chained before show.
 */
package com.brimetec.emafoo.constant;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small message dialog: title, message and up to two buttons. The buttons run only the
 * listener they are given; the caller dismisses the dialog itself. Every setter returns the dialog.
 */
public class MaterialDialog {

    private final Dialog mDialog;
    private final TextView mTitle;
    private final TextView mMessage;
    private final Button mPositive;
    private final Button mNegative;

    public MaterialDialog(Context context) {
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The padding is 20 dp converted to pixels for this screen, with half that at the bottom
        // under the buttons.
        int pad = Util.getSize(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        mTitle = new TextView(context);
        mTitle.setTextSize(20);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        // Hidden until setTitle is called, so a dialog without a title has no empty gap at the
        // top.
        mTitle.setVisibility(View.GONE);
        root.addView(mTitle);

        mMessage = new TextView(context);
        mMessage.setTextSize(16);
        mMessage.setPadding(0, pad / 2, 0, pad / 2);
        mMessage.setVisibility(View.GONE);
        root.addView(mMessage);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        mNegative = new Button(context);
        mNegative.setVisibility(View.GONE);
        // The negative button is added first, so it sits to the left of the positive one, and
        // Gravity.END pushes both to the right edge.
        buttons.addView(mNegative);
        mPositive = new Button(context);
        mPositive.setVisibility(View.GONE);
        buttons.addView(mPositive);
        root.addView(buttons);

        mDialog.setContentView(root);
    }

    public MaterialDialog setTitle(CharSequence title) {
        mTitle.setText(title);
        mTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        mMessage.setText(message);
        mMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        mPositive.setText(text);
        // The View listener receives the button, not the dialog, so closing the dialog has to go
        // through dismiss on this object.
        mPositive.setOnClickListener(listener);
        mPositive.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        mNegative.setText(text);
        mNegative.setOnClickListener(listener);
        mNegative.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mDialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}

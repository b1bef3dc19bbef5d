// Stand-in for ColorDialog's PromptDialog: a Dialog with a coloured header, title, content and one positive button.
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PromptDialog extends Dialog {
    /** Header colours by dialog type: 0 info, 1 help, 2 wrong, 3 success, 4 warning; other types show info. */
    private static final int[] HEADER_COLORS = {
            Color.parseColor("#2196F3"), Color.parseColor("#9C27B0"), Color.parseColor("#F44336"),
            Color.parseColor("#4CAF50"), Color.parseColor("#FF9800")};

    private final View header;
    private final TextView titleView;
    private final TextView contentView;
    private final Button positiveButton;

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        header = new View(context);
        root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(64)));
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setPadding(pad, pad, pad, 0);
        root.addView(titleView);
        contentView = new TextView(context);
        contentView.setPadding(pad, pad / 2, pad, pad);
        root.addView(contentView);
        positiveButton = new Button(context);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(positiveButton);
        setContentView(root);
        setDialogType(0);
    }

    private int dp(int value) {
        return Math.round(value * getContext().getResources().getDisplayMetrics().density);
    }

    public PromptDialog setDialogType(int type) {
        int color = HEADER_COLORS[type >= 0 && type < HEADER_COLORS.length ? type : 0];
        header.setBackgroundColor(color);
        positiveButton.setTextColor(color);
        return this;
    }

    /** There is no show animation here. */
    public PromptDialog setAnimationEnable(boolean enable) {
        return this;
    }

    public PromptDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    /** The content may hold simple HTML (e.g. &lt;br&gt;, &lt;b&gt;, &lt;font color&gt;). */
    public PromptDialog setContentText(CharSequence content) {
        contentView.setText(Html.fromHtml(String.valueOf(content), Html.FROM_HTML_MODE_LEGACY));
        return this;
    }

    public PromptDialog alignCenter() {
        titleView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        return this;
    }

    public PromptDialog setCanceledOnTouchOutsides(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PromptDialog setCancellable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /** The button shows text; a click calls the listener (which decides whether to dismiss). */
    public PromptDialog setPositiveListener(CharSequence text, final OnPositiveListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(PromptDialog.this);
            }
        });
        return this;
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }
}

package com.brimetec.emafoo.constant;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A dialog without a title bar; the screens give it their own layout with setContentView.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
        // A window feature must be requested before content is set, so this runs here, ahead of
        // the screens' setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}

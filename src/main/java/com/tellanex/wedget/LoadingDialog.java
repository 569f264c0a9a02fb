/*
 * Transparent-styled dialog that inflates a loading layout and keeps its text view for
 * setLoadText. Its window is centred and wrapped to content height.
 */
package com.tellanex.wedget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tellanex.R;

public class LoadingDialog extends Dialog {
    private Context mContext;
    private TextView loadtext;
    private LayoutInflater inflater;
    private WindowManager.LayoutParams lp;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog_tran);
        mContext = context;

        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.loadingdialog, null);

        loadtext = (TextView) layout.findViewById(R.id.loading_text);
        setContentView(layout);

        // The window attributes are edited and then written back: nothing behind the dialog is
        // dimmed, and the dialog window itself is drawn at 30% opacity.
        lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0.0f;
        lp.alpha = 0.3f;
        getWindow().setAttributes(lp);

    }

    /**
     * Changes the message shown in the inflated loading layout.
     */
    public void setLoadText(String value) {
        loadtext.setText(value);
    }
}

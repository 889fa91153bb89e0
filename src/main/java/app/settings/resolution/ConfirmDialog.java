/*
 * Shows a two-button confirmation dialog in the given theme as soon as it is constructed. OK runs
 * the ConfirmListener's action and then closes the dialog; cancel only closes it.
 */
package app.settings.resolution;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import zentavan.controlcenterios.screenrecorderios.ConfirmListener;
import zentavan.controlcenterios.screenrecorderios.R;

public class ConfirmDialog extends Dialog {
    private ConfirmListener listener;

    public ConfirmDialog(Context context, ConfirmListener listener, int themeResId) {
        super(context, themeResId);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background leaves only the layout's own shape visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.deactive_dialog);

        TextView cancel = findViewById(R.id.btCancel);
        TextView ok = findViewById(R.id.btOK);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action runs before dismiss, while the dialog is still showing.
                listener.onAction();
                dismiss();
            }
        });
        show();
    }
}

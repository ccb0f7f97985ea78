/*
 * Builds a confirmation dialog in code rather than from a layout. The setters only store the
 * title, message, button texts and listeners, and onCreate reads them when it creates the views.
 * So the setters must be called before the dialog is first shown, because later calls do not
 * change views already built. The no button comes before the yes button in one horizontal row.
 */
package com.seldalia.play68appsdk.Lib;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a title, a message and yes/no buttons. A button whose text is "gone" is hidden;
 * a button without a listener just dismisses the dialog.
 */
public class SelfDialog extends Dialog {
    /**
     * Compared with equals, so only this exact lowercase text hides a button.
     */
    private static final String GONE = "gone";

    private String titleStr;
    private String messageStr;
    private String yesStr;
    private String noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;

    public SelfDialog(Context context) {
        super(context);
    }

    /**
     * An overload of Dialog.setTitle for String. The text goes into the custom title view, since
     * onCreate removes the window title.
     */
    public void setTitle(String title) {
        titleStr = title;
    }

    public void setMessage(String message) {
        messageStr = message;
    }

    /**
     * str is the button label or "gone". A null listener makes the button simply dismiss the
     * dialog.
     */
    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        yesStr = str;
        yesOnclickListener = listener;
    }

    public void setNoOnclickListener(String str, onNoOnclickListener listener) {
        noStr = str;
        noOnclickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, because a window feature must be requested before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 16 dp converted to pixels, e.g. 32 px at density 2.0.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(context);
        title.setTextSize(18);
        title.setText(titleStr);
        layout.addView(title);

        TextView message = new TextView(context);
        message.setPadding(0, padding, 0, padding);
        message.setText(messageStr);
        layout.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button yes = new Button(context);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener that is set replaces the dismiss, so it must close the dialog itself
                // if the dialog should close.
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesClick();
                } else {
                    dismiss();
                }
            }
        });
        Button no = new Button(context);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                } else {
                    dismiss();
                }
            }
        });
        // A null text leaves the button visible with no label.
        showButton(no, noStr);
        showButton(yes, yesStr);
        buttons.addView(no);
        buttons.addView(yes);
        layout.addView(buttons);

        setContentView(layout);
    }

    private void showButton(Button button, String text) {
        if (GONE.equals(text)) {
            button.setVisibility(View.GONE);
        } else if (text != null) {
            button.setText(text);
        }
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}

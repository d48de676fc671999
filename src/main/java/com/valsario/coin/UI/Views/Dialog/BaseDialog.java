/*
 * Wraps a platform Dialog whose window is made transparent and full-screen. The window holds a
 * FrameLayout that places the inflated layout and catches taps around it. The frame's click and
 * the dialog's cancel both go through dismiss(), so a subclass that overrides dismiss sees every
 * way of closing. Subclasses reach their views through findView and add behaviour in initViews and
 * bindListeners.
 */
package com.valsario.coin.UI.Views.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

/**
 * A dialog built from one layout. The constructor sets context, inflates the layout and calls
 * initViews() and then bindListeners(), so the views are ready as soon as new returns. The layout
 * is placed on a full-screen, dimmed window at its android:layout_gravity (centre when none);
 * a tap outside it or the back key calls dismiss().
 */
public class BaseDialog {

    protected Context context;

    private final Dialog dialog;
    private final View contentView;

    public BaseDialog(Context context, int layoutResId) {
        this.context = context;
        dialog = new Dialog(context);
        // The dialog is asked for no title before any content is set, because requestWindowFeature
        // is only accepted before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        FrameLayout frame = new FrameLayout(context);
        // Inflating against the frame without attaching it makes the root's layout_gravity be read
        // into FrameLayout params, which the cast below relies on.
        contentView = LayoutInflater.from(context).inflate(layoutResId, frame, false);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        // -1 is FrameLayout's value for a missing layout_gravity. Such a layout is centred.
        if (params.gravity == -1) {
            params.gravity = Gravity.CENTER;
        }
        // taps on the dialog's own area must not reach the frame
        contentView.setClickable(true);
        frame.addView(contentView, params);
        frame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        dialog.setContentView(frame);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent background and a MATCH_PARENT window let the frame cover the whole
            // screen, so taps outside the layout land on the frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The back key cancels the dialog, and that is routed through dismiss().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                dismiss();
            }
        });

        // These calls run inside the superclass constructor, before a subclass's own field
        // initialisers. A subclass field assigned here must not also have an initial value in its
        // declaration, or that value would overwrite it.
        initViews();
        bindListeners();
    }

    /** A view of the dialog's layout. */
    public View findView(int id) {
        return contentView.findViewById(id);
    }

    /** Looks up the views; called by the constructor first. */
    public void initViews() {
    }

    /** Sets the listeners; called by the constructor after initViews. */
    public void bindListeners() {
    }

    public void showDialog() {
        // Nothing is shown for an activity that is already finishing, since the window could not
        // be attached to it.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Calling this again while the dialog is showing does nothing.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // When the dialog is not showing this does nothing, so the frame click, the cancel and the
        // button handlers can all call it.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

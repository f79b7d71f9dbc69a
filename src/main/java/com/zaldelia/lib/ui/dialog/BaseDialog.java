/*
 * Supplies a full-screen dialog base whose constructor sizes the window, inflates the given layout
 * and then calls the empty hooks onFindView, onInitView, onInitData and onInitListener in that
 * order, for subclasses to override. Views registered through addClickListener report to this
 * dialog. onClick passes a click on to onUnDoubleClickView only when
 * ClickEventUtils.doubleEventView returns false for the view's id.
 */
package com.zaldelia.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zaldelia.lib.ui.R;
import com.zaldelia.utils.ClickEventUtils;

public class BaseDialog extends Dialog implements View.OnClickListener {

    /**
     * Set in init before setContentView, so every hook can already use it.
     */
    public Context mContext;

    public BaseDialog(@NonNull Context context, int layoutId) {
        super(context, R.style.UI_Theme_White);
        init(context, layoutId);
    }

    /**
     * Both constructors run this, so the hooks are called during superclass construction, before
     * any field initializers of a subclass have run.
     */
    private void init(Context context, int layoutId) {
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
        mContext = context;
        setContentView(layoutId);
        onFindView();
        onInitView();
        onInitData();
        onInitListener();
    }

    public BaseDialog(@NonNull Context context, int themeResId, int layoutId) {
        super(context, themeResId);
        init(context, layoutId);
    }


    protected void onFindView() {

    }

    protected void onInitView() {

    }

    protected void onInitData() {

    }

    protected void onInitListener() {

    }

    protected void onUnDoubleClickView(View v) {

    }

    /**
     * For a single id, Java picks this overload over the int varargs form. The view is looked up
     * in the content that init set.
     */
    protected void addClickListener(int id) {
        addClickListener(findViewById(id));
    }

    protected void addClickListener(View... views) {
        for (View view : views) {
            addClickListener(view);
        }
    }

    protected void addClickListener(int... ids) {
        for (int id : ids) {
            addClickListener(id);
        }
    }

    public void addClickListener(View view) {
        view.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (ClickEventUtils.doubleEventView(v.getId())) {
            return;
        }
        onUnDoubleClickView(v);
    }
}

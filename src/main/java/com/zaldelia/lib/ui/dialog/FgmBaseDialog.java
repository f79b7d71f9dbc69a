/*
 * Provides a DialogFragment base that takes its layout and theme from the constructor, applies the
 * theme in onCreate, makes the dialog window full-screen and centered in onCreateDialog, and
 * inflates the layout in onCreateView. Once the view exists, onViewCreated calls onFindView,
 * onInitView, onInitData, onInitListener and onShow in that order, for subclasses to override.
 * Clicks on views registered through addClickListener reach onUnDoubleClickView only when
 * ClickEventUtils.doubleEventView returns false for the view's id. Id lookups go through the
 * fragment's view, so they only find views after onCreateView has returned one.
 */
package com.zaldelia.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zaldelia.lib.ui.R;
import com.zaldelia.utils.ClickEventUtils;

public class FgmBaseDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Zero means no layout. The no-arg constructor leaves it at zero, which makes onCreateView
     * call onLayoutError instead of inflating.
     */
    private int layoutId = 0;
    private int themeResId = R.style.UI_Theme_White;
    protected Context mContext;


    public FgmBaseDialog() {
    }

    public FgmBaseDialog(Context context, int layoutId) {
        this.layoutId = layoutId;
        mContext = context;
    }

    public FgmBaseDialog(Context context, int themeResId, int layoutId) {
        this.layoutId = layoutId;
        this.themeResId = themeResId;
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to take effect before the dialog is built in onCreateDialog, which is why
        // it is called in onCreate.
        setStyle(DialogFragment.STYLE_NORMAL, themeResId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        if (dialog.getWindow() != null) {
            Window window = dialog.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.setGravity(Gravity.CENTER);
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(attributes);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (layoutId == 0) {
            onLayoutError(inflater.getContext());
            // Returning null means the fragment has no view, so the framework skips onViewCreated
            // and none of the hooks run.
            return null;
        }
        return inflater.inflate(layoutId, container, false);
    }

    protected void onLayoutError(Context context) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            onFindView(view);
            onInitView();
            onInitData();
            onInitListener();
            onShow();
        }
    }

    protected void onFindView(View view) {

    }

    protected void onShow() {

    }

    protected void onInitView() {

    }

    protected void onInitData() {

    }

    protected void onInitListener() {

    }

    protected void onUnDoubleClickView(View v) {

    }

    @NonNull
    public <T extends View> T findViewById(@IdRes int id) {
        // getView() is non-null only from the moment onCreateView returns a view until that view
        // is destroyed. T is whatever type the caller assigns the result to.
        return getView().findViewById(id);
    }

    protected void addClickListener(int id) {
        View view = getView();
        // If the fragment has no view yet, the id is skipped and no listener is attached.
        if (view != null) {
            addClickListener(view.findViewById(id));
        }
    }

    protected void addClickListener(View... views) {
        for (View view : views) {
            addClickListener(view);
        }
    }

    protected void addClickListener(int... ids) {
        View view = getView();
        if (view != null) {
            for (int id : ids) {
                addClickListener(view.findViewById(id));
            }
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

/*
 * Holds the main form page, a RelativeLayout that owns a FeedbackMainController built with the
 * page itself. onFinishInflate always resolves the title and the indicator. Outside the layout
 * editor it also wraps the custom-submit and select subtrees in the nested helper classes and then
 * asks the controller to restore state, so the helpers exist only after runtime inflation.
 * CustomSubmitLayout binds the description to the current main controller's shared content and the
 * contact to FeedbackInstance, adds asterisks to required labels, and turns a label red while its
 * input is empty. SnapshotCard switches one image slot between an add placeholder and a shown
 * bitmap. SelectLayout only holds view references.
 */
package com.ixtafen.feedback.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ImageViewCompat;
import androidx.core.widget.NestedScrollView;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.view.FeedbackIndicator;
import com.ixtafen.feedback.view.FinalLayout;

import java.util.Objects;

public class FeedbackMainPage extends RelativeLayout implements Page<FeedbackMainPage> {

    /**
     * Created when the field is initialized, so getController works even before inflation.
     * restoreState is called at the end of onFinishInflate.
     */
    private final FeedbackMainController controller = new FeedbackMainController(this);
    private FeedbackIndicator indicator;
    private CustomSubmitLayout customSubmitLayout;
    private SelectLayout selectLayout;
    private TextView title;

    public FeedbackMainPage(@NonNull Context context) {
        super(context);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet set) {
        super(context, set);
    }

    public FeedbackMainPage(@NonNull Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
    }

    @NonNull
    private <T extends View> T requireView(@IdRes int id) {
        T view = findViewById(id);
        if (view == null) {
            throw new NullPointerException("View is null");
        }
        return view;
    }

    @LayoutRes
    static int layoutId() {
        return R.layout.feedback_page_main;
    }

    @NonNull
    public CustomSubmitLayout getCustomSubmitLayout() {
        Objects.requireNonNull(customSubmitLayout, "Call must be after onFinishInflate.");
        return customSubmitLayout;
    }

    @NonNull
    public FeedbackIndicator getIndicator() {
        Objects.requireNonNull(indicator, "Call must be after onFinishInflate.");
        return indicator;
    }

    @NonNull
    public FeedbackMainController getController() {
        return controller;
    }

    @Override
    public int getLayoutId() {
        return FeedbackMainPage.layoutId();
    }

    @NonNull
    public SelectLayout getSelectLayout() {
        Objects.requireNonNull(selectLayout, "Call must be after onFinishInflate.");
        return selectLayout;
    }

    @NonNull
    public TextView getTitle() {
        Objects.requireNonNull(title, "Call must be after onFinishInflate.");
        return title;
    }

    @Override
    public void notifyRefresh() {

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        title = requireView(R.id.feedback_title);
        indicator = requireView(R.id.feedback_indicator);
        // The layout editor skips the rest of setup because CustomSubmitLayout requires a current
        // main controller in FeedbackInstance and throws without one.
        if (isInEditMode()) {
            return;
        }
        // true gives the layout a prev button, and false means images are not required. With
        // images not required, the screenshot label gets no asterisk and check ignores
        // attachments.
        customSubmitLayout = new CustomSubmitLayout(requireView(R.id.feedback_custom_layout), true, false);
        selectLayout = new SelectLayout(requireView(R.id.feedback_select_layout));
        // Runs last so that both helper layouts are already set when the controller restores.
        controller.restoreState();
    }

    @NonNull
    @Override
    public FeedbackMainPage self() {
        return this;
    }

    /**
     * Wraps the scroll view that holds the free-text form. Construction needs FeedbackInstance to
     * have a current main controller: the description is read from and written to that
     * controller's shared FeedbackContent, while the contact text is stored on FeedbackInstance
     * itself.
     */
    public static final class CustomSubmitLayout extends FinalLayout<NestedScrollView> implements View.OnFocusChangeListener {

        public final TextView userInputText;
        public final TextView contactInputText;
        public final EditText userInput;
        public final EditText contactInput;
        public final Button submitButton;

        public final SnapshotCard[] shotCards;
        public final TextView shotCardText;
        public final Button prevButton;
        public final View prevDivision;
        public final boolean requestImages;
        @ColorInt
        public final int textPrimaryColor;
        @ColorInt
        public final int textSecondaryColor;

        @SuppressLint("SetTextI18n")
        CustomSubmitLayout(@NonNull NestedScrollView rootView, boolean hasPrevButton, boolean requestImages) {
            super(rootView);
            userInputText = (TextView) $(R.id.feedback_user_input_text);
            contactInputText = (TextView) $(R.id.feedback_contact_input_text);
            userInput = (EditText) $(R.id.feedback_user_input);
            contactInput = (EditText) $(R.id.feedback_contact);
            submitButton = (Button) $(R.id.feedback_submit);
            // Without a prev button, prevButton and prevDivision both stay null; hidePrevButton
            // checks for this before touching them.
            prevButton = hasPrevButton ? (Button) $(R.id.feedback_prev) : null;
            prevDivision = hasPrevButton ? $(R.id.feedback_division) : null;

            shotCardText = (TextView) $(R.id.feedback_shot_card_text);
            this.requestImages = requestImages;
            // Four slots, in the order of their layout ids.
            shotCards = new SnapshotCard[]{new SnapshotCard((ViewGroup) $(R.id.feedback_shot_card_1)),
                    new SnapshotCard((ViewGroup) $(R.id.feedback_shot_card_2)),
                    new SnapshotCard((ViewGroup) $(R.id.feedback_shot_card_3)),
                    new SnapshotCard((ViewGroup) $(R.id.feedback_shot_card_4))};

            textPrimaryColor = Helper.resolveAttributeColor(rootView.getContext(), R.attr.feedbackTextPrimaryColor, Color.WHITE);
            textSecondaryColor = Helper.resolveAttributeColor(rootView.getContext(), R.attr.feedbackTextSecondaryColor, Color.WHITE);

            FeedbackInstance instance = FeedbackInstance.getInst();
            DialogControllerForMain controller = instance.currentController();
            Objects.requireNonNull(controller);
            // The fields are filled before the watchers are attached, so restoring text does not
            // fire afterTextChanged or write the values back.
            userInput.setText(controller.shared.feedbackContent.getDescription());
            contactInput.setText(instance.customFeedbackContact);
            userInput.setOnFocusChangeListener(this);
            contactInput.setOnFocusChangeListener(this);

            // Appends an asterisk to mark a required field. The screenshot label gets one only
            // when images are required.
            userInputText.setText(userInputText.getText() + "*");
            contactInputText.setText(contactInputText.getText() + "*");
            if (this.requestImages) {
                shotCardText.setText(shotCardText.getText() + "*");
            }

            userInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Each edit goes straight into the shared content, so a CustomSubmitLayout
                    // built later reads it back in its constructor. The label turns red as soon as
                    // the field is emptied.
                    String content = s.toString();
                    controller.shared.feedbackContent.setDescription(content);
                    userInputText.setTextColor(content.isEmpty() ? Color.RED : textPrimaryColor);
                }
            });

            contactInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    String content = s.toString();
                    // Stored on the singleton rather than in the content, so the contact value is
                    // also what check tests.
                    instance.customFeedbackContact = content;
                    contactInputText.setTextColor(content.isEmpty() ? Color.RED : textPrimaryColor);
                }
            });
        }

        public void hidePrevButton() {
            if (prevButton == null) {
                return;
            }
            prevButton.setVisibility(GONE);
            prevDivision.setVisibility(GONE);
        }

        /**
         * Validates the required inputs and recolors each label, red for a missing one. Returns
         * true when nothing is missing. Each result is OR-ed into check without short-circuiting,
         * so every label is updated in one pass. Example: description "abc", empty contact,
         * requestImages false gives check true, a red contact label and a return of false.
         */
        public boolean check() {
            FeedbackInstance instance = FeedbackInstance.getInst();
            DialogControllerForMain controller = instance.currentController();
            Objects.requireNonNull(controller);
            boolean check = false;
            boolean empty = TextUtils.isEmpty(controller.shared.feedbackContent.getDescription());
            check |= empty;
            userInputText.setTextColor(empty ? Color.RED : textPrimaryColor);

            boolean contactEmpty = TextUtils.isEmpty(instance.customFeedbackContact);
            check |= contactEmpty;
            contactInputText.setTextColor(contactEmpty ? Color.RED : textPrimaryColor);

            if (requestImages) {
                boolean imagesEmpty = controller.shared.feedbackContent.getFiles().isEmpty();
                check |= imagesEmpty;
                shotCardText.setTextColor(imagesEmpty ? Color.RED : textPrimaryColor);
            }
            return !check;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!(v instanceof EditText)) {
                return;
            }
            EditText editText = (EditText)v;
            editText.setTextColor(hasFocus ? textPrimaryColor : textSecondaryColor);
            if (editText == userInput) {
                userInputText.setTextColor(editText.getText().length() == 0 ? Color.RED : textPrimaryColor);
            } else if (editText == contactInput) {
                contactInputText.setTextColor(editText.getText().length() == 0 ? Color.RED : textPrimaryColor);
            }
        }
    }

    /**
     * Represents one screenshot slot. While it is empty, the clickable parent acts as the add
     * button; while an image is shown, only the close icon is clickable. Each state method swaps
     * the clickability of the two.
     */
    public static final class SnapshotCard {

        @NonNull
        public final ViewGroup parent;
        @NonNull
        public final ImageView image;
        @NonNull
        public final ImageView close;

        public SnapshotCard(@NonNull ViewGroup parent) {
            this.parent = parent;
            image = parent.findViewById(R.id.feedback_shot_image);
            close = parent.findViewById(R.id.feedback_shot_close);
        }

        /**
         * INVISIBLE rather than GONE keeps the slot's space in the layout. The close listener is
         * dropped so a hidden card cannot fire it.
         */
        public void hide() {
            parent.setVisibility(View.INVISIBLE);
            close.setOnClickListener(null);
        }

        public void showAddImage() {
            parent.setVisibility(View.VISIBLE);

            parent.setClickable(true);
            close.setClickable(false);
            close.setVisibility(View.INVISIBLE);
            close.setOnClickListener(null);
            image.setScaleType(ImageView.ScaleType.CENTER);
            image.setImageResource(R.drawable.feedback_add);
            // Tints the add icon with the theme's primary color. showImage clears this tint again.
            ImageViewCompat.setImageTintList(image, ColorStateList.valueOf(Helper.resolveAttributeColor(image.getContext(), R.attr.feedbackPrimaryColor, Color.WHITE)));
        }

        /**
         * A null or recycled bitmap leaves the card unchanged, in whatever state it was before.
         * Otherwise the tint is removed so the bitmap shows in its own colors, and CENTER_CROP
         * fills the slot.
         */
        public void showImage(@Nullable Bitmap image, @NonNull View.OnClickListener onClickListener) {
            if (image == null || image.isRecycled()) {
                return;
            }
            parent.setClickable(false);
            close.setClickable(true);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(onClickListener);
            this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageViewCompat.setImageTintList(this.image, null);
            this.image.setImageBitmap(image);
        }
    }

    /**
     * View references for the scene and subtype pickers; the class has no behavior of its own.
     */
    public static final class SelectLayout extends FinalLayout<NestedScrollView> {
        public final LinearLayout sceneLayout;
        public final LinearLayout subtypeLayout;
        public final View sceneButton;
        public final View sceneIndicator;

        public final View subtypeIndicator;
        public final View subtypeButton;

        public SelectLayout(NestedScrollView rootView) {
            super(rootView);
            sceneLayout = (LinearLayout) $(R.id.feedback_scene);
            subtypeLayout = (LinearLayout) $(R.id.feedback_subtype);
            sceneButton = $(R.id.feedback_scene_button);
            sceneIndicator = $(R.id.feedback_scene_indicator);
            subtypeIndicator = $(R.id.feedback_subtype_indicator);
            subtypeButton = $(R.id.feedback_subtype_button);
        }
    }
}

/*
 * Drives a two-step feedback page: a select step, where a scene and then a subtype are chosen, and
 * a submit step with description, contact and up to four image cards. restoreState must run first;
 * it fetches the current dialog controller, its shared state and the saved reason config, and then
 * calls populateLayout, which builds the buttons and wires clicks to this object. Choices and
 * inputs are written into the shared FeedbackContent, whose attachment list also decides what each
 * snapshot card shows. Image loading runs on the shared scheduler's background worker, and card
 * updates go back to the main thread.
 */
package com.ixtafen.feedback.internal;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.FeedbackInAppDialog;
import com.ixtafen.feedback.view.CheckedButton;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class FeedbackMainController implements View.OnClickListener {
	final FeedbackMainPage page;

	/**
	 * One entry per scene button of the current reason, rebuilt in populateLayout. Used to uncheck
	 * the other buttons and to decide whether the subtype button may switch panels.
	 */
	private final List<SceneItem> sceneItems = new ArrayList<>();

	private DialogControllerForMain dialog;
	/**
	 * Non-null only while a panel switch is animating; the animator's end or cancel callback
	 * clears it.
	 */
	private PanelAnimator toggleAnimator;
	private FeedbackReason reason;
	private List locales;
	private FeedbackShared shared;

	public FeedbackMainController(FeedbackMainPage page) {
		this.page = page;
	}

	private void showSubmitPage() {
		// Indicator state 2 marks the submit step; both layouts animate over 200 ms at the same
		// time.
		page.getIndicator().setCurrentState(2);
		ViewAnimator.animateTo(
				page.getSelectLayout().root,
				(short) 3,
				200
		);
		ViewAnimator.animateTo(
				page.getCustomSubmitLayout().root,
				(short) 1,
				200
		);
	}

	/**
	 * Called from the background worker. It caches the bitmap, updates the card on the main
	 * thread, and records the attachment.
	 */
	private void addSnapshot(FeedbackMainPage.SnapshotCard card, Bitmap bitmap, String fileName, int index, File file) {
		shared.cache.remove(fileName);
		shared.cache.put(fileName, bitmap);

		final FeedbackMainPage.SnapshotCard nextCard;
		// Cards are indexed 0 to 3, so only indexes 0 to 2 have a following card to reveal as the
		// next add slot.
		if (index < 3) {
			nextCard = page.getCustomSubmitLayout().shotCards[index + 1];
		} else {
			nextCard = null;
		}
		shared.scheduler.runOnMainThread(() -> showSnapshot(card, bitmap, fileName, nextCard));

		// A freshly copied file is marked for deletion at VM exit. When file is null, the bitmap
		// came from the cache or stored snapshot, and the path is resolved again through Helper.
		if (file != null) {
			file.deleteOnExit();
		} else {
			file = Helper.feedbackSnapshotImageFile(card.image.getContext(), fileName, false);
		}
		final FeedbackContent.Attachment attachment = new FeedbackContent.Attachment(
				fileName,
				file
		);
		// Appending here makes the image part of the upload and of later card refreshes.
		shared.feedbackContent.getFiles().add(attachment);
	}

	/**
	 * Drops only the first attachment with this name and then redraws every card, so the remaining
	 * images shift left to fill the gap.
	 */
	private void removeSnapshot(String fileName) {
		final Iterator<FeedbackContent.Attachment>
				iterator = shared.feedbackContent.getFiles().iterator();
		while (iterator.hasNext()) {
			if (iterator.next().fileName.equals(fileName)) {
				iterator.remove();
				break;
			}
		}
		refreshSnapshotCards();
	}

	/**
	 * Tries the memory cache and then the stored snapshot. The picked URI is copied into the cache
	 * file only if both yield nothing. An IOException in the first stage is logged and falls
	 * through to the copy.
	 */
	private void loadSnapshot(String fileName, Context context, FeedbackMainPage.SnapshotCard card, int index, Uri uri) {
		Bitmap bitmap = shared.cache.get(fileName);

		try {
			if (bitmap == null) {
				bitmap = Helper.loadFeedbackSnapshotImage(context, fileName);
			}
			if (bitmap != null) {
				addSnapshot(card, bitmap, fileName, index, null);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Not cached yet: copy the picked image into the cache
		try {
			final File toFile = Helper.feedbackSnapshotImageFile(context, fileName, true);
			bitmap = Helper.copyBitmapToCache(context, uri, toFile);
			// A null bitmap from the copy leaves the card and the attachment list unchanged.
			if (bitmap != null) {
				addSnapshot(card, bitmap, fileName, index, toFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void onSnapshotRemoveClick(String fileName, View ignored) {
		removeSnapshot(fileName);
	}

	/**
	 * Must run on the main thread. The remove action captures the file name, so a tap removes
	 * exactly this image.
	 */
	private void showSnapshot(FeedbackMainPage.SnapshotCard card, Bitmap bitmap, String fileName, FeedbackMainPage.SnapshotCard next) {
		card.showImage(bitmap, view -> onSnapshotRemoveClick(fileName, view));
		if (next != null) {
			next.showAddImage();
		}
	}

	/**
	 * The dialog fragment opens the image picker. A picked URI goes to addSnapshotFromUri, and a
	 * refused permission shows a toast.
	 */
	private void pickSnapshot(FeedbackMainPage.SnapshotCard card, int index) {
		final Context context = page.getContext();
		this.dialog.fragment.launchForImage(
				uri -> addSnapshotFromUri(context, card, index, uri),
				() -> showPermissionDenied(context)
		);
	}

	private void addSnapshotFromUri(Context context, FeedbackMainPage.SnapshotCard card, int index, Uri uri) {
		// A null URI means nothing was picked, so nothing happens.
		if (uri == null) {
			return;
		}

		final byte[] uriData = uri.toString().getBytes(StandardCharsets.UTF_8);
		// The name is the md5 of the URI text plus ".png". Picking the same URI twice gives the
		// same name, so the loop below ignores the repeat.
		final String fileName = Helper.md5(uriData) + ".png";

		for (FeedbackContent.Attachment attachment : shared.feedbackContent.getFiles()) {
			if (attachment.fileName.equals(fileName)) {
				return;
			}
		}

		// Reading or copying the image happens off the main thread.
		shared.scheduler.runInBackground(() -> loadSnapshot(fileName, context, card, index, uri));
	}

	/**
	 * Maps attachment positions onto cards. With two attachments, cards 0 and 1 show images, card
	 * 2 shows the add slot and card 3 is hidden. Bitmaps missing from the cache are reloaded and
	 * cached; if that fails, showImage gets null.
	 */
	private void refreshSnapshotCards() {
		final List<FeedbackContent.Attachment> shots = shared.feedbackContent.getFiles();
		// Starts at -1 so the increment at the top of the loop gives index 0 for the first card.
		int i = -1;
		for (FeedbackMainPage.SnapshotCard card : page.getCustomSubmitLayout().shotCards) {
			i++;

			final int count = shots.size();
			if (count > i) {
				final String fileName = shots.get(i).fileName;
				Bitmap bitmap = shared.cache.get(fileName);
				if (bitmap == null) {
					try {
						bitmap = Helper.loadFeedbackSnapshotImage(page.getContext(), fileName);
						if (bitmap != null) {
							shared.cache.put(
									fileName,
									bitmap
							);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				card.showImage(bitmap, view -> onSnapshotCardRemove(fileName, view));
			} else if (count == i) {
				card.showAddImage();
			} else {
				card.hide();
			}
		}
	}

	private static void showPermissionDenied(Context context) {
		Toast.makeText(
				context,
				R.string.feedback_permission_denied,
				Toast.LENGTH_SHORT
		).show();
	}

	private void showSelectPage() {
		page.getIndicator().setCurrentState(1);
		ViewAnimator.animateFrom(
				page.getCustomSubmitLayout().root,
				(short) 2,
				200
		);
		ViewAnimator.animateFrom(
				page.getSelectLayout().root,
				(short) 1,
				200
		);
	}

	private void onSnapshotCardRemove(String fileName, View ignored) {
		removeSnapshot(fileName);
	}

	/**
	 * Cancels any running switch first; its cancel callback collapses that switch's hidden panel
	 * before the new animator measures. true expands the scene panel and collapses the subtype
	 * panel, false does the reverse, and the indicators are swapped to match.
	 */
	public void switchPanel(boolean sceneItemState) {
		if (toggleAnimator != null) {
			toggleAnimator.cancel();
		}

		final FeedbackMainPage.SelectLayout layout = page.getSelectLayout();
		toggleAnimator = new PanelAnimator(sceneItemState);
		toggleAnimator.start();

		// After any switch, the subtype button is made visible if it was invisible.
		if (layout.subtypeButton.getVisibility() == View.INVISIBLE) {
			layout.subtypeButton.setVisibility(View.VISIBLE);
		}

		if (sceneItemState) {
			layout.sceneIndicator.setVisibility(View.INVISIBLE);
			layout.subtypeIndicator.setVisibility(View.VISIBLE);
		} else {
			layout.sceneIndicator.setVisibility(View.VISIBLE);
			layout.subtypeIndicator.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.feedback_scene_button) {
			// The scene button reopens the scene list only when that list is fully collapsed.
			if (page.getSelectLayout().sceneLayout.getVisibility() == View.GONE) {
				switchPanel(true);
			}
		} else if (id == R.id.feedback_subtype_button) {
			// The subtype button switches only when the scene list is open and some scene button
			// is checked.
			if (page.getSelectLayout().sceneLayout.getVisibility() == View.VISIBLE) {
				for (SceneItem item : sceneItems) {
					if (item.button.isChecked()) {
						switchPanel(false);
					}
				}
			}
		} else if (id == R.id.feedback_submit) {
			final FeedbackMainPage.CustomSubmitLayout layout = page.getCustomSubmitLayout();
			final String description = layout.userInput.getText().toString();
				// check() runs on every submit tap, before the empty test. A false result stops
				// here without a toast.
				final boolean checked = layout.check();
				if (description.isEmpty()) {
					Toast.makeText(
							page.getContext(),
							R.string.feedback_description_empty,
							Toast.LENGTH_SHORT
					).show();
				} else if (!checked) {
					return;
				} else {
					final String contact = layout.contactInput.getText().toString();
					// An empty contact is stored as null, so buildRequestBody leaves the contact
					// part out.
					shared.feedbackContent.setContact(contact.isEmpty() ? null : contact);
					shared.feedbackContent.setDescription(description);
					dialog.switchToFinishedPage();
				}
		} else if (id == R.id.feedback_prev) {
			showSelectPage();
		} else if (id == R.id.feedback_shot_card_1) {
			pickSnapshot(page.getCustomSubmitLayout().shotCards[0], 0);
		} else if (id == R.id.feedback_shot_card_2) {
			pickSnapshot(page.getCustomSubmitLayout().shotCards[1], 1);
		} else if (id == R.id.feedback_shot_card_3) {
			pickSnapshot(page.getCustomSubmitLayout().shotCards[2], 2);
		} else if (id == R.id.feedback_shot_card_4) {
			pickSnapshot(page.getCustomSubmitLayout().shotCards[3], 3);
		}
	}

	/**
	 * Returns early, leaving the page unpopulated, when there is no current dialog controller, no
	 * saved data for this page, or no reason in that data.
	 */
	public void restoreState() {
		this.dialog = FeedbackInstance.getInst().currentController();
		if (this.dialog == null) {
			return;
		}

		this.shared = this.dialog.shared;

		// The saved data is an Object array. [0] is the FeedbackReason and [1] says whether to
		// open the submit step at once. The optional [2] hides the step indicator and the back
		// button.
		final Object[] config = (Object[]) this.dialog.getData(FeedbackMainPage.layoutId());
		if (config == null) {
			return;
		}

		this.reason = (FeedbackReason) config[0];
		if (this.reason == null) {
			return;
		}

		this.locales = this.dialog.locales;
		this.populateLayout((boolean) config[1]);

		final boolean inApporveCustomSubmit = config.length > 2 && (boolean) config[2];
		if (inApporveCustomSubmit) {
			page.getIndicator().setVisibility(View.GONE);
			page.getCustomSubmitLayout().hidePrevButton();
		}
	}

	/**
	 * Records the reason's id and required flag as the starting feedback type, so a submit without
	 * any scene pick still has a type. Then it clears both panels, creates one button per scene,
	 * and attaches this controller to the navigation, submit and card views.
	 */
	void populateLayout(boolean jumpToRate) {
		this.shared.feedbackContent.setFeedbackType(reason.getId(), reason.isRequired());

		final FeedbackMainPage.SelectLayout selectLayout = page.getSelectLayout();
		final ViewGroup scenePanel = selectLayout.sceneLayout;
		final ViewGroup subtypePanel = selectLayout.subtypeLayout;
		// Clearing first keeps buttons from an earlier populate from piling up.
		scenePanel.removeAllViews();
		subtypePanel.removeAllViews();

		if (reason == null) {
			return;
		}

		sceneItems.clear();
		final LayoutInflater inflater = LayoutInflater.from(page.getContext());
		for (FeedbackReason.Scene scene : reason.getScenes()) {
			sceneItems.add(new SceneItem(scene, inflater));
		}

		selectLayout.sceneButton.setOnClickListener(this);
		selectLayout.subtypeButton.setOnClickListener(this);

		final FeedbackMainPage.CustomSubmitLayout customSubmitLayout = page.getCustomSubmitLayout();
		customSubmitLayout.submitButton.setOnClickListener(this);
		customSubmitLayout.prevButton.setOnClickListener(this);
		for (FeedbackMainPage.SnapshotCard card : customSubmitLayout.shotCards) {
			card.parent.setOnClickListener(this);
		}

		refreshSnapshotCards();

		if (jumpToRate) {
			showSubmitPage();
		}
	}

	/**
	 * A scene button. The constructor adds the button to the scene panel itself, so creating the
	 * item is enough.
	 */
	private final class SceneItem implements View.OnClickListener {
		private final FeedbackReason.Scene scene;
		private final CheckedButton button;
		private final LayoutInflater inflater;

		SceneItem(FeedbackReason.Scene scene, LayoutInflater inflater) {
			this.scene = scene;
			this.inflater = inflater;

			button = (CheckedButton) inflater.inflate(
					R.layout.feedback_check_button,
					page.getSelectLayout().sceneLayout,
					false
			);
			page.getSelectLayout().sceneLayout.addView(button);
			button.setOnClickListener(this);
			button.setText(Helper.getText(locales, scene.getDescriptions()));
		}

		private void showScenePanel() {
			switchPanel(false);
		}

		@Override
		public void onClick(View v) {
			final boolean checked = button.isChecked();

			button.setChecked(true);
			for (SceneItem item : sceneItems) {
				if (item != this) {
					item.button.setChecked(false);
				}
			}
			shared.feedbackContent.setFeedbackType(scene.getId(), scene.isFlagged());

			if (scene.isFlagged()) {
				button.setChecked(false);
				showSubmitPage();
			} else {
				final LinearLayout panel = page.getSelectLayout().subtypeLayout;
				if (!checked) {
					panel.removeAllViews();
					for (FeedbackReason.Subtype subtype : scene.getSubtypes()) {
						new SubtypeItem(scene, subtype, inflater);
					}
					// Posting runs the switch in a later message on the panel's queue, after the
					// new subtype buttons have been added.
					panel.post(this::showScenePanel);
				} else {
					switchPanel(false);
				}
			}
		}
	}

	/**
	 * A subtype button. As with SceneItem, construction adds it to the subtype panel, and nothing
	 * keeps a reference to it.
	 */
	private final class SubtypeItem implements View.OnClickListener {
		private final FeedbackReason.Subtype subtype;
		private final FeedbackReason.Scene scene;

		SubtypeItem(FeedbackReason.Scene scene, FeedbackReason.Subtype subtype, LayoutInflater inflater) {
			this.subtype = subtype;
			this.scene = scene;

			final CheckedButton button = (CheckedButton) inflater.inflate(
					R.layout.feedback_check_button,
					page.getSelectLayout().subtypeLayout,
					false
			);
			page.getSelectLayout().subtypeLayout.addView(button);
			button.setOnClickListener(this);
			button.setText(Helper.getText(locales, subtype.getDescriptions()));
		}

		@Override
		public void onClick(View v) {
			// Records the subtype as the feedback type, with its terminal flag as the detailed
			// flag. One fixed subtype id hides this dialog and opens FeedbackInAppDialog. Terminal
			// subtypes, and any subtype under the special scene, go to the submit step; all others
			// finish right away without a description.
			shared.feedbackContent.setFeedbackType(subtype.getId(), subtype.isTerminal());

			if ("xd45kd8jfn661jqa".equals(subtype.getId())) {
				dialog.hide();
				new FeedbackInAppDialog(page.getContext(), dialog, shared.settings).show();
			} else if (subtype.isTerminal() || scene.isSpecialScene()) {
				showSubmitPage();
			} else {
				dialog.switchToFinishedPage();
			}
		}
	}

	/**
	 * Switches panels by driving layout heights with a value from 0 to 1 over 200 ms. The shown
	 * panel grows from 0 to its measured height while the other shrinks to 0; a panel measuring
	 * 300 px is 150 px tall halfway.
	 */
	private final class PanelAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener, Animator.AnimatorListener {
		private final float shownHeight;
		private final View shownView;
		private final float hiddenHeight;
		private final View hiddenView;

		public PanelAnimator(boolean toSubtypes) {
			final FeedbackMainPage.SelectLayout selectLayout =  page.getSelectLayout();
			shownView = toSubtypes ? selectLayout.sceneLayout : selectLayout.subtypeLayout;
			hiddenView = !toSubtypes ? selectLayout.sceneLayout : selectLayout.subtypeLayout;

			shownView.setVisibility(View.VISIBLE);

			// Measuring at the root's exact width with an unbounded height gives each panel its
			// full content height before animating.
			int width = View.MeasureSpec.makeMeasureSpec(
					selectLayout.root.getWidth(),
					View.MeasureSpec.EXACTLY
			);
			int height = View.MeasureSpec.makeMeasureSpec(
					0,
					View.MeasureSpec.UNSPECIFIED
			);
			shownView.measure(
					width,
					height
			);
			shownHeight = shownView.getMeasuredHeight();

			hiddenView.measure(
					width,
					height
			);
			hiddenHeight = hiddenView.getMeasuredHeight();

			this.addUpdateListener(this);
			this.addListener(this);

			setDuration(200);
			setFloatValues(0, 1);
		}

		@Override
		public void onAnimationStart(Animator animator) {

		}

		@Override
		public void onAnimationEnd(Animator animator) {
			toggleAnimator = null;
			// The collapsed panel is taken out of layout and reset to wrap content, so a later
			// measure or switch sees its natural size.
			hiddenView.setVisibility(View.GONE);
			final ViewGroup.LayoutParams lpt = hiddenView.getLayoutParams();
			lpt.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			hiddenView.setLayoutParams(lpt);
		}

		@Override
		public void onAnimationCancel(Animator animator) {
			// Cancel does the same cleanup, so an interrupted switch leaves the collapsing panel
			// gone and not stuck at a partial height.
			toggleAnimator = null;
			hiddenView.setVisibility(View.GONE);
			final ViewGroup.LayoutParams lpt = hiddenView.getLayoutParams();
			lpt.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			hiddenView.setLayoutParams(lpt);
		}

		@Override
		public void onAnimationRepeat(Animator animator) {

		}

		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {
			final float value = (float) valueAnimator.getAnimatedValue();

			final ViewGroup.LayoutParams lps = shownView.getLayoutParams();
			lps.height = (int) (shownHeight * value);
			shownView.setLayoutParams(lps);

			final ViewGroup.LayoutParams lpt = hiddenView.getLayoutParams();
			lpt.height = (int) (hiddenHeight * (1 - value));
			hiddenView.setLayoutParams(lpt);
		}
	}
}

/*
 * Runs the feedback dialog against the StandInRule's server with the main looper PAUSED, so every
 * step runs the looper by hand through idle or waitFor. openFromSettings taps ll_fb in
 * SetActivity, and pickSuggestion waits for the reasons loaded from the server and picks the
 * fourth. send types text and contact, submits, taps finish and waits until the server's feedback
 * endpoint holds a body, returning the first. setUp clears the content FeedbackInstance keeps, so
 * unsent text from another test is not offered again; tearDown dismisses the dialog held in the
 * dialog field.
 */
package com.ixtafen.feedback;

import static com.zaldelia.ixtafen.draw.puzzle.TestLooper.idle;
import static com.zaldelia.ixtafen.draw.puzzle.TestLooper.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackInstance;
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.SetActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;

// Settings' "feedback" opens Feedback.show with the app's id and secret: the reasons come from the
// feedback service, the chosen reason and the typed text are sent to it, and an empty description
// is refused. With a wrong secret the service hands no token and the sending fails. Text left
// unsent is offered again: taking it up reopens the reason it was written for.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackSendTest {
    @Rule
    public final StandInRule standIn = new StandInRule();
    /**
     * Set by pickSuggestion or directly by a test, then used by send and tearDown; each test sets
     * it, since tearDown dismisses it without a null check.
     */
    private Dialog dialog;

    @Before
    public void setUp() {
        // Without this, text left unsent by an earlier test could be offered when the dialog
        // opens.
        FeedbackInstance.getInst().cleanContent();
    }

    private void openFromSettings() {
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        settings.findViewById(com.zaldelia.ixtafen.draw.puzzle.R.id.ll_fb).performClick();
        pickSuggestion(ShadowDialog.getLatestDialog());
    }

    private void pickSuggestion(Dialog shown) {
        dialog = shown;
        // the fourth reason of the stand-in's feedback.json: a suggestion, described in text
        waitFor("the feedback reasons", 10, 0, () -> {
            Button reason = dialog.findViewById(R.id.feedback_reason_3);
            return reason.getVisibility() == View.VISIBLE && "I have a suggestion".contentEquals(reason.getText());
        });
        dialog.findViewById(R.id.feedback_reason_3).performClick();
        // Moves the looper clock 500 ms so delayed work from the click runs.
        idle(500);
    }

    /** Types the text and the contact, submits, finishes; the body the service took. */
    private String send() {
        ((EditText) dialog.findViewById(R.id.feedback_user_input)).setText("Let me undo the last stroke");
        ((EditText) dialog.findViewById(R.id.feedback_contact)).setText("player@example.com");
        // Submitting leads to the finish button; the finish tap is what makes the dialog send.
        dialog.findViewById(R.id.feedback_submit).performClick();
        idle(500);
        dialog.findViewById(R.id.feedback_finish_button).performClick();
        // The body reaches the server on another thread, so this waits for it rather than idling
        // once.
        waitFor("the feedback taken", 10, 0, () -> !standIn.server.feedback.received().isEmpty());
        // Only the first body is read, so each test sends once.
        return standIn.server.feedback.received().get(0).body;
    }

    @After
    public void tearDown() {
        dialog.dismiss();
    }

    @Test
    public void sendsReasonAndText() {
        openFromSettings();
        String body = send();
        assertTrue(body, body.contains("suggestion"));
        assertTrue(body, body.contains("Let me undo the last stroke"));
        assertTrue(body, body.contains("player@example.com"));
    }

    @Test
    public void reopeningKeepsTheChosenReason() throws InterruptedException {
        openFromSettings();
        ((EditText) dialog.findViewById(R.id.feedback_user_input)).setText("Let me undo the last stroke");
        // Closing with text typed leaves it unsent, to be offered when the dialog opens again.
        dialog.findViewById(R.id.feedback_close).performClick();
        idle(500);
        SetActivity settings = Robolectric.buildActivity(SetActivity.class).setup().get();
        Thread.sleep(160); // the screen drops a second click of the same button within 150 ms
        settings.findViewById(com.zaldelia.ixtafen.draw.puzzle.R.id.ll_fb).performClick();
        // feedback_import takes up the saved text; no reason is picked after it, so the suggestion
        // in the body must come from the restored reason.
        ShadowDialog.getLatestDialog().findViewById(R.id.feedback_import).performClick();
        // The newest dialog is read again after the import, and send works on that one.
        dialog = ShadowDialog.getLatestDialog();
        idle(500);
        String body = send();
        assertTrue(body, body.contains("suggestion"));
    }

    @Test
    public void refusesEmptyDescription() {
        // Only the contact is filled, leaving the description empty.
        openFromSettings();
        ((EditText) dialog.findViewById(R.id.feedback_contact)).setText("player@example.com");
        dialog.findViewById(R.id.feedback_submit).performClick();
        idle(500);

        assertEquals("Please describe the problem.", ShadowToast.getTextOfLatestToast());
        // A null finish button shows the dialog never moved past the submit step.
        assertNull(dialog.findViewById(R.id.feedback_finish_button));
        // Not one POST reached the server, so nothing was sent.
        assertFalse(standIn.server.requests().stream().anyMatch(r -> r.method.equals("POST")));
    }

    @Test
    public void wrongSecretGetsNoTokenAndTheSendingFails() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Feedback.show is called directly with the real app id and a secret the server rejects,
        // and it returns the dialog to work on.
        pickSuggestion(Feedback.show(activity, "1.0", activity.getString(R.string.sdkX_ixtafen_app_id), "wrong-secret"));
        ((EditText) dialog.findViewById(R.id.feedback_user_input)).setText("Let me undo the last stroke");
        dialog.findViewById(R.id.feedback_submit).performClick();
        idle(500);
        dialog.findViewById(R.id.feedback_finish_button).performClick();
        // The failure is reported asynchronously, so the toast is polled for.
        waitFor("the failure", 10, 0, () -> "Sending failed, please try again.".equals(ShadowToast.getTextOfLatestToast()));

        // Authentication was tried, but with no token the feedback endpoint was never called and
        // nothing was received.
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.path.equals("/api.feedback-service.example/v2/auth")));
        assertFalse(standIn.server.requests().stream().anyMatch(r -> r.path.equals("/api.feedback-service.example/v2/feedback")));
        assertTrue(standIn.server.feedback.received().isEmpty());
    }
}

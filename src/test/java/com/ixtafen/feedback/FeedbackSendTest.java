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

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;
import standin.StandInServer;

// Settings' "feedback" opens Feedback.show: the reasons come from the feedback service, the chosen
// reason and the typed text are sent to it, and an empty description is refused.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackSendTest {
    @Rule
    public final StandInRule standIn = new StandInRule();
    private Dialog dialog;

    @Before
    public void setUp() {
        FeedbackInstance.getInst().cleanContent();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog = Feedback.show(activity, "1.0", "draw_puzzle", "draw-puzzle-secret");
        // the fourth reason of the stand-in's feedback.json: a suggestion, described in text
        waitFor("the feedback reasons", 10, 0, () -> {
            Button reason = dialog.findViewById(R.id.feedback_reason_3);
            return reason.getVisibility() == View.VISIBLE && "I have a suggestion".contentEquals(reason.getText());
        });
        dialog.findViewById(R.id.feedback_reason_3).performClick();
        idle(500);
    }

    @After
    public void tearDown() {
        dialog.dismiss();
    }

    @Test
    public void sendsReasonAndText() {
        ((EditText) dialog.findViewById(R.id.feedback_user_input)).setText("Let me undo the last stroke");
        ((EditText) dialog.findViewById(R.id.feedback_contact)).setText("player@example.com");
        dialog.findViewById(R.id.feedback_submit).performClick();
        idle(500);
        dialog.findViewById(R.id.feedback_finish_button).performClick();
        waitFor("the feedback post", 10, 0, () -> feedbackPost() != null);

        String body = feedbackPost().body;
        assertTrue(body, body.contains("suggestion"));
        assertTrue(body, body.contains("Let me undo the last stroke"));
        assertTrue(body, body.contains("player@example.com"));
        assertTrue(standIn.server.requests().stream().anyMatch(r -> r.path.equals("/api.feedback-service.example/v2/auth")
                && r.body.contains("draw_puzzle")));
    }

    @Test
    public void refusesEmptyDescription() {
        ((EditText) dialog.findViewById(R.id.feedback_contact)).setText("player@example.com");
        dialog.findViewById(R.id.feedback_submit).performClick();
        idle(500);

        assertEquals("Please describe the problem.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog.findViewById(R.id.feedback_finish_button));
        assertFalse(standIn.server.requests().stream().anyMatch(r -> r.method.equals("POST")));
    }

    private StandInServer.Request feedbackPost() {
        return standIn.server.requests().stream()
                .filter(r -> r.method.equals("POST") && r.path.equals("/api.feedback-service.example/v2/feedback"))
                .findFirst().orElse(null);
    }
}

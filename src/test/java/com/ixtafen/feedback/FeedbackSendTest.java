package com.ixtafen.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.ixtafen.android.feedback.R;
import com.ixtafen.feedback.internal.FeedbackInstance;
import com.zaldelia.utils.HostOverride;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

// Settings' "feedback" opens Feedback.show: the reasons come from the feedback service, the chosen
// reason and the typed text are sent to it, and an empty description is refused.
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class FeedbackSendTest {
    private final StandInServer server = new StandInServer();
    private Dialog dialog;

    @Before
    public void setUp() throws Exception {
        System.setProperty(HostOverride.PROPERTY, server.start(0));
        FeedbackInstance.getInst().cleanContent();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        dialog = Feedback.show(activity, "1.0", "draw_puzzle", "draw-puzzle-secret");
        // the fourth reason of the stand-in's feedback.json: a suggestion, described in text
        waitUntil(() -> {
            Button reason = dialog.findViewById(R.id.feedback_reason_3);
            return reason.getVisibility() == View.VISIBLE && "I have a suggestion".contentEquals(reason.getText());
        });
        dialog.findViewById(R.id.feedback_reason_3).performClick();
        settle();
    }

    @After
    public void tearDown() {
        dialog.dismiss();
        server.stop();
        System.clearProperty(HostOverride.PROPERTY);
    }

    @Test
    public void sendsReasonAndText() {
        ((EditText) dialog.findViewById(R.id.feedback_user_input)).setText("Let me undo the last stroke");
        ((EditText) dialog.findViewById(R.id.feedback_contact)).setText("player@example.com");
        dialog.findViewById(R.id.feedback_submit).performClick();
        settle();
        dialog.findViewById(R.id.feedback_finish_button).performClick();
        waitUntil(() -> feedbackPost() != null);

        String body = feedbackPost().body;
        assertTrue(body, body.contains("suggestion"));
        assertTrue(body, body.contains("Let me undo the last stroke"));
        assertTrue(body, body.contains("player@example.com"));
        assertTrue(server.requests().stream().anyMatch(r -> r.path.equals("/api.feedback-service.example/v2/auth")
                && r.body.contains("draw_puzzle")));
    }

    @Test
    public void refusesEmptyDescription() {
        ((EditText) dialog.findViewById(R.id.feedback_contact)).setText("player@example.com");
        dialog.findViewById(R.id.feedback_submit).performClick();
        settle();

        assertEquals("Please describe the problem.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog.findViewById(R.id.feedback_finish_button));
        assertFalse(server.requests().stream().anyMatch(r -> r.method.equals("POST")));
    }

    private StandInServer.Request feedbackPost() {
        return server.requests().stream()
                .filter(r -> r.method.equals("POST") && r.path.equals("/api.feedback-service.example/v2/feedback"))
                .findFirst().orElse(null);
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

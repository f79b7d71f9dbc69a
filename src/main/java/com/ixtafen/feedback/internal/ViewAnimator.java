package com.ixtafen.feedback.internal;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Slides pages and panels of the feedback dialogs. Mode 1 slides a view in (it ends VISIBLE);
 * mode 2 slides it out toward the end side and mode 3 toward the start side (it ends GONE).
 * play and animateTo move forward (a view comes in from the end side), animateFrom moves back
 * (it comes in from the start side).
 */
final class ViewAnimator {
    private static final short IN = 1;
    /**
     * Mode 3 has no constant: any mode other than IN or OUT_END slides toward the start side.
     */
    private static final short OUT_END = 2;

    private ViewAnimator() {
    }

    static void play(View view, short mode, int duration) {
        run(view, mode, duration, 1, null);
    }

    static void playThen(View view, short mode, int duration, Runnable then) {
        run(view, mode, duration, 1, then);
    }

    static void animateTo(View view, short mode, int duration) {
        run(view, mode, duration, 1, null);
    }

    static void animateFrom(View view, short mode, int duration) {
        run(view, mode, duration, -1, null);
    }

    private static void run(View view, short mode, int duration, int direction, Runnable then) {
        float width = view.getWidth();
        // The parent's width is used once it is laid out, so the slide crosses the whole
        // container; before that the view's own width serves, and with both at 0 the view only
        // fades.
        if (view.getParent() instanceof View && ((View) view.getParent()).getWidth() > 0) {
            width = ((View) view.getParent()).getWidth();
        }
        // Cancelling drops the end action of an earlier slide-out, which would otherwise hide a
        // view that is now sliding in.
        view.animate().cancel();
        ViewPropertyAnimator animator = view.animate().setDuration(duration);
        if (mode == IN) {
            view.setVisibility(View.VISIBLE);
            // Starts one width away: on the end side for direction 1, on the start side for -1.
            view.setTranslationX(direction * width);
            view.setAlpha(0f);
            animator.translationX(0f).alpha(1f);
        } else {
            animator.translationX(mode == OUT_END ? width : -width).alpha(0f);
        }
        animator.withEndAction(() -> {
            // A view that slid out is put back in place and opaque after hiding, so showing it
            // later by other means needs no reset.
            if (mode != IN) {
                view.setVisibility(View.GONE);
                view.setTranslationX(0f);
                view.setAlpha(1f);
            }
            if (then != null) {
                // Runs only when the animation ends, after the reset above.
                then.run();
            }
        });
    }
}

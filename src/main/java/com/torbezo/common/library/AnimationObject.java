package com.torbezo.common.library;

import android.os.SystemClock;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Runs an {@link Animation} on its own thread, without the need for a View.
 */
public class AnimationObject {
    private Animation mAnimation;    // The animation to be used.
    private AnimationRunner   mAnimationRunner; // The animation-animator.

    /**
     * Sets the {@link Animation} to be used with the {@link AnimationObject}
     *
     * @param animation the {@link Animation} to be used with the {@link AnimationObject}
     */
    public void setAnimation(Animation animation) {
        // Stops the runner before the field changes, because a running loop reads this field
        // directly and would otherwise go on with the new animation.
        if (mAnimation != null) {
            stopAnimation();
        }

        mAnimation = animation;
    }

    /**
     * Starts the animation of the {@link AnimationObject}.
     */
    public void startAnimation() {
        // Only one loop should drive the animation, so the previous runner is told to stop before
        // a new thread starts. Stopping only clears a flag and does not wait for the old thread.
        stopAnimation();

        mAnimationRunner = new AnimationRunner();
        mAnimationRunner.start();
    }

    /**
     * Stops the animation of the {@link AnimationObject}. The animation can be
     * restarted with {@link #startAnimation()}
     */
    public void stopAnimation() {
        // This may be called before any start. The loop ends after its current getTransformation
        // call.
        if (mAnimationRunner != null) {
            mAnimationRunner.stopAnimation();
        }
    }

    /**
     * The Animation loop running the animation for the given {@link #mAnimation}
     *
     * @see Animation
     */
    class AnimationRunner extends Thread {

        private volatile boolean mRunning;
        private long mStartTime;
        private Transformation mTransformation = new Transformation();

        public AnimationRunner () {
            // The start time is fixed when the runner is built, including the start offset.
            // setAnimation must have been called first, or this throws a NullPointerException.
            mStartTime = SystemClock.elapsedRealtime() + mAnimation.getStartOffset();
            mTransformation.setAlpha(1);
            mTransformation.setTransformationType(Transformation.TYPE_BOTH);
        }

        public void stopAnimation() {
            mRunning = false;
        }

        @Override
        public void run() {
            mRunning = true;
            mAnimation.start();
            //noinspection StatementWithEmptyBody
            while (mRunning && mAnimation
                    .getTransformation(
                            Math.max(SystemClock.elapsedRealtime() - mStartTime, 0),
                            mTransformation)) {

            }
        }
    }
}

/*
 * Leaves start and repeat as no-ops, so a subclass has to implement only onAnimationEnd.
 */
package app.ui.animation

import android.view.animation.Animation

/**
 * For listeners that only care about the end of an animation.
 */
abstract class AnimationEndListener : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}
}

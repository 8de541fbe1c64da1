/*
 * Three view transitions built from AnimatorSets whose children use Glider easing curves and run
 * for 500 ms. animateViewToView slides and cross-fades a pair of views horizontally, and
 * animateDropDown slides and fades one view vertically. animateDropDownArrow rotates an arrow by
 * 180 degrees. In each one the boolean picks the direction. Views passed to the first two must be
 * non-null, because their listeners dereference them with !!.
 */
package com.elrilix.whitelabel.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import com.daimajia.easing.Glider
import com.daimajia.easing.Skill

@Suppress("SameParameterValue")
fun animateViewToView(firstView: View?, secondView: View?, viewIsVisible: Boolean) {
    val set = AnimatorSet()

    // With viewIsVisible true, firstView goes from alpha 0 at x -720 to alpha 1 at x 0, while
    // secondView goes from alpha 1 at x 0 to alpha 0 at x 720. With false the mirror plays:
    // firstView leaves to the left and secondView enters from the right.
    val startAlpha = if (viewIsVisible) 0f else 1f
    val endAlpha = if (viewIsVisible) 1f else 0f

    val animation1StartX = if (viewIsVisible) -720f else 0f
    val animation2StartX = if (viewIsVisible) 0f else 720f

    val animation1EndX = if (viewIsVisible) 0f else -720f
    val animation2EndX = if (viewIsVisible) 720f else 0f

    val animation1Skill = if (viewIsVisible) Skill.ElasticEaseOut else Skill.ElasticEaseIn
    val animation2Skill = if (viewIsVisible) Skill.ElasticEaseIn else Skill.ElasticEaseOut

    set.playTogether(
            Glider.glide(Skill.Linear, 500f, ObjectAnimator.ofFloat(firstView, "alpha", startAlpha, endAlpha)),
            Glider.glide(animation1Skill, 500f, ObjectAnimator.ofFloat(firstView, "translationX", animation1StartX, animation1EndX)),
            Glider.glide(Skill.Linear, 500f, ObjectAnimator.ofFloat(secondView, "alpha", endAlpha, startAlpha)),
            Glider.glide(animation2Skill, 500f, ObjectAnimator.ofFloat(secondView, "translationX", animation2StartX, animation2EndX))
    )

    set.addListener(object : Animator.AnimatorListener {
        // Both views are shown first so the outgoing one stays visible while it animates out.
        override fun onAnimationStart(animator: Animator) {
            firstView!!.visibility = View.VISIBLE
            secondView!!.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animator: Animator) {
            // Only the incoming view stays visible; the other becomes GONE and frees its layout
            // space.
            firstView!!.visibility = if (viewIsVisible) View.VISIBLE else View.GONE
            secondView!!.visibility = if (viewIsVisible) View.GONE else View.VISIBLE

        }

        override fun onAnimationCancel(animator: Animator) {

        }

        override fun onAnimationRepeat(animator: Animator) {

        }
    })

    // AnimatorSet.setDuration applies to every child, which matches the 500 given to Glider for
    // the easing curve.
    set.duration = 500
    set.start()
}


@Suppress("SameParameterValue")
fun animateDropDown(view: View?, isOpened: Boolean) {
    val set = AnimatorSet()

    // isOpened true means closing: the view moves from y 0 to -100 and from alpha 1 to 0, then
    // becomes GONE. false opens it from y -100 and alpha 0 to rest, and it stays VISIBLE.
    val startY = if (isOpened) 0f else -100f
    val endY = if (!isOpened) 0f else -100f

    val startAlpha = if (isOpened) 1f else 0f
    val endAlpha = if (!isOpened) 1f else 0f

    val skill = if(isOpened) Skill.BackEaseIn else Skill.BackEaseOut

    set.playTogether(
            Glider.glide(skill, 500f, ObjectAnimator.ofFloat(view, "translationY", startY, endY)),
            Glider.glide(Skill.Linear, 500f, ObjectAnimator.ofFloat(view, "alpha", startAlpha, endAlpha))
    )


    set.addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
            view!!.visibility = View.VISIBLE
        }

        override fun onAnimationEnd(animator: Animator) {
            view!!.visibility = if (isOpened) View.GONE else View.VISIBLE
        }

        override fun onAnimationCancel(animator: Animator) {

        }

        override fun onAnimationRepeat(animator: Animator) {

        }
    })

    set.duration = 500
    set.start()
}


@Suppress("SameParameterValue")
fun animateDropDownArrow(view: View?, isOpened: Boolean) {
    val set = AnimatorSet()

    // isOpened true turns the arrow from 180 back to 0 degrees, and false turns it from 0 to 180.
    // There is no listener because visibility never changes.
    val startRotation = if (isOpened) 180f else 0f
    val endRotation = if (isOpened) 0f else 180f

    val skill = if(isOpened) Skill.BackEaseIn else Skill.BackEaseOut

    set.playTogether(
            Glider.glide(skill, 500f, ObjectAnimator.ofFloat(view, "rotation", startRotation, endRotation))
    )

    set.duration = 500
    set.start()
}

/*
 * Turns touches on a view into four directional swipe callbacks. onTouch passes each MotionEvent
 * to a GestureDetector driven by the inner GestureListener. Its onFling picks the dominant axis
 * and sign of the movement, then runs the matching callback registered through the setters.
 * Callbacks are optional, and any that were never set are skipped.
 */
package com.braberen.projektxd.utils

import android.content.Context
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class SwipeUtil(context: Context) : View.OnTouchListener {

    private var gestureDetector: GestureDetector? = null
    private lateinit var _onSwipeLeftToRight: (() -> Unit)
    private lateinit var _onSwipeRightToLeft: (() -> Unit)
    private lateinit var _onSwipeTopToBottom: (() -> Unit)
    private lateinit var _onSwipeBottomToTop: (() -> Unit)
    init {
        gestureDetector = GestureDetector(context, GestureListener())
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return try {
            gestureDetector?.onTouchEvent(event)?: false
        } catch (e: Exception) {
            // Any exception from the detector or from a callback is logged, and the event is
            // reported as not consumed.
            Log.e("Error", "onTouchEvent", e)
            false
        }
    }


    fun setOnSwipeLeftToRight(onSwipeLeftToRight: () -> Unit) {
        this._onSwipeLeftToRight = onSwipeLeftToRight
    }

    fun setOnSwipeRightToLeft(onSwipeRightToLeft: () -> Unit) {
        this._onSwipeRightToLeft = onSwipeRightToLeft
    }

    fun setOnSwipeTopToBottom(onSwipeTopToBottom: () -> Unit) {
        this._onSwipeTopToBottom = onSwipeTopToBottom
    }

    fun setOnSwipeBottomToTop(onSwipeBottomToTop: () -> Unit) {
        this._onSwipeBottomToTop = onSwipeBottomToTop
    }
    /**
     * The listener is inner so that onFling can read this instance's callbacks.
     */
    inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        private val SWIPE_VELOCITY_THRESHOLD = 1
        private var MAX_SWIPE_DISTANCE = 1

        /**
         * Returning true for the down event marks the gesture as handled, so the later moves and
         * the fling keep reaching this listener.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
        override fun onFling(
            e1: MotionEvent, e2: MotionEvent,
            velocityX: Float, velocityY: Float,
        ): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // A tie in distance goes to the vertical branch. Example: diffX = -120, diffY = 30
                // and velocityX = -800 take the horizontal branch, and since diffX is negative,
                // the right-to-left callback runs.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Distance and speed must each exceed 1, so almost any fling counts.
                    if (Math.abs(diffX) > MAX_SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            if(::_onSwipeLeftToRight.isInitialized) {
                                _onSwipeLeftToRight()
                            }
                        } else {
                            if(::_onSwipeRightToLeft.isInitialized) {
                                _onSwipeRightToLeft()
                            }
                        }
                    }
                } else if (Math.abs(diffY) > MAX_SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    // Screen y grows downward, so a positive diffY is a top-to-bottom swipe.
                    if (diffY > 0) {
                        if(::_onSwipeTopToBottom.isInitialized) {
                            _onSwipeTopToBottom()
                        }
                    } else {
                        if(::_onSwipeBottomToTop.isInitialized) {
                            _onSwipeBottomToTop()
                        }
                    }
                }
                // Reported as handled even when no direction passed its thresholds or no callback
                // was set.
                result = true
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }
    }
}

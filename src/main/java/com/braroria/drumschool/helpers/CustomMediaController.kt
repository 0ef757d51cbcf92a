/*
 * Adds a fullscreen button to the standard media controller overlay each time it is anchored, and
 * passes taps on that button to the listener given to setListener.
 */
package com.braroria.drumschool.helpers

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.MediaController

import com.braroria.drumschool.R

class CustomMediaController : MediaController {

    internal var context: Context
    private var onMediaControllerInteractionListener: OnMediaControllerInteractionListener? = null

    constructor(context: Context) : super(context) {
        this.context = context
    }

    interface OnMediaControllerInteractionListener {
        fun onRequestFullScreen()
    }

    fun setListener(listener: OnMediaControllerInteractionListener) {
        onMediaControllerInteractionListener = listener
    }

    /**
     * The button is added only after the superclass has set up its own controls, so it is layered
     * above them in this FrameLayout.
     */
    override fun setAnchorView(view: View) {

        super.setAnchorView(view)

        val frameParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT)

        // It is pinned to the top-right corner, and these margins are raw pixels, not dp.
        frameParams.gravity = Gravity.TOP or Gravity.RIGHT
        frameParams.topMargin = 24
        frameParams.rightMargin = 32

        val fullscreenButton = LayoutInflater
                .from(context).inflate(R.layout.fullscreen_button, null) as ImageButton

        // The listener is read when the button is tapped, so setListener still takes effect if it
        // is called after anchoring. With no listener, a tap does nothing.
        fullscreenButton.setOnClickListener { onMediaControllerInteractionListener?.onRequestFullScreen() }

        addView(fullscreenButton, frameParams)
    }
}

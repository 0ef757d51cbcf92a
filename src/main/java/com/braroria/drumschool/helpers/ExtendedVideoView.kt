/*
 * A video view that tells an optional listener about start and pause calls, each time after the
 * superclass has handled the call.
 */
package com.braroria.drumschool.helpers

import android.content.Context
import android.util.AttributeSet
import android.widget.VideoView

class ExtendedVideoView : VideoView {

    private var playPauseListener: PlayPauseListener? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    fun setPlayPauseListener(listener: PlayPauseListener) {
        this.playPauseListener = listener
    }

    /**
     * The listener fires on every call, even if the video is already paused.
     */
    override fun pause() {
        super.pause()
        playPauseListener?.onPause()
    }

    override fun start() {
        super.start()
        playPauseListener?.onPlay()
    }

    interface PlayPauseListener {
        fun onPlay()

        fun onPause()
    }

}

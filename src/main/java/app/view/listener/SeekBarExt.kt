/*
 * Installs a change listener that forwards only progress changes, with the fromUser flag, to one
 * lambda; the start and stop of touch tracking are ignored. Any listener already set is replaced.
 */
package app.view.listener

import android.widget.SeekBar

/**
 * Desc: 简单封装 SeekBar#SeekBar.OnSeekBarChangeListener
 */

fun SeekBar.attachProgressListener(action: (progress: Int, fromUser: Boolean) -> Unit) {
    setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            action(progress, fromUser)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar?) {
        }
    })
}

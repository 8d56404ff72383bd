/*
 * After startCountDown, counts down 60 seconds at one tick a second. stopCountDown, the last tick
 * and detaching all end the count the same way. timer doubles as the running flag, and
 * originalText keeps the text to put back.
 */
package cn.briletia.gumpert.blacklord.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A button-like text that counts down the seconds until it can be used again. It stays disabled
 * while counting and shows its own text again when the count ends or is stopped.
 */
class TimeCountTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var timer: CountDownTimer? = null
    private var originalText: CharSequence = ""

    fun startCountDown() {
        // A second call while counting is ignored, so the countdown text never overwrites
        // originalText.
        if (timer != null) return
        originalText = text
        isEnabled = false
        timer = object : CountDownTimer(COUNT_DOWN_MILLIS, TICK_MILLIS) {
            override fun onTick(millisUntilFinished: Long) {
                // The seconds round up: 59 400 ms left shows 60s, and 500 ms shows 1s.
                text = "${(millisUntilFinished + TICK_MILLIS - 1) / TICK_MILLIS}s"
            }

            override fun onFinish() {
                stopCountDown()
            }
        }.start()
    }

    fun stopCountDown() {
        val running = timer ?: return
        running.cancel()
        timer = null
        text = originalText
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        // Ending the timer here stops it from updating a view that is no longer attached.
        stopCountDown()
        super.onDetachedFromWindow()
    }

    companion object {
        private const val COUNT_DOWN_MILLIS = 60_000L
        private const val TICK_MILLIS = 1_000L
    }
}

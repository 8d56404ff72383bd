/*
 * Renders text with inline images fetched by URL. build() makes the text and gives each URL a
 * one-character UrlImageSpan. setRichText() shows that text and starts a Glide load for each span
 * that still has no drawable. A span measures zero wide until its drawable is set, so each
 * finished load sets the text again to make the layout measure it anew.
 */
package cn.briletia.gumpert.blacklord.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/**
 * A text view that shows small images inline, scaled to the text height.
 */
class RichText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * Shows the text at once; each image of build() appears when Glide has loaded it.
     */
    fun setRichText(text: CharSequence) {
        this.text = text
        if (text !is Spanned) return
        for (span in text.getSpans(0, text.length, UrlImageSpan::class.java)) {
            // A span keeps its drawable, so setting the same text again does not load that image
            // twice.
            if (span.drawable != null) continue
            Glide.with(this).load(span.url).into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    span.drawable = resource
                    // Setting the text again makes the view measure the span with its new width.
                    // The string check skips this when other text has been shown since, so a late
                    // load never brings old text back.
                    if (this@RichText.text.toString() == text.toString()) this@RichText.text = text
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    span.drawable = placeholder
                }
            })
        }
    }

    /**
     * Takes no room until its image is loaded, then the image's width at the text height plus a
     * small gap.
     */
    class UrlImageSpan(val url: String) : ReplacementSpan() {
        var drawable: Drawable? = null

        private fun scaledWidth(d: Drawable, height: Int): Int =
            if (d.intrinsicHeight > 0) d.intrinsicWidth * height / d.intrinsicHeight else height

        override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
            val d = drawable ?: return 0
            // Image height is the font's ascent-to-descent span; for example, ascent -32 and
            // descent 8 give 40.
            val height = paint.fontMetricsInt.let { it.descent - it.ascent }
            // A 200×100 image at height 40 is 80 wide; a gap of 40 / 4 = 10 makes 90.
            return scaledWidth(d, height) + height / 4
        }

        override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
            val d = drawable ?: return
            val metrics = paint.fontMetricsInt
            val height = metrics.descent - metrics.ascent
            val left = x.toInt()
            // ascent is negative, so the image starts above the baseline y and ends at the
            // descent.
            val imageTop = y + metrics.ascent
            d.setBounds(left, imageTop, left + scaledWidth(d, height), imageTop + height)
            d.draw(canvas)
        }
    }

    companion object {
        private const val IMAGE_PLACEHOLDER = "\uFFFC"

        /**
         * The prefix, one image per non-empty URL, then the text.
         */
        fun build(prefix: String, imageUrls: List<String>, text: String): CharSequence {
            val builder = SpannableStringBuilder(prefix)
            for (url in imageUrls) {
                if (url.isEmpty()) continue
                val start = builder.length
                builder.append(IMAGE_PLACEHOLDER)
                // Both ends are exclusive, so the text appended afterwards does not join the span.
                builder.setSpan(UrlImageSpan(url), start, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return builder.append(text)
        }
    }
}

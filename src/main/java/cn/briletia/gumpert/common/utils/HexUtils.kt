/*
 * Turns bytes into lower-case hex characters.
 */
package cn.briletia.gumpert.common.utils

object HexUtils {
    private val DIGITS = "0123456789abcdef".toCharArray()

    /**
     * Two lower-case hex digits per byte, high nibble first.
     */
    fun encodeHex(bytes: ByteArray): CharArray {
        val out = CharArray(bytes.size * 2)
        bytes.forEachIndexed { i, b ->
            val v = b.toInt() and 0xff
            out[i * 2] = DIGITS[v ushr 4]
            out[i * 2 + 1] = DIGITS[v and 0x0f]
        }
        return out
    }
}

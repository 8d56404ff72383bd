/*
 * Stateless string helpers: building a printf-style float format from sign, width and fill
 * options, stripping trailing zeros from numeric text, blank and "null" checks, an eleven-digit
 * phone pattern, truncation and comma joining of sets.
 */
package cn.briletia.gumpert.common.utils

import java.math.BigDecimal
import java.util.regex.Pattern

/**
 * 字符串处理工具类
 */
object StringUtils {
    @JvmOverloads
    fun formatNumber(
        num: Double,
        precision: Int,
        signType: SignType = SignType.NONE,
        totalDigit: Int = -1,
        fillType: FillType = FillType.ALGIN_LEFT): String {
        // The pattern is "%", an optional flag, an optional width, ".precision" and "f"; e.g.
        // precision 2, SIGN, totalDigit 8, FILL_ZERO gives "%+08.2f", so 3.14159 becomes
        // "+0003.14".
        val sb = StringBuilder("%")
        if (signType == SignType.SIGN) {
            sb.append("+")
        } else if (signType == SignType.NEGTIVE) {
            sb.append(" ")
        }
        // A negative precision skips width and ".n" entirely, leaving the formatter's default of
        // six decimals.
        if (precision >= 0) {
            // ALGIN_RIGHT adds no flag, so it gets the formatter's default right alignment padded
            // with spaces.
            if (totalDigit > precision) {
                when (fillType) {
                    FillType.FILL_ZERO -> sb.append("0")
                    FillType.ALGIN_LEFT -> sb.append("-")
                    else -> {}
                }
                sb.append(totalDigit)
            }
            sb.append(".").append(precision)
        }
        sb.append("f")
        // If formatting throws, the plain Double.toString text is returned instead.
        return try {
            String.format(sb.toString(), num)
        } catch (e: Exception) {
            num.toString()
        }
    }

    fun getPrettyNumber(number: String): String {
        return try {
            // "1.500" becomes "1.5" and "100.0" becomes "100"; toPlainString keeps "1E+2" out, and
            // non-numeric input yields "".
            BigDecimal.valueOf((number.toDouble())).stripTrailingZeros().toPlainString()
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Characters at or below space are trimmed, so whitespace-only text and null both count as
     * empty.
     */
    fun isEmpty(str: String?) = str?.trim { it <= ' ' }?.isEmpty() ?: true

    fun isNotEmpty(str: String?) = str?.trim { it <= ' ' }?.isNotEmpty() ?: false

    fun isNullString(str: String?) = str?.equals("null", ignoreCase = true) ?: false

    // 判断是否是半角符号
    fun isHalfWidthChar(ch : Char) = ch in '\u0020'..'\u007F' || ch in '\uFF61'..'\uFF9F'

    fun isValidPhoneNumber(mobiles: String?): Boolean {
        if (mobiles == null) return false
        // Matches exactly eleven digits starting with 1.
        return Pattern.matches("^1\\d{10}$", mobiles)
    }

    /**
     * Longer strings are cut to newSize characters; shorter ones and null come back unchanged.
     */
    fun resize(str: String?, newSize: Int): String? {
        if (str != null && str.length > newSize) {
            val sb = StringBuilder(str)
            sb.setLength(newSize)
            return sb.toString()
        }
        return str
    }

    fun setToStringWithComma(dataSet: Set<*>?): String? {
        if (dataSet == null) {
            return null
        }
        val sb = StringBuilder()
        for (data in dataSet) {
            sb.append(data).append(",")
        }
        // Drops the trailing comma, so an empty set yields "" rather than null.
        if (sb.isNotEmpty()) {
            sb.deleteCharAt(sb.length - 1)
        }
        return sb.toString()
    }

    enum class SignType {
        NONE, SIGN, NEGTIVE
    }

    enum class FillType {
        FILL_ZERO, ALGIN_LEFT, ALGIN_RIGHT
    }
}

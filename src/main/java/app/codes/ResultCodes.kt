package app.codes

/**
 * Each constant's value equals the number in its name.
 */
object ResultCodes{
    const val CODE_1004 = 1004
    const val CODE_1911 = 1911
    const val CODE_1912 = 1912
    const val CODE_1913 = 1913
    const val CODE_1914 = 1914
    const val CODE_1915 = 1915
    const val CODE_1917 = 1917
    const val CODE_1918 = 1918
}

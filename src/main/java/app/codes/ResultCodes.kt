package app.codes

/**
 * The statuses of the app's API that the app acts on.
 */
object ResultCodes{
    const val SESSION_INVALID = 1004
    const val SMS_CODE_EXPIRED = 1911
    const val SMS_SEND_FAILED = 1912
    const val IMAGE_CAPTCHA_REQUIRED = 1913
    const val IMAGE_CAPTCHA_WRONG = 1914
    const val SMS_CODE_WRONG = 1915
    const val PHONE_BINDING_REQUIRED = 1917
    const val PHONE_BOUND_TO_OTHER_WECHAT = 1918
}

/*
 * Turns files, strings and byte arrays into MD5 or SHA-1 digests written as hex text through
 * HexUtils. Every method catches any exception, passes it to Logger.errorWithThrowable under TAG
 * and returns an empty string, so callers get "" instead of an exception and must check for it.
 */
package app.device.info

import cn.briletia.gumpert.common.utils.HexUtils
import java.io.File
import java.io.FileInputStream
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.nio.charset.StandardCharsets
import java.security.MessageDigest

object DigestUtils {
    const val TAG = "CodecUtils"
    const val CHARSET_NAME = "UTF-8"

    /**
     * Maps the whole file read-only into memory and feeds that mapping to the digest in one update
     * call, so no read loop is needed; the mapped length is file.length() at the time of the call.
     */
    fun md5File(file: File): String {
        try {
            // The stream, and with it its channel, is closed whether hashing succeeds or throws.
            FileInputStream(file).use { fileInputStream ->
                val buffer: MappedByteBuffer = fileInputStream.channel.map(
                    FileChannel.MapMode.READ_ONLY, 0,
                    file.length()
                )
                val messageDigest: MessageDigest = MessageDigest.getInstance("MD5")
                messageDigest.update(buffer)
                val digest: ByteArray = messageDigest.digest()
                return String(HexUtils.encodeHex(digest))
            }
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "", e)
            return ""
        }
    }

    /**
     * Encodes the string as UTF-8 before hashing, so the same text gives the same 32-character hex
     * result whatever the platform's default charset is.
     */
    fun md5(input: String): String {
        try {
            val messageDigest: MessageDigest = MessageDigest.getInstance("MD5")
            return String(
                HexUtils.encodeHex(
                    messageDigest.digest(
                        input.toByteArray(StandardCharsets.UTF_8)
                    )
                )
            )
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "", e)
            return ""
        }
    }

    /**
     * Hashes the given bytes in a single call; the 16-byte MD5 digest becomes 32 hex characters.
     */
    fun md5(bytes: ByteArray?): String {
        try {
            val digest: ByteArray = MessageDigest.getInstance("MD5").digest(
                bytes
            )
            return String(
                HexUtils.encodeHex(
                    digest
                )
            )
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "", e)
            return ""
        }
    }

    /**
     * Uses the "SHA1" algorithm name on the UTF-8 bytes, giving 40 hex characters for the 20-byte
     * digest.
     */
    fun sha1(input: String): String {
        try {
            return String(
                HexUtils.encodeHex(
                    MessageDigest.getInstance("SHA1").digest(
                        input.toByteArray(StandardCharsets.UTF_8)
                    )
                )
            )
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "", e)
            return ""
        }
    }

    /**
     * Same as the String overload, but hashes the bytes directly with no charset step.
     */
    fun sha1(bytes: ByteArray?): String {
        try {
            val digest: ByteArray = MessageDigest.getInstance("SHA1").digest(
                bytes
            )
            return String(HexUtils.encodeHex(digest))
        } catch (e: Exception) {
            Logger.errorWithThrowable(TAG, "", e)
            return ""
        }
    }
}

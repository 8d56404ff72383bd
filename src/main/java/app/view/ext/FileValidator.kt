/*
 * Tells whether a file is an existing directory that can be read.
 */
package app.view.ext

import java.io.File

object FileValidator {
    /**
     * True only for an existing directory that can be read.
     */
    fun isValid(file: File): Boolean = file.exists() && file.isDirectory && file.canRead()
}

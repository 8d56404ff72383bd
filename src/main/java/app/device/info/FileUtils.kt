/*
 * Copies files and folder trees, lists and sizes folder contents, formats byte counts, and reads
 * streams or files into bytes or UTF-8 text. copyFolder walks a tree and hands each regular file
 * to copyFile, which streams through channels and reports integer percent progress.
 * readFileToString opens the file and readStreamToString decodes what readBytes collects; a read
 * failure along that path ends as an empty string.
 */
package app.device.info

import app.view.ext.FileValidator
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets
import java.text.DecimalFormat

/**
 * Chunk size for readBytes; copyFile uses its own 1024-byte buffer instead.
 */
const val BUFFER_SIZE: Int = 8192

@Throws(IOException::class)
fun copyFile(
        sourceFile: File,
        destFile: File,
        overwrite: Boolean,
        onProgress: ((sourceFile: File, progress: Int) -> Unit)? = null
) {
    if (!sourceFile.exists()) {
        return
    }
    // An existing destination is replaced only when overwrite is true and deleting it succeeds;
    // otherwise the call returns without copying or reporting progress.
    if (destFile.exists() && !(overwrite && destFile.delete())) {
        return
    }

    if (!destFile.exists()) {
        destFile.createNewFile()
    }

    var transferedBytes = 0f
    var progress = -1

    val inputStream = FileInputStream(sourceFile)
    val outputStream = FileOutputStream(destFile)
    val source = inputStream.channel
    val dest = outputStream.channel

    val size = sourceFile.length()
    val buffer = ByteBuffer.allocate(1024)
    // Both streams are closed at the end of input, and also when a read or write throws.
    try {
        while (true) {
            buffer.clear()
            val len = source.read(buffer)
            if (len == -1) { // -1 表示文件读取完毕
                return
            }
            // Manual flip: the limit is set to the bytes just read and the position is reset, so
            // write sends exactly those len bytes.
            buffer.limit(buffer.position())
            buffer.position(0)
            dest.write(buffer)
            transferedBytes += len
            if (onProgress != null) {
                // Integer percent of the source length, truncated; for a 10,000-byte file, after
                // the first 1024 bytes this is 10. The callback fires only when the value changes.
                val percent = ((transferedBytes / size) * 100).toInt()
                if (progress != percent) {
                    progress = percent
                    onProgress(sourceFile, progress)
                }
            }
        }
    } finally {
        inputStream.close()
        outputStream.close()
    }
}

@Throws(IOException::class)
fun copyFolder(
        sourceFolder: File,
        destFolder: File,
        overwrite: Boolean,
        onProgress: ((sourceFile: File, progress: Int) -> Unit)? = null
) {
    if (!sourceFolder.exists()) {
        return
    }
    if (!destFolder.exists() && !destFolder.mkdirs()) {
        return
    }
    for (file in sourceFolder.listFiles()) {
        // Recurses into subfolders with the same overwrite flag and callback, so progress is
        // reported per file, not for the whole tree.
        if (file.isDirectory)
            copyFolder(
                    file,
                    (File(destFolder.path + File.separator + file.name)),
                    overwrite,
                    onProgress
            )
        else
            copyFile(file, (File(destFolder, file.name)), overwrite, onProgress)
    }
}

fun listFilesRecursively(folder: File): Array<File> {
    var files = emptyArray<File>()

    if (FileValidator.isValid(folder).not()) {
        return files;
    }

    for (file in folder.listFiles()) {
        // Only regular files are collected, depth first, and folders themselves are never
        // included; each subfolder is checked by FileValidator again through the recursion.
        files = if (file.isFile) {
            files.plus(file)
        } else {
            files.plus(listFilesRecursively(file))
        }
    }

    return files;
}

/**
 * Sums the lengths of all regular files below the folder, recursively; unlike
 * listFilesRecursively, it does no validity check first.
 */
fun getFolderSize(file: File): Long {
    var size: Long = 0
    for (f in file.listFiles()) {
        size += if (f.isFile) {
            f.length()
        } else {
            getFolderSize(f)
        }
    }
    return size
}

fun formatSize(size: Long, kb: Int = 1000): String {
    val df = DecimalFormat("####.00")

    // kb sets the unit base: 1000 by default, or for example 1024. With 1000, 1,500,000 bytes
    // passes the B and KB checks and prints 1.50 MB; the pattern always shows two decimals.
    return when {
        size < 0 -> "0 B"
        size < kb -> "$size B"
        size < kb * kb -> "${df.format(size / kb.toDouble())} KB"
        size < kb * kb * kb -> "${df.format(size / kb.toDouble() / kb.toDouble())} MB"
        else -> "${df.format(size / kb.toDouble() / kb.toDouble() / kb.toDouble())} GB"
    }
}

fun readBytes(inputStream: InputStream): ByteArray? {
    val buffer = ByteArray(BUFFER_SIZE)

    val bos = ByteArrayOutputStream(BUFFER_SIZE)
    try {
        var bytesRead = 0
        // Reads until read returns 0 or -1. The stream is not closed here, so the caller keeps
        // ownership of it, and any exception gives null rather than partial data.
        while (inputStream.read(buffer, 0, BUFFER_SIZE).also {
                bytesRead = it
            } > 0) {
            bos.write(buffer, 0, bytesRead)
        }
        return bos.toByteArray()
    } catch (e: Exception) {
        return null
    }
}

fun readFileToString(inFile: File?): String {
    var string = ""

    if (inFile != null) {
        try {
            string = FileInputStream(inFile).use { readStreamToString(it) }
        } catch (e: FileNotFoundException) {
            // a missing file yields an empty string
        }
    }

    return string
}

fun readStreamToString(inputStream: InputStream): String {
    val byteArray = readBytes(inputStream)
    // A null from readBytes, meaning the read failed, becomes an empty string.
    return if (byteArray != null) String(byteArray, StandardCharsets.UTF_8) else ""
}

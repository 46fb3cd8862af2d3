/*
 * Wraps java.io file operations so that most failures become false, null or silent no-ops instead
 * of exceptions; writeBytes is the one that lets IOException through. It also creates, on first
 * use, the executor that other code runs file work on. It zips a list of files into one archive,
 * naming each entry by its path with a root directory prefix cut off.
 */
package app.archive

import android.text.TextUtils
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.nio.charset.Charset
import java.util.concurrent.ExecutorService
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * File system helper for creating, writing, deleting and zipping files.
 */
class FileHelper(
    private val executorProvider: () -> ExecutorService
) {
    /**
     * The provider is called only on the first getExecutor call, and later calls return the same
     * executor.
     */
    private val executor = lazy { executorProvider() }

    fun getExecutor(): ExecutorService = executor.value
    /**
     * Returns null instead of throwing when the stream cannot be opened; it appends by default.
     */
    fun openOutputStream(
        file: File, append: Boolean = true
    ): FileOutputStream? = try {
        FileOutputStream(file, append)
    } catch (throwable: Throwable) {
        null
    }

    fun closeQuietly(closeable: Closeable?) {
        if (closeable == null) return
        try {
            closeable.close()
        } catch (ignored: Exception) {
            // ignore close errors
        }
    }

    /**
     * A null or empty path returns false without touching the file system.
     */
    fun deletePath(
        path: String?
    ): Boolean = !TextUtils.isEmpty(path) && deleteFile(File(path))

    fun deleteFile(
        file: File?
    ): Boolean {
        if (file == null || !file.exists()) {
            return false
        }
        return if (file.isDirectory) {
            deleteRecursively(file)
        } else {
            file.delete()
        }
    }

    /**
     * Deletes children depth first and ignores their results, so only the final delete of the
     * directory decides the return value; it is false if anything is left inside.
     */
    private fun deleteRecursively(file: File): Boolean {
        if (file.exists()) {
            file.listFiles()?.forEach { child ->
                if (child.isDirectory) {
                    deleteRecursively(child)
                }
                else {
                    child.delete()
                }
            }
        }
        return file.delete()
    }

    fun createEmptyFile(file: File?): Boolean {
        if (file == null) {
            return false
        }
        return try {
            val parent = file.parentFile
            // A file with no parent makes this call throw, and the catch turns that into false.
            if (!parent.exists()) {
                parent.mkdirs()
            }
            // Returns false if the file already exists, so callers that need a fresh empty file
            // use resetFile.
            file.createNewFile()
        } catch (ignored: Throwable) {
            false
        }
    }

    fun resetFile(file: File?): Boolean {
        if (file == null) {
            return false
        }
        try {
            if (file.exists()) {
                file.delete()
            }
        } catch (ignored: Throwable) {
            // ignore delete failures
        }
        return createEmptyFile(file)
    }

    @Throws(IOException::class)
    fun writeBytes(
        file: File?, data: ByteArray, append: Boolean
    ) = FileOutputStream(file, append).use { it.write(data) }

    /**
     * Appends the builder's text as UTF-8; a null builder does nothing and write errors are
     * swallowed.
     */
    fun writeTextFile(
        builder: StringBuilder?, file: File?
    ) {
        if (builder == null) return
        try {
            val output = builder.toString().toByteArray(Charsets.UTF_8)
            writeBytes(
                file, output, true
            )
        } catch (ignored: Throwable) {
            // ignore write failures
        }
    }

    fun writeString(
        stream: OutputStream?,
        msg: String
    ) {
        try {
            if (stream != null) {
                stream.write(msg.toByteArray(Charset.forName("UTF-8")))
            }
            if (stream != null) {
                stream.flush()
            }
        } catch (ignored: Throwable) {
            // ignore write failures
        }
    }

    fun zipFiles(
        dir: String, files: List<File>, output: File
    ): Boolean {
        // With nothing to zip, any existing output is removed and false is returned.
        if (files.isEmpty()) {
            deleteFile(output)
            return false
        }
        var zipStream: ZipOutputStream? = null
        var outputStream: FileOutputStream? = null
        return try {
            val buffer = ByteArray(1024)
            for (file in files) {
                // Only existing regular files of at least 4 bytes are added; for a list holding
                // just one 2-byte file, no stream is ever opened.
                if (
                    file.exists() && file.isFile && file.length() >= 4L
                ) {
                    // The archive is only opened once there is a file to put in it.
                    if (outputStream == null) {
                        outputStream = FileOutputStream(output)
                        zipStream = ZipOutputStream(outputStream)
                    }
                    val stream = zipStream ?: continue
                    val input = FileInputStream(file.absolutePath)
                    // The entry name is the absolute path with the first dir.length characters cut
                    // off, e.g. dir /data/root and file /data/root/cache/x.log give /cache/x.log.
                    val entryName = file.absolutePath.substring(dir.length)
                    stream.putNextEntry(ZipEntry(entryName))
                    var count: Int
                    while ((input.read(buffer).also { count = it }) > 0) {
                        stream.write(buffer, 0, count)
                    }
                    stream.closeEntry()
                    input.close()
                }
            }
            // A zero-length output counts as failure and is deleted; this covers the empty file
            // left by resetFile when every file was skipped.
            if (output.length() == 0L) {
                deleteFile(output)
                false
            } else {
                true
            }
        } catch (e: Exception) {
            deleteFile(output)
            false
        } finally {
            closeQuietly(zipStream)
            closeQuietly(outputStream)
        }
    }
}

/*
 * Builds a zip of every file found under the cache directory on the helper's executor, deletes
 * every entry of that directory except the archive file, and reports the archive path and result
 * to the callback. runArchive does these steps in that order, so the cleanup also runs when
 * zipping failed.
 */
package app.archive

import config.CacheSettings
import java.io.File

/**
 * Packs the cached files into a zip archive and removes the other cached files.
 */
class ArchiveCreator(
    private val settings: CacheSettings,
    private val fileManager: FileHelper,
    private val callback: Callback
) {

    interface Callback {
        fun onArchiveFinished(sourcePath: String, success: Boolean)
    }

    /**
     * Resolved once at construction, and used both as the zip target and as the one file that
     * deleteOtherFiles spares.
     */
    private val archivePath = CacheSettings.CachePaths.archiveFile(settings)

    fun archiveAsync() {
        fileManager.getExecutor().execute { runArchive() }
    }

    private fun runArchive() {
        val sourcePath = archivePath.toString()
        val outcome = buildArchive(sourcePath)
        deleteOtherFiles()
        callback.onArchiveFinished(sourcePath, outcome)
    }

    private fun buildArchive(sourcePath: String): Boolean {
        // Removes any earlier archive, then resetFile recreates it empty; zipFiles deletes it
        // again and returns false when no file qualifies.
        fileManager.deletePath(sourcePath)
        val modules = collectFiles(listOf(CacheSettings.CachePaths.cacheDir(settings)))
        fileManager.resetFile(archivePath)
        return fileManager.zipFiles(settings.rootDir(), modules, archivePath)
    }

    private fun collectFiles(paths: List<File>): List<File> {
        val collected = mutableListOf<File>()
        for (node in paths) {
            if (!node.exists()) continue
            if (node.isDirectory) {
                // Recurses into subdirectories; a directory whose listFiles returns null adds
                // nothing.
                collected.addAll(collectFiles(node.listFiles()?.toList() ?: emptyList()))
                continue
            }
            node.setExecutable(false)
            collected.add(node)
        }
        return collected
    }

    fun deleteOtherFiles() {
        CacheSettings.CachePaths.cacheDir(settings).listFiles()
            ?.filter { it != archivePath }
            ?.forEach { fileManager.deleteFile(it) }
    }
}

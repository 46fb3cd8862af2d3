/*
 * Keeps three settings and derives paths from them: the cache dir is cacheDirName under rootDir,
 * and the archive sits inside the cache dir.
 */
package config

import java.io.File

/**
 * Where the kit keeps its cached (log) files: a root directory, the cache directory inside it,
 * and the archive that ArchiveCreator packs them into.
 */
class CacheSettings(private val rootDir: File, private val cacheDirName: String, private val archiveName: String) {

    fun rootDir(): String = rootDir.absolutePath

    object CachePaths {
        @JvmStatic
        fun cacheDir(settings: CacheSettings): File = File(settings.rootDir, settings.cacheDirName)

        @JvmStatic
        fun archiveFile(settings: CacheSettings): File = File(cacheDir(settings), settings.archiveName)
    }
}

/*
 * File helpers that report success as a Boolean or answer null instead of failing.
 */
package cn.selnorex.presenter.util

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object FileUtil {
    @JvmStatic
    fun createDirectory(path: String): Boolean {
        val dir = File(path)
        // True for a directory that already exists, and also when it is created.
        return dir.isDirectory || dir.mkdirs()
    }

    @JvmStatic
    fun reName(from: File, to: File) = from.exists() && from.renameTo(to)

    /** The file's MD5 in hex, or null when it can't be read. */
    @JvmStatic
    fun getFileMD5(file: File): String? {
        if (!file.isFile) return null
        val digest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { input ->
            val buffer = ByteArray(8192)
            while (true) {
                val read = input.read(buffer)
                if (read < 0) break
                digest.update(buffer, 0, read)
            }
        }
        // Two lowercase hex digits per byte, so the 16-byte digest gives 32 characters; byte 0x0A
        // is written "0a".
        return digest.digest().joinToString("") { "%02x".format(it) }
    }
}

package com.ixlalio.videoplayer.data

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.io.File
import java.io.IOException

/**
 * The folder where the app keeps its own small files (playback cache, duration cache). Writes are
 * held in memory until [flushAll]. The folder is chosen in Settings and kept in SharedPreferences.
 */
object FileStorageManager {
    private const val PREF_FILE = "file_storage_prefs"
    private const val KEY_PATH = "storage_path"
    private const val KEY_NAMES = "file_names"

    private var appContext: Context? = null
    private var prefs: SharedPreferences? = null
    private val pending = LinkedHashMap<String, String>()
    // Names of the files this manager has written, so a folder change moves only those.
    private val knownNames = LinkedHashSet<String>()

    /** Absolute path of the current folder; empty before [init]. */
    var storagePath: String by mutableStateOf("")
        private set

    /** Reads the saved folder, else the app's external files folder (or its internal one). */
    fun init(context: Context) {
        val ctx = context.applicationContext
        val p = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
        synchronized(this) {
            appContext = ctx
            prefs = p
            knownNames.addAll(p.getStringSet(KEY_NAMES, emptySet()).orEmpty())
            storagePath = p.getString(KEY_PATH, null)?.takeIf { it.isNotBlank() } ?: defaultPath(ctx)
        }
    }

    /**
     * Switches to [path] and moves the known files there. Returns false, keeping the old folder,
     * when [path] is blank or cannot be created or written, or a file cannot be copied.
     */
    fun setStoragePath(path: String): Boolean = synchronized(this) {
        val trimmed = path.trim()
        if (trimmed.isEmpty()) return false
        val newDir = File(trimmed).absoluteFile
        if (!newDir.isDirectory && !newDir.mkdirs()) return false
        if (!canWrite(newDir)) return false
        val oldDir = currentDir()
        if (oldDir != null && sameFile(oldDir, newDir)) {
            storagePath = newDir.path
            prefs?.edit()?.putString(KEY_PATH, newDir.path)?.apply()
            return true
        }
        if (oldDir != null) {
            val copied = ArrayList<File>()
            for (name in knownNames) {
                val src = File(oldDir, name)
                if (!src.isFile) continue
                val dst = File(newDir, name)
                try {
                    src.copyTo(dst, overwrite = true)
                    copied.add(dst)
                } catch (e: IOException) {
                    copied.forEach { it.delete() }
                    return false
                }
            }
            for (name in knownNames) File(oldDir, name).delete()
        }
        storagePath = newDir.path
        prefs?.edit()?.putString(KEY_PATH, newDir.path)?.apply()
        true
    }

    /** Holds [text] as the content of [name] until [flushAll]. */
    fun write(name: String, text: String) {
        synchronized(this) {
            pending[name] = text
            if (knownNames.add(name)) saveNames()
        }
    }

    /** The pending content of [name] if any, else the file's content, else null. */
    fun read(name: String): String? = synchronized(this) {
        pending[name]?.let { return it }
        val file = currentDir()?.let { File(it, name) } ?: return null
        if (!file.isFile) return null
        try {
            file.readText()
        } catch (e: IOException) {
            null
        }
    }

    /** Drops any pending content of [name] and deletes its file. */
    fun delete(name: String): Unit = synchronized(this) {
        pending.remove(name)
        currentDir()?.let { File(it, name).delete() }
        if (knownNames.remove(name)) saveNames()
    }

    /** Writes every pending file; a file that fails stays pending. */
    fun flushAll(): Unit = synchronized(this) {
        val dir = currentDir() ?: return
        if (!dir.isDirectory && !dir.mkdirs()) return
        val entries = pending.entries.iterator()
        while (entries.hasNext()) {
            val (name, text) = entries.next()
            val tmp = File(dir, "$name.tmp")
            try {
                tmp.writeText(text)
                if (tmp.renameTo(File(dir, name))) entries.remove() else tmp.delete()
            } catch (e: IOException) {
                tmp.delete()
            }
        }
    }

    /**
     * True on API 30 and later when the folder lies outside the app's own folders and the app
     * has no all-files access.
     */
    fun needsStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return false
        val ctx = appContext ?: return false
        val path = storagePath
        if (path.isEmpty() || isInsideAppDirs(ctx, File(path))) return false
        return !Environment.isExternalStorageManager()
    }

    /** Opens the system page where all-files access is granted to this app (API 30 and later). */
    fun requestManageStoragePermission(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        val appPage = Intent(
            Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
            Uri.parse("package:" + context.packageName),
        )
        val generalPage = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
        for (intent in listOf(appPage, generalPage)) {
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try {
                context.startActivity(intent)
                return
            } catch (e: ActivityNotFoundException) {
                // Some devices lack the per-app page; the general list is tried next.
            }
        }
    }

    private fun currentDir(): File? = storagePath.takeIf { it.isNotEmpty() }?.let(::File)

    private fun saveNames() {
        prefs?.edit()?.putStringSet(KEY_NAMES, HashSet(knownNames))?.apply()
    }

    private fun defaultPath(ctx: Context): String =
        (ctx.getExternalFilesDir(null) ?: ctx.filesDir).absolutePath

    private fun canWrite(dir: File): Boolean = try {
        File.createTempFile("probe", ".tmp", dir).delete()
        true
    } catch (e: IOException) {
        false
    } catch (e: SecurityException) {
        false
    }

    private fun canonical(file: File): File = try {
        file.canonicalFile
    } catch (e: IOException) {
        file.absoluteFile
    }

    private fun sameFile(a: File, b: File): Boolean = canonical(a) == canonical(b)

    private fun isInsideAppDirs(ctx: Context, file: File): Boolean {
        val roots = ArrayList<File>()
        ctx.filesDir.parentFile?.let(roots::add)
        ctx.getExternalFilesDirs(null).filterNotNull().mapNotNullTo(roots) { it.parentFile }
        val target = canonical(file)
        return roots.any { target.startsWith(canonical(it)) }
    }
}

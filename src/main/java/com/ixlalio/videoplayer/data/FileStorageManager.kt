package com.ixlalio.videoplayer.data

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

/**
 * The folder where the app keeps its own small files (playback cache, duration cache). Writes are
 * held in memory until [flushAll]. The folder is chosen in Settings and kept in SharedPreferences.
 */
object FileStorageManager {
    private const val KEY_PATH = "storage_path"
    private const val KEY_NAMES = "file_names"

    private lateinit var appContext: Context
    private lateinit var prefs: SharedPreferences
    private val pending = LinkedHashMap<String, String>()
    // Names of the files written here, so a folder change moves only those.
    private val knownNames = LinkedHashSet<String>()

    /** Absolute path of the current folder; empty before [init]. */
    var storagePath: String by mutableStateOf("")
        private set

    /** Reads the saved folder, else the app's external files folder (or its internal one). */
    @Synchronized
    fun init(context: Context) {
        pending.clear()
        knownNames.clear()
        appContext = context.applicationContext
        prefs = appContext.getSharedPreferences("file_storage_prefs", Context.MODE_PRIVATE)
        knownNames.addAll(prefs.getStringSet(KEY_NAMES, null).orEmpty())
        storagePath = prefs.getString(KEY_PATH, null)
            ?: (appContext.getExternalFilesDir(null) ?: appContext.filesDir).absolutePath
    }

    /**
     * Switches to [path] and moves the known files there. Returns false, keeping the old folder,
     * when [path] is blank or cannot be created or written.
     */
    @Synchronized
    fun setStoragePath(path: String): Boolean {
        val dir = File(path.trim()).absoluteFile
        if (path.isBlank() || !(dir.isDirectory || dir.mkdirs())) return false
        if (runCatching { File.createTempFile("probe", null, dir).delete() }.isFailure) return false
        for (name in knownNames) {
            pending[name] = read(name) ?: continue
            File(storagePath, name).delete()
        }
        storagePath = dir.path
        prefs.edit().putString(KEY_PATH, storagePath).apply()
        flushAll()
        return true
    }

    /** Holds [text] as the content of [name] until [flushAll]. */
    @Synchronized
    fun write(name: String, text: String) {
        pending[name] = text
        if (knownNames.add(name)) prefs.edit().putStringSet(KEY_NAMES, HashSet(knownNames)).apply()
    }

    /** The pending content of [name] if any, else the file's content, else null. */
    @Synchronized
    fun read(name: String): String? = pending[name] ?: runCatching { File(storagePath, name).readText() }.getOrNull()

    @Synchronized
    fun delete(name: String) {
        pending.remove(name)
        File(storagePath, name).delete()
    }

    /** Writes every pending file; a file that fails stays pending. */
    @Synchronized
    fun flushAll() {
        File(storagePath).mkdirs()
        pending.entries.removeAll { (name, text) ->
            runCatching { File(storagePath, name).writeText(text) }.isSuccess
        }
    }

    /**
     * True on API 30 and later when the folder lies outside the app's own folders and the app
     * has no all-files access.
     */
    fun needsStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || storagePath.isEmpty()) return false
        val folder = canonical(File(storagePath))
        val appDirs = (appContext.getExternalFilesDirs(null).toList() + appContext.filesDir)
            .mapNotNull { it?.parentFile }
        return appDirs.none { folder.startsWith(canonical(it)) } && !Environment.isExternalStorageManager()
    }

    /** Opens the system page where all-files access is granted to this app, else the general list. */
    fun requestManageStoragePermission(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return
        try {
            val appPage = Uri.parse("package:" + context.packageName)
            context.startActivity(Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, appPage))
        } catch (e: ActivityNotFoundException) {
            context.startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
        }
    }

    private fun canonical(file: File): File = runCatching { file.canonicalFile }.getOrDefault(file)
}

package com.ixlalio.videoplayer.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The last played queue and position, for the restore after a cold start. Kept as JSON in
 * "playback_cache.json" through [FileStorageManager].
 */
object PlaybackCacheManager {
    data class CachedPlayback(
        val uris: List<String>,
        val titles: List<String>,
        val durations: List<Long>,
        val index: Int,
        val positionMs: Long,
    )

    private const val FILE_NAME = "playback_cache.json"

    private var cached: CachedPlayback? = null
    private val _hasCachedPlayback = MutableStateFlow(false)
    val hasCachedPlayback: StateFlow<Boolean> = _hasCachedPlayback.asStateFlow()

    /** Loads the saved queue; FileStorageManager must be initialized first. */
    fun init(context: Context) {
        synchronized(this) {
            cached = FileStorageManager.read(FILE_NAME)?.let(::parse)
            _hasCachedPlayback.value = cached != null
        }
    }

    /** Replaces the cache; an empty queue clears it. */
    fun save(uris: List<String>, titles: List<String>, durations: List<Long>, index: Int, positionMs: Long) {
        if (uris.isEmpty()) {
            clear()
            return
        }
        store(CachedPlayback(uris.toList(), titles.toList(), durations.toList(), index, positionMs))
    }

    /** Updates the index and position of the cached queue; does nothing without one. */
    fun updateProgress(index: Int, positionMs: Long) {
        synchronized(this) {
            val current = cached ?: return
            store(current.copy(index = index, positionMs = positionMs))
        }
    }

    fun load(): CachedPlayback? = synchronized(this) { cached }

    fun clear() {
        synchronized(this) {
            cached = null
            FileStorageManager.delete(FILE_NAME)
            _hasCachedPlayback.value = false
        }
    }

    private fun store(playback: CachedPlayback) {
        synchronized(this) {
            cached = playback
            FileStorageManager.write(FILE_NAME, toJson(playback))
            _hasCachedPlayback.value = true
        }
    }

    private fun toJson(p: CachedPlayback): String = JSONObject()
        .put("uris", JSONArray(p.uris))
        .put("titles", JSONArray(p.titles))
        .put("durations", JSONArray(p.durations))
        .put("index", p.index)
        .put("positionMs", p.positionMs)
        .toString()

    private fun parse(text: String): CachedPlayback? = try {
        val obj = JSONObject(text)
        val uris = obj.getJSONArray("uris").let { a -> List(a.length()) { a.getString(it) } }
        val titles = obj.optJSONArray("titles")?.let { a -> List(a.length()) { a.optString(it) } }.orEmpty()
        val durations = obj.optJSONArray("durations")?.let { a -> List(a.length()) { a.optLong(it) } }.orEmpty()
        val index = obj.optInt("index", 0)
        if (uris.isEmpty() || index !in uris.indices) {
            null
        } else {
            CachedPlayback(uris, titles, durations, index, obj.optLong("positionMs", 0L).coerceAtLeast(0L))
        }
    } catch (e: JSONException) {
        null
    }
}

/*
 * Keeps one in-memory copy of the last played queue and mirrors it as JSON through
 * FileStorageManager. init loads it and must run after FileStorageManager.init. save and
 * updateProgress both go through store, which updates memory and queues the JSON with
 * FileStorageManager.write, so the file changes only on that manager's flushAll. Every assignment
 * to cached is published to hasCachedPlayback by its setter.
 */
package com.ixlalio.videoplayer.data

import android.content.Context
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONArray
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

    private val _hasCachedPlayback = MutableStateFlow(false)
    val hasCachedPlayback: StateFlow<Boolean> = _hasCachedPlayback

    /**
     * The setter keeps hasCachedPlayback equal to cached != null on every change, including the
     * load in init.
     */
    private var cached: CachedPlayback? = null
        set(value) {
            field = value
            _hasCachedPlayback.value = value != null
        }

    /** Loads the saved queue; FileStorageManager is initialized first. */
    @Synchronized
    fun init(context: Context) {
        // A missing file, malformed JSON or a missing key all yield null through runCatching, so
        // no cached playback is reported.
        cached = FileStorageManager.read(FILE_NAME)?.let { runCatching { parse(JSONObject(it)) }.getOrNull() }
    }

    /** Replaces the cache; an empty queue clears it. */
    @Synchronized
    fun save(uris: List<String>, titles: List<String>, durations: List<Long>, index: Int, positionMs: Long) {
        // For example, save(emptyList(), ...) deletes the file instead of storing an empty queue.
        if (uris.isEmpty()) clear() else store(CachedPlayback(uris, titles, durations, index, positionMs))
    }

    /** Updates the index and position of the cached queue; does nothing without one. */
    @Synchronized
    fun updateProgress(index: Int, positionMs: Long) {
        // Without a prior save, the return exits early and the progress is dropped.
        store((cached ?: return).copy(index = index, positionMs = positionMs))
    }

    @Synchronized
    fun load(): CachedPlayback? = cached

    @Synchronized
    fun clear() {
        cached = null
        // delete also drops a pending unflushed write, so a cleared queue is not written back
        // later.
        FileStorageManager.delete(FILE_NAME)
    }

    private fun store(playback: CachedPlayback) {
        cached = playback
        val json = JSONObject()
            .put("uris", JSONArray(playback.uris))
            .put("titles", JSONArray(playback.titles))
            .put("durations", JSONArray(playback.durations))
            .put("index", playback.index)
            .put("positionMs", playback.positionMs)
        FileStorageManager.write(FILE_NAME, json.toString())
    }

    private fun parse(json: JSONObject): CachedPlayback {
        // Reads each element by index with the given JSONArray accessor; a wrong type throws,
        // which init turns into null.
        fun <T> list(key: String, item: JSONArray.(Int) -> T) =
            json.getJSONArray(key).let { array -> List(array.length()) { array.item(it) } }
        return CachedPlayback(
            list("uris", JSONArray::getString),
            list("titles", JSONArray::getString),
            list("durations", JSONArray::getLong),
            json.getInt("index"),
            json.getLong("positionMs"),
        )
    }
}

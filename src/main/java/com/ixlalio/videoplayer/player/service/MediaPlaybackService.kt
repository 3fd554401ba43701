/*
 * Runs playback as a media session service. onCreate builds the notification provider, the
 * ExoPlayer with a progress listener, and the MediaSession that controllers reach through
 * onGetSession. startQueue packs a queue into an Intent, and onStartCommand unpacks it into
 * MediaItems, sets shuffle and repeat, and starts playing. saveProgress writes the index and
 * position to PlaybackCacheManager when the item moves or playback stops, and once more in
 * onDestroy before anything is released. player and mediaSession are lateinit, so onCreate has to
 * run before the other callbacks touch them.
 */
package com.ixlalio.videoplayer.player.service

import android.content.Context
import android.content.Intent
import androidx.annotation.OptIn
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.DefaultMediaNotificationProvider
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.data.PlaybackCacheManager

/**
 * Holds the ExoPlayer and its MediaSession. A queue arrives through [startQueue]. The current index
 * and position go to [PlaybackCacheManager] on moves within the queue and on pauses.
 */
@OptIn(UnstableApi::class)
class MediaPlaybackService : MediaSessionService() {
    private lateinit var player: ExoPlayer
    private lateinit var mediaSession: MediaSession

    override fun onCreate() {
        super.onCreate()
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this).setChannelName(R.string.notification_channel_media).build(),
        )
        player = ExoPlayer.Builder(this).build()
        player.addListener(object : Player.Listener {
            // Auto advance, seeks and repeats all save progress, because only a playlist change is
            // skipped.
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                // A new queue is not a move within it: the cached position stays.
                if (reason != Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) saveProgress()
            }

            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // isPlaying turns false on a pause, while buffering, at the end and on an error,
                // so each of these stops records where playback stood.
                if (!isPlaying) saveProgress()
            }
        })
        mediaSession = MediaSession.Builder(this, player).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession = mediaSession

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val uris = intent?.getStringArrayListExtra(EXTRA_URIS)
        // An intent with no uris, such as a plain start without a queue, goes to the base handling
        // and leaves the current queue playing as it is.
        if (uris.isNullOrEmpty()) return super.onStartCommand(intent, flags, startId)
        val titles = intent.getStringArrayListExtra(EXTRA_TITLES).orEmpty()
        val durations = intent.getLongArrayExtra(EXTRA_DURATIONS) ?: LongArray(0)
        // Titles and durations are matched to uris by index and may be shorter. A missing title
        // becomes null, and a missing or non-positive duration is left unset. For example,
        // durations [0, 5000] set a duration only on the second item. The uri also serves as the
        // media id.
        val items = uris.mapIndexed { i, uri ->
            val metadata = MediaMetadata.Builder().setTitle(titles.getOrNull(i))
            durations.getOrNull(i)?.takeIf { it > 0L }?.let { metadata.setDurationMs(it) }
            MediaItem.Builder().setUri(uri).setMediaId(uri).setMediaMetadata(metadata.build()).build()
        }
        // items has at least one element here, so lastIndex is at least 0. A start index of 7 with
        // 3 items becomes 2, and -1 becomes 0. Playback always starts at position 0.
        player.setMediaItems(items, intent.getIntExtra(EXTRA_START_INDEX, 0).coerceIn(0, items.lastIndex), 0L)
        player.shuffleModeEnabled = intent.getBooleanExtra(EXTRA_SHUFFLE, false)
        player.repeatMode = intent.getIntExtra(EXTRA_REPEAT_MODE, Player.REPEAT_MODE_OFF)
        player.prepare()
        player.play()
        // With START_NOT_STICKY, the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        // Progress is saved first, because saveProgress reads the player, which is unusable after
        // release.
        saveProgress()
        mediaSession.release()
        player.release()
        super.onDestroy()
    }

    private fun saveProgress() {
        // With no items loaded, the index would match no cached queue, so nothing is written. A
        // negative position is stored as 0.
        if (player.mediaItemCount > 0) {
            PlaybackCacheManager.updateProgress(player.currentMediaItemIndex, player.currentPosition.coerceAtLeast(0L))
        }
    }

    companion object {
        private const val EXTRA_URIS = "uris"
        private const val EXTRA_TITLES = "titles"
        private const val EXTRA_DURATIONS = "durations"
        private const val EXTRA_START_INDEX = "start_index"
        private const val EXTRA_SHUFFLE = "shuffle"
        private const val EXTRA_REPEAT_MODE = "repeat_mode"

        /** Starts the service with this queue; it plays from [startIndex]. */
        fun startQueue(
            context: Context,
            uris: List<String>,
            titles: List<String>,
            startIndex: Int,
            durations: List<Long>,
            shuffle: Boolean,
            repeatMode: Int,
        ) {
            val intent = Intent(context, MediaPlaybackService::class.java)
                .putStringArrayListExtra(EXTRA_URIS, ArrayList(uris))
                .putStringArrayListExtra(EXTRA_TITLES, ArrayList(titles))
                .putExtra(EXTRA_DURATIONS, durations.toLongArray())
                .putExtra(EXTRA_START_INDEX, startIndex)
                .putExtra(EXTRA_SHUFFLE, shuffle)
                .putExtra(EXTRA_REPEAT_MODE, repeatMode)
            // The service is started as a plain service, not a foreground one.
            context.startService(intent)
        }
    }
}

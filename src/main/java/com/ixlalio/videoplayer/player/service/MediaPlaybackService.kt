package com.ixlalio.videoplayer.player.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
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
 * Holds the ExoPlayer and its MediaSession. A queue arrives through [startQueue]; controllers
 * connect to the session. The current index and position go to [PlaybackCacheManager] on item
 * changes and pauses.
 */
@OptIn(UnstableApi::class)
class MediaPlaybackService : MediaSessionService() {
    private var player: ExoPlayer? = null
    private var mediaSession: MediaSession? = null

    private val progressListener = object : Player.Listener {
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // A new queue is not a move within it, so the cached position is left alone.
            if (reason != Player.MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED) saveProgress()
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            if (!isPlaying) saveProgress()
        }
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                getString(R.string.notification_channel_media),
                NotificationManager.IMPORTANCE_LOW,
            )
            getSystemService(NotificationManager::class.java)?.createNotificationChannel(channel)
        }
        setMediaNotificationProvider(
            DefaultMediaNotificationProvider.Builder(this)
                .setChannelId(CHANNEL_ID)
                .setChannelName(R.string.notification_channel_media)
                .build(),
        )
        val exoPlayer = ExoPlayer.Builder(this).build()
        exoPlayer.addListener(progressListener)
        player = exoPlayer
        mediaSession = MediaSession.Builder(this, exoPlayer).build()
    }

    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? = mediaSession

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val exoPlayer = player
        if (intent?.action != ACTION_START_QUEUE || exoPlayer == null) {
            return super.onStartCommand(intent, flags, startId)
        }
        val uris = intent.getStringArrayListExtra(EXTRA_URIS).orEmpty()
        val titles = intent.getStringArrayListExtra(EXTRA_TITLES).orEmpty()
        val durations = intent.getLongArrayExtra(EXTRA_DURATIONS) ?: LongArray(0)
        if (uris.isEmpty()) return START_NOT_STICKY
        val items = uris.mapIndexed { i, uri ->
            val metadata = MediaMetadata.Builder().setTitle(titles.getOrNull(i))
            val duration = durations.getOrNull(i) ?: 0L
            if (duration > 0L) metadata.setDurationMs(duration)
            MediaItem.Builder()
                .setUri(uri)
                .setMediaId(uri)
                .setMediaMetadata(metadata.build())
                .build()
        }
        val startIndex = intent.getIntExtra(EXTRA_START_INDEX, 0).coerceIn(0, items.size - 1)
        exoPlayer.setMediaItems(items, startIndex, 0L)
        exoPlayer.shuffleModeEnabled = intent.getBooleanExtra(EXTRA_SHUFFLE, false)
        exoPlayer.repeatMode = intent.getIntExtra(EXTRA_REPEAT_MODE, Player.REPEAT_MODE_OFF)
        exoPlayer.prepare()
        exoPlayer.play()
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        saveProgress()
        mediaSession?.release()
        mediaSession = null
        player?.removeListener(progressListener)
        player?.release()
        player = null
        super.onDestroy()
    }

    private fun saveProgress() {
        val p = player ?: return
        if (p.mediaItemCount == 0) return
        PlaybackCacheManager.updateProgress(p.currentMediaItemIndex, p.currentPosition.coerceAtLeast(0L))
    }

    companion object {
        private const val CHANNEL_ID = "media_playback"
        private const val ACTION_START_QUEUE = "com.ixlalio.videoplayer.action.START_QUEUE"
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
                .setAction(ACTION_START_QUEUE)
                .putStringArrayListExtra(EXTRA_URIS, ArrayList(uris))
                .putStringArrayListExtra(EXTRA_TITLES, ArrayList(titles))
                .putExtra(EXTRA_DURATIONS, durations.toLongArray())
                .putExtra(EXTRA_START_INDEX, startIndex)
                .putExtra(EXTRA_SHUFFLE, shuffle)
                .putExtra(EXTRA_REPEAT_MODE, repeatMode)
            context.startService(intent)
        }
    }
}

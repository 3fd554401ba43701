package com.ixlalio.videoplayer.playback

/**
 * 播放队列来源
 *
 * 区分本地媒体库队列与用户自建播放列表队列。
 */
sealed class PlaybackQueueOrigin {
    /** 本地文件库队列 */
    data object LocalLibrary : PlaybackQueueOrigin()

    /** 用户自建播放列表队列 */
    data class UserPlaylist(
        val playlistId: Long,
        val name: String,
    ) : PlaybackQueueOrigin()
}

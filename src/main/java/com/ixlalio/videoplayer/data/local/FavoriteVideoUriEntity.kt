package com.ixlalio.videoplayer.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A video the user liked, keyed by its content URI. */
@Entity(tableName = "favorite_video_uris")
data class FavoriteVideoUriEntity(
    @PrimaryKey val contentUri: String,
    val addedAtMillis: Long,
)

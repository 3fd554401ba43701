package com.ixlalio.videoplayer.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A video the user chose to hide from the library, keyed by its content URI. */
@Entity(tableName = "ignored_video_uris")
data class IgnoredVideoUriEntity(
    @PrimaryKey val contentUri: String,
    val addedAtMillis: Long,
)

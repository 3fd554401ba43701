package com.ixlalio.videoplayer.data.local

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/** kind 0 is a user playlist, 1 the system "liked" one, 2 the system "ignored" one. coverUri null: default cover. */
@Entity(tableName = "playlists")
data class PlaylistEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val name: String,
    val kind: Int = 0,
    @ColumnInfo(name = "cover_uri") val coverUri: String? = null,
    @ColumnInfo(name = "created_at") val createdAtMillis: Long = 0L,
)

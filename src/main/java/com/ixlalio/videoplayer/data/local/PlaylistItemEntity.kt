/*
 * Defines a Room table of playlist entries, each tied to a parent playlist row by playlist_id and
 * placed by sort_order. Deleting a playlist removes its items through the cascade, while changing
 * a parent id that items still reference is refused.
 */
package com.ixlalio.videoplayer.data.local

import androidx.compose.runtime.Immutable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/** Ordered playlist item. */
@Immutable
@Entity(
    tableName = "playlist_items",
    foreignKeys = [
        ForeignKey(
            entity = PlaylistEntity::class,
            parentColumns = ["id"],
            childColumns = ["playlist_id"],
            onDelete = ForeignKey.CASCADE,
            onUpdate = ForeignKey.RESTRICT,
        ),
    ],
    indices = [
        Index(value = ["playlist_id"]),
        Index(value = ["playlist_id", "sort_order"]),
    ],
)
/**
 * An id of 0 lets Room assign a new key on insert, and the (playlist_id, sort_order) index backs
 * reading one playlist's items in order.
 */
data class PlaylistItemEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    @ColumnInfo(name = "playlist_id") val playlistId: Long,
    @ColumnInfo(name = "content_uri") val contentUri: String,
    @ColumnInfo(name = "display_title") val displayTitle: String,
    @ColumnInfo(name = "duration_ms") val durationMs: Long,
    @ColumnInfo(name = "sort_order") val sortOrder: Int,
)

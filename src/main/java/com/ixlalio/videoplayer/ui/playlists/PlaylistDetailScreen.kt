/*
 * Shows one user playlist as a scrollable list under a gradient header, and hosts the sheets and
 * dialogs that act on its items. PlaylistDetailScreen collects the playlist's items from
 * PlaylistViewModel and keeps screen-local state in remembered holders. It passes several of those
 * holders to PlaylistDetailItemContent, whose result draws each lazy row, and the same holders
 * drive the bottom sheet, the selection header and the agreement dialog here. Changes to playlist
 * contents go through PlaylistViewModel calls, while favorites and new playlists go through caller
 * callbacks. PlaylistItemRow maps one playlist entity onto the shared VideoListItem.
 */
package com.ixlalio.videoplayer.ui.playlists

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixlalio.videoplayer.R
import com.ixlalio.videoplayer.data.LocalVideo
import com.ixlalio.videoplayer.data.PlaylistRepository
import com.ixlalio.videoplayer.data.local.PlaylistItemEntity
import com.ixlalio.videoplayer.data.local.PlaylistWithCount
import com.ixlalio.videoplayer.playback.MainPlaybackViewModel
import com.ixlalio.videoplayer.playback.PlaybackQueueOrigin
import com.ixlalio.videoplayer.playlists.PlaylistViewModel
import com.ixlalio.videoplayer.ui.components.VideoListItem
import com.ixlalio.videoplayer.ui.formatDurationMs
import com.ixlalio.videoplayer.ui.theme.headerGradientEnd
import com.ixlalio.videoplayer.ui.theme.headerGradientStart

/**
 * Lays out the header and list for playlistId and, as its state calls for, shows the more-options
 * sheet, the create-playlist dialog, the add-from-library sheet, the delete confirmation and the
 * agreement dialog. playlistName is displayed through PlaylistRepository.getLocalizedPlaylistName
 * and is also part of the queue origin. playlists and favoriteUriSet are used only by the
 * more-options sheet, and libraryVideos only by the add sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistDetailScreen(
    playlistId: Long,
    playlistName: String,
    onBack: () -> Unit,
    playlistViewModel: PlaylistViewModel,
    playbackViewModel: MainPlaybackViewModel,
    playlists: List<PlaylistWithCount>,
    favoriteUriSet: Set<String>,
    onToggleFavorite: (LocalVideo) -> Unit,
    onCreatePlaylist: (String) -> Unit,
    libraryVideos: List<LocalVideo>,
    onNavigateToLegal: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current

    // 收集当前播放列表的项目
    val playlistItemsState = remember(playlistId) {
        // The flow is remembered per playlistId, so recomposition does not request a new flow.
        // Until it emits, the list is empty, which keeps the duration probe below from running.
        playlistViewModel.playlistItemsFlow(playlistId)
    }.collectAsStateWithLifecycle(initialValue = emptyList())
    // Delegated read for this screen; the state object playlistItemsState itself is also handed to
    // the row content.
    val playlistItems by playlistItemsState
    
    // The queue origin is rebuilt only when the id or the name changes, so each row action
    // gets the same instance.
    val queueOrigin = remember(playlistId, playlistName) {
        PlaybackQueueOrigin.UserPlaylist(playlistId = playlistId, name = playlistName)
    }

    // Kept as state holders, not only delegated vars, because the holders themselves are passed to
    // PlaylistDetailItemContent. The delegated vars read and write the same state, and the same
    // holds for the selection-mode, legal-dialog and pending-action holders below.
    val selectedItemState = remember { mutableStateOf<PlaylistItemEntity?>(null) }
    var selectedItem by selectedItemState
    // skipPartiallyExpanded makes the sheet open straight to full height instead of stopping
    // halfway.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    var showCreateDialog by remember { mutableStateOf(false) }
    var createNameInput by remember { mutableStateOf("") }
    var showAddFromLibrary by remember { mutableStateOf(false) }
    val isSelectionModeState = remember { mutableStateOf(false) }
    var isSelectionMode by isSelectionModeState
    // Selection is the set of keys in this map. The Boolean values are never read in this file, so
    // the header count, the delete button's enabled state and the ids removed all come from the
    // keys alone.
    val selectedIds = remember { mutableStateMapOf<Long, Boolean>() }
    var showDeleteConfirm by remember { mutableStateOf(false) }
    val showLegalDialogState = remember { mutableStateOf(false) }
    var showLegalDialog by showLegalDialogState
    // Passed to the row content together with showLegalDialogState; the agreement dialog below is
    // the only code here that resets it to null.
    val pendingPlayActionState = remember { mutableStateOf<(() -> Unit)?>(null) }
    var pendingPlayAction by pendingPlayActionState

    // 系统返回键：若当前处于选择模式，则首先退出选择模式
    BackHandler(enabled = isSelectionMode) {
        // Clearing the ids together with the flag means the next entry into selection mode starts
        // with nothing selected.
        isSelectionMode = false
        selectedIds.clear()
    }

    // 缺失时长的项目数量变化时，重新探测缺失的时长。
    val missingDurationsCount = playlistItems.count { it.durationMs <= 0 }

    // Keyed on the count rather than the list, so the probe reruns only when the number of items
    // with durationMs <= 0 changes. For example, with 3 missing, a probe that fills 2 drops the
    // count to 1 and the effect probes again; when the count reaches 0 the effect restarts but
    // does nothing.
    LaunchedEffect(playlistId, missingDurationsCount) {
        if (playlistItems.isNotEmpty() && missingDurationsCount > 0) {
            playlistViewModel.probeMissingDurationsInPlaylist(context, playlistId)
        }
    }

    // Rebuilt only when a new item list arrives; the add sheet receives it as excludedUris.
    val playlistContentUris = remember(playlistItems) {
        playlistItems.map { it.contentUri }.toSet()
    }

    // Row content; the row actions check the user agreement and open the agreement dialog.
    val content = remember(
        playlistItems, selectedIds, playlistItemsState, playbackViewModel, queueOrigin,
        isSelectionModeState, pendingPlayActionState, showLegalDialogState, selectedItemState
    ) {
        // Most remember keys are state holders whose instances stay the same, so in practice the
        // content is rebuilt mainly when playlistItems changes to a new list.
        PlaylistDetailItemContent(
            playlistItems, selectedIds, playlistItemsState, playbackViewModel, queueOrigin,
            isSelectionModeState, pendingPlayActionState, showLegalDialogState, selectedItemState
        )
    }

    Column(
        modifier = modifier
            .fillMaxSize()
    ) {
        // Selection mode replaces the whole header: a selected count and a delete button take the
        // place of the title, item count and action buttons.
        if (isSelectionMode) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        brush = Brush.linearGradient(
                            listOf(headerGradientStart, headerGradientEnd)
                        )
                    )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // 返回按钮（退出选择模式）
                    IconButton(onClick = {
                        isSelectionMode = false
                        selectedIds.clear()
                    }) {
                        playlistDetailExitSelectionIcon()
                    }
                    // Reads selectedIds.size, so the count updates as ids are added to or removed
                    // from the map.
                    Text(
                        text = stringResource(R.string.selection_count, selectedIds.size),
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 4.dp),
                        color = Color.White,
                        style = MaterialTheme.typography.titleLarge.copy(
                            fontWeight = FontWeight.SemiBold
                        )
                    )
                    // 删除已选项目的按钮
                    IconButton(
                        onClick = { showDeleteConfirm = true },
                        enabled = selectedIds.isNotEmpty()
                    ) {
                        // The icon dims to 40% alpha exactly when the button is disabled, that is,
                        // when no id is selected.
                        Icon(
                            imageVector = Icons.Default.Delete,
                            contentDescription = stringResource(R.string.action_delete),
                            tint = if (selectedIds.isNotEmpty()) Color.White else Color.White.copy(alpha = 0.4f)
                        )
                    }
                }
            }
        } else {
            // 普通模式: 标题行 + 按钮组
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(
                        brush = Brush.linearGradient(
                            listOf(headerGradientStart, headerGradientEnd)
                        )
                    )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 4.dp, top = 4.dp, end = 4.dp, bottom = 8.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    IconButton(onClick = onBack) {
                        playlistDetailBackIcon()
                    }
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(horizontal = 4.dp)
                    ) {
                        // The stored name goes through getLocalizedPlaylistName before display, so
                        // the header can differ from the raw playlistName used in the queue
                        // origin.
                        Text(
                            text = PlaylistRepository.getLocalizedPlaylistName(context, playlistName),
                            color = Color.White,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                            style = MaterialTheme.typography.titleLarge.copy(
                                fontWeight = FontWeight.SemiBold
                            )
                        )
                        Text(
                            text = stringResource(R.string.playlist_track_count, playlistItems.size),
                            color = Color.White.copy(alpha = 0.88f),
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                    // Entering selection mode does not touch selectedIds; only the exit paths
                    // clear it.
                    IconButton(onClick = { isSelectionMode = true }) {
                        playlistDetailSelectItemsIcon()
                    }
                    IconButton(onClick = { showAddFromLibrary = true }) {
                        playlistDetailAddVideosIcon()
                    }
                }
            }
        }

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Rows are keyed by item.id through PlaylistItemKeyFunction, so per-row state follows
            // an item when it moves in the list. Each row body calls the remembered content with
            // the item scope and the index.
            items(
                playlistItems.size,
                key = PlaylistItemKeyFunction({ _, item -> item.id }, playlistItems),
                contentType = PlaylistItemContentTypeFunction(playlistItems)
            ) { index -> content(this, index) }
        }
    }

    // 更多选项底部表单：添加到播放列表、收藏、移除、新建播放列表
    selectedItem?.let { item ->
        val isFavorite = favoriteUriSet.contains(item.contentUri)
        // Remembered per item, so a new membership flow starts only when a different item is
        // selected. Until the flow emits, the sheet sees an empty set.
        val playlistIdsForItem by remember(item) {
            playlistViewModel.observePlaylistIdsContainingVideo(item.contentUri)
        }.collectAsStateWithLifecycle(initialValue = emptySet())

        // The sheet exists only while selectedItem is non-null. Dismissing it sets selectedItem
        // back to null, which removes the sheet on the next composition.
        ModalBottomSheet(
            onDismissRequest = { selectedItem = null },
            sheetState = sheetState,
            shape = RoundedCornerShape(topStart = 14.dp, topEnd = 14.dp),
            dragHandle = playlistDetailSheetDragHandle
        ) {
            // Both the playlist and favorite callbacks build a LocalVideo from the entity's
            // contentUri, displayTitle and durationMs, with 0L in its other three numeric
            // positions. Creating a playlist from here first clears selectedItem, which closes the
            // sheet, then empties the name input before opening the dialog.
            PlaylistMoreOptionsSheetContent(
                entity = item,
                playlists = playlists,
                isFavorite = isFavorite,
                onAddToPlaylist = { targetId ->
                    playlistViewModel.toggleVideoInPlaylist(targetId, LocalVideo(
                        0L,
                        Uri.parse(item.contentUri),
                        item.displayTitle,
                        item.durationMs,
                        0L,
                        0L
                    ))
                },
                onToggleFavorite = {
                    onToggleFavorite(LocalVideo(
                        0L,
                        Uri.parse(item.contentUri),
                        item.displayTitle,
                        item.durationMs,
                        0L,
                        0L
                    ))
                },
                onDelete = {
                    // 从播放列表中移除该项
                    playlistViewModel.removePlaylistItem(item.id)
                },
                onCreatePlaylist = {
                    selectedItem = null
                    createNameInput = ""
                    showCreateDialog = true
                },
                onDismiss = { selectedItem = null },
                playlistIdsContainingVideo = playlistIdsForItem
            )
        }
    }

    // 新建播放列表对话框
    if (showCreateDialog) {
        // Read here because stringResource is composable and cannot be called inside the onClick
        // lambda.
        val defaultPlaylistName = stringResource(R.string.default_playlist_name)
        // Confirm trims the input and falls back to the default name when the result is blank, so
        // "  " gives defaultPlaylistName and " Road trip " gives "Road trip". Dismiss and cancel
        // keep the typed text, but opening the dialog from the sheet resets it.
        AlertDialog(
            onDismissRequest = { showCreateDialog = false },
            confirmButton = {
                TextButton(onClick = {
                    val newName = createNameInput.trim()
                    onCreatePlaylist(if (newName.isBlank()) defaultPlaylistName else newName)
                    showCreateDialog = false
                    createNameInput = ""
                }, content = playlistDetailCreateButtonText)
            },
            dismissButton = {
                TextButton(onClick = { showCreateDialog = false }, content = playlistDetailCreateCancelButtonText)
            },
            title = playlistDetailNewPlaylistTitle,
            text = {
                OutlinedTextField(
                    value = createNameInput,
                    onValueChange = { createNameInput = it },
                    placeholder = playlistDetailNewPlaylistHint,
                    singleLine = true
                )
            }
        )
    }

    // 浏览库添加到播放列表
    if (showAddFromLibrary) {
        // Confirm issues one addVideoToPlaylist call per chosen video and then closes the sheet.
        // The videos already in the playlist are passed as excludedUris.
        AddFromLibrarySheet(
            libraryVideos = libraryVideos,
            excludedUris = playlistContentUris,
            onConfirm = { videos ->
                videos.forEach { video ->
                    playlistViewModel.addVideoToPlaylist(playlistId, video)
                }
                showAddFromLibrary = false
            },
            onDismiss = { showAddFromLibrary = false }
        )
    }

    // 选 择 模 式 删 除 对 话 框
    if (showDeleteConfirm) {
        // Confirm passes every key of selectedIds, then clears the selection and leaves selection
        // mode, so the header returns to normal. The message count is read from selectedIds.size
        // while the dialog is showing.
        AlertDialog(
            onDismissRequest = { showDeleteConfirm = false },
            confirmButton = {
                TextButton(onClick = {
                    // 仅从播放列表中删除，保留视频文件
                    playlistViewModel.removePlaylistItems(selectedIds.keys.toList())
                    selectedIds.clear()
                    isSelectionMode = false
                    showDeleteConfirm = false
                }, content = playlistDetailDeleteButtonText)
            },
            dismissButton = {
                TextButton(onClick = { showDeleteConfirm = false }, content = playlistDetailDeleteCancelButtonText)
            },
            title = playlistDetailDeleteItemsTitle,
            text = { Text(stringResource(R.string.delete_playlist_items_confirm_message, selectedIds.size)) }
        )
    }

    // 用户协议提示对话框
    if (showLegalDialog) {
        // Confirm closes the dialog and navigates to the legal screen, leaving pendingPlayAction
        // as it is. Both the outside dismiss and the cancel button close the dialog and also clear
        // pendingPlayAction.
        AlertDialog(
            onDismissRequest = { showLegalDialog = false; pendingPlayAction = null },
            title = playlistDetailLegalTitle,
            text = {
                playlistDetailLegalMessage()
            },
            confirmButton = {
                TextButton(onClick = {
                    showLegalDialog = false
                    // 跳转到法律页面
                    onNavigateToLegal()
                }) {
                    playlistDetailLegalConfirmButtonText()
                }
            },
            dismissButton = {
                TextButton(onClick = {
                    showLegalDialog = false
                    pendingPlayAction = null
                }) {
                    playlistDetailLegalCancelButtonText()
                }
            }
        )
    }
}

/**
 * Adapts one playlist entry to VideoListItem. The title, the formatted duration, the uri and the
 * raw durationMs come from the entity, and the callbacks and selection flags are passed straight
 * through; index is not read here.
 */
@Composable
internal fun PlaylistItemRow(
    index: Int,
    item: PlaylistItemEntity,
    isSelected: Boolean,
    isSelectionMode: Boolean,
    onPlayInMiniPlayer: () -> Unit,
    onOpenFullPlayer: () -> Unit,
    onOpenMenu: () -> Unit,
    onLongClick: () -> Unit,
    onToggleSelect: () -> Unit
) {
    // durationMs is passed twice: once formatted by formatDurationMs for display and once as the
    // raw value.
    VideoListItem(
        title = item.displayTitle,
        duration = item.durationMs.formatDurationMs(),
        contentUri = item.contentUri,
        durationMs = item.durationMs,
        onPlayInMiniPlayer = onPlayInMiniPlayer,
        onOpenFullPlayer = onOpenFullPlayer,
        onOpenMenu = onOpenMenu,
        false,
        isSelected = isSelected,
        isSelectionMode = isSelectionMode,
        onLongClick = onLongClick,
        onToggleSelect = onToggleSelect
    )
}

/*
 * Sealed with two singleton events, so a `when` over them needs no else branch.
 */
package com.ixlalio.videoplayer.library.ui

/** 一次性事件：请求权限或打开系统设置。 */
sealed class PermissionEvent {
    object RequestPermission : PermissionEvent()
    object OpenSettings : PermissionEvent()
}

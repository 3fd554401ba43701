package com.ixlalio.videoplayer.library.ui

/** 用户与权限引导页交互产生的意图。 */
sealed class PermissionIntent {
    /** 系统权限检查结果同步到状态。 */
    data class SyncFromCheck(val granted: Boolean, val canAskAgain: Boolean) : PermissionIntent()

    /** 权限请求结果。 */
    data class OnRequestResult(val granted: Boolean, val canAskAgain: Boolean = true) : PermissionIntent()

    /** 打开系统设置。 */
    object OpenSettings : PermissionIntent()

    /** 关闭权限说明。 */
    object DismissRationale : PermissionIntent()
}

/*
 * Names the preference file and key that record whether the system prompt was attempted.
 */
package com.ixlalio.videoplayer

internal object VideoPermissionGate {
    const val PREF_FILE = "video_player_permission_gate"
    const val KEY_SYSTEM_PROMPT_ATTEMPTED = "system_prompt_attempted"
}

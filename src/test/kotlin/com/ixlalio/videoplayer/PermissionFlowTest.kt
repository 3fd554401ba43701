/*
 * Checks what MainActivity does after the video permission is denied at first start: when asking
 * again is still allowed, a rationale offers a new request, and when it is not, only a button to
 * the app's settings page is offered. startDenied installs the sample folder as the media store,
 * waits for the activity's own request, answers it with a denial while the activity is only
 * STARTED and then resumes it. Each test then reads the outcome from Robolectric's record of
 * requests and started activities.
 */
package com.ixlalio.videoplayer

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import com.ixlalio.videoplayer.start.AndroidHost
import mediastorestub.FolderMediaStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.PermissionsRequest
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PermissionFlowTest {
    @get:Rule val compose = createEmptyComposeRule()
    @get:Rule val screens = ClosesScreens()
    private val video = Manifest.permission.READ_MEDIA_VIDEO
    private lateinit var main: MainActivity

    /** First start without the permission: waits for the app's own prompt, then denies it. */
    private fun startDenied(mayAskAgain: Boolean): PermissionsRequest {
        FolderMediaStore.install(File("samples"))
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { main = it }
        // Polls for up to 10 s until Robolectric has recorded a permission request from the
        // activity.
        compose.waitUntil(10_000) { AndroidHost.idle(20); shadowOf(main).lastRequestedPermission != null }
        val request = shadowOf(main).lastRequestedPermission
        // The request asks for READ_MEDIA_VIDEO and nothing else.
        assertEquals(listOf(video), request.requestedPermissions.toList())
        scenario.moveToState(Lifecycle.State.STARTED)
        // shouldShowRequestPermissionRationale reports this flag, which picks between the two
        // paths the tests cover.
        shadowOf(main.packageManager).setShouldShowRequestPermissionRationale(video, mayAskAgain)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        scenario.moveToState(Lifecycle.State.RESUMED)
        AndroidHost.idle(200)
        return request
    }

    @Test
    fun deniedMayAskShowsRationaleThatAsksAgain() {
        val first = startDenied(mayAskAgain = true)
        compose.waitUntilShown(main.getString(R.string.permission_rationale_title))
        compose.onNodeWithText(main.getString(R.string.permission_request)).performClick()
        AndroidHost.idle(100)
        // A different request object means the rationale's button asked again.
        assertNotSame(first, shadowOf(main).lastRequestedPermission)
    }

    @Test
    fun deniedForGoodOpensAppSettings() {
        startDenied(mayAskAgain = false)
        // When asking again is not allowed, the request button is absent.
        compose.onNodeWithText(main.getString(R.string.permission_request)).assertDoesNotExist()
        compose.onNodeWithText(main.getString(R.string.permission_open_settings)).performClick()
        AndroidHost.idle(100)
        val intent = shadowOf(main).nextStartedActivity
        // Settings opens on this app's own details page, addressed by a package: URI.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        assertEquals("package:${main.packageName}", intent.dataString)
    }
}

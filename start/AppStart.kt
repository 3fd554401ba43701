/*
 * The start: runs the app under Robolectric, which stands in for the Android host, and does the
 * host's part and no more. It serves the device's video library from a folder through the
 * MediaStore stand-in (stubs/FolderMediaStore.kt), launches SplashActivity (which goes on to
 * MainActivity), answers the system's permission prompt, binds the app's MediaPlaybackService
 * when the app connects to it (Robolectric binds no service by itself), then writes a PNG of the
 * screen and prints the texts on it.
 *
 *   mvn -B -q test -Dtest=AppStart -Dvideos=samples -Dscreenshot=target/start.png
 */
package com.ixlalio.videoplayer.start

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Binder
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.media3.session.MediaSessionService
import androidx.test.core.app.ApplicationProvider
import com.ixlalio.videoplayer.MainActivity
import com.ixlalio.videoplayer.SplashActivity
import com.ixlalio.videoplayer.player.service.MediaPlaybackService
import mediastorestub.FolderMediaStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/** The Android host's part: the playback service bound on demand, started intents delivered, time advanced. */
object AndroidHost {
    private var service: ServiceController<MediaPlaybackService>? = null
    private var startId = 0

    val app: Application get() = ApplicationProvider.getApplicationContext()

    /** Creates the app's MediaPlaybackService and answers a bind to it with the service's binder. */
    fun bindPlaybackService(): MediaPlaybackService {
        service?.destroy() // the previous test's service: its MediaSession id must not stay taken
        val component = ComponentName(app, MediaPlaybackService::class.java)
        val controller = Robolectric.buildService(MediaPlaybackService::class.java).create()
        val bindIntent = Intent(MediaSessionService.SERVICE_INTERFACE).setComponent(component)
        val binder = controller.get().onBind(bindIntent)!!
        // On Android a start asked for before a bind runs first: deliver it before the bound binder's first call.
        val ordered = object : Binder() {
            override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int) =
                deliverStarts().let { binder.transact(code, data, reply, flags) }
        }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bindIntent, component, ordered)
        service = controller
        return controller.get()
    }

    /** Advances the main looper by [millis], delivering the service starts the app asks for. */
    fun idle(millis: Long) {
        var left = millis
        while (left > 0) {
            // Compose's delay() runs on real time, the looper on Robolectric's clock: advance both.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            left -= 10
            deliverStarts()
        }
    }

    private fun deliverStarts() {
        while (true) {
            val started = shadowOf(app).nextStartedService ?: break
            service?.withIntent(started)?.startCommand(0, ++startId)
        }
    }

    /** Grants the permission the activity asked for and hands the result back, as the system's prompt would. */
    fun answerPermissionPrompt(activity: Activity): Boolean {
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode,
            request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED },
        )
        return true
    }

    /** Texts on the screen, in layout order. */
    fun screenTexts(activity: Activity): List<String> {
        val out = mutableListOf<String>()
        fun walk(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
            node.config.getOrNull(SemanticsProperties.EditableText)?.let { out += it.text }
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.forEach { out += "[$it]" }
            node.children.forEach(::walk)
        }
        fun find(view: View) {
            if (view is ViewRootForTest) walk(view.semanticsOwner.unmergedRootSemanticsNode)
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))
        }
        find(activity.window.decorView)
        return out
    }

    /** Draws the activity's window into a PNG file. */
    fun screenshot(activity: Activity, file: File) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(
            view.width.coerceAtLeast(1),
            view.height.coerceAtLeast(1),
            Bitmap.Config.ARGB_8888,
        )
        view.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {
    @Test
    fun start() {
        val folder = File(System.getProperty("videos") ?: "samples")
        val screenshot = File(System.getProperty("screenshot") ?: "target/start.png")
        FolderMediaStore.install(folder)
        AndroidHost.bindPlaybackService()

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        AndroidHost.idle(2_000)
        val next = shadowOf(splash.get()).nextStartedActivity ?: error("the splash did not go on")
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        AndroidHost.idle(1_000)
        // The system's prompt covers the activity: it pauses, gets the answer, then resumes.
        main.pause()
        if (AndroidHost.answerPermissionPrompt(main.get())) {
            println("start: granted ${Manifest.permission.READ_MEDIA_VIDEO}")
        }
        main.resume()
        AndroidHost.idle(3_000)

        AndroidHost.screenshot(main.get(), screenshot)
        println("start: screen written to ${screenshot.path}")
        AndroidHost.screenTexts(main.get()).forEach { println("start: | $it") }
        main.pause().stop().destroy() // a later test in this process gets no composing screen of this one
    }
}

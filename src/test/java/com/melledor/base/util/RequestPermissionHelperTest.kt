/*
 * Feeds RequestPermissionHelper a mix of granted and missing permissions on a plain Robolectric
 * Activity and logs which callbacks run. A request whose permissions are all granted runs its
 * Accepted at once without prompting. Other requests wait in a queue, and only the head is asked
 * until onRequestPermissionResult answers it; then the next one is asked. The second test shows
 * that a granted callback may issue a new request from inside its run.
 */
package com.melledor.base.util

import android.Manifest.permission.CAMERA
import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.RECORD_AUDIO
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** RequestPermissionHelper's queue: granted nodes run at once, the others are asked one at a time. */
@RunWith(RobolectricTestRunner::class)
class RequestPermissionHelperTest {
    @Test
    fun grantedRunsAtOnceOthersAreAskedOneAtATime() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Only CAMERA is granted, so the first request runs at once and the two after it must
        // prompt.
        shadowOf(activity.application).grantPermissions(CAMERA)
        val log = mutableListOf<String>()
        fun ok(name: String) = object : RequestPermissionHelper.Accepted { override fun run() { log += name } }
        // Reads the latest prompt from the shadow; null while the helper has asked nothing.
        val asked = { shadowOf(activity).lastRequestedPermission?.requestedPermissions?.toList() }
        val helper = RequestPermissionHelper.withActivity(activity)
        helper.requestPermission(CAMERA, accepted = ok("camera"))
        assertEquals(listOf("camera"), log)
        assertNull(asked())
        // Only a Rejected is given, so a grant of these two would log nothing.
        helper.requestPermission(arrayOf(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE), null, object : RequestPermissionHelper.Rejected {
            override fun run(rejected: Array<out String>) { log += "denied ${rejected.toList()}" }
        })
        // Queued behind the audio and write request, so its prompt must not appear until that one
        // is answered.
        helper.requestStoragePermission(ok("storage"))
        assertEquals(listOf(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE), asked())
        // Audio is granted and write denied, so Rejected receives only the denied permission.
        helper.onRequestPermissionResult(0xff, arrayOf(RECORD_AUDIO, WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        assertEquals(listOf("camera", "denied [$WRITE_EXTERNAL_STORAGE]"), log)
        // Answering the head moves the queue on, and the storage request now asks for write and
        // read.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), asked())
        helper.onRequestPermissionResult(0xff, arrayOf(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED, PERMISSION_GRANTED))
        assertEquals(listOf("camera", "denied [$WRITE_EXTERNAL_STORAGE]", "storage"), log)
    }

    @Test
    fun grantedCallbackMayAskAgain() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(CAMERA, RECORD_AUDIO)
        val helper = RequestPermissionHelper.withActivity(activity)
        val log = mutableListOf<String>()
        helper.requestPermission(CAMERA, accepted = object : RequestPermissionHelper.Accepted {
            override fun run() {
                log += "camera"
                // Calling requestPermission again from inside Accepted.run must also run the
                // nested request, since RECORD_AUDIO is already granted.
                helper.requestPermission(RECORD_AUDIO, accepted = object : RequestPermissionHelper.Accepted {
                    override fun run() { log += "audio" }
                })
            }
        })
        assertEquals(listOf("camera", "audio"), log)
    }
}

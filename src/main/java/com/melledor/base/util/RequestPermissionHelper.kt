/*
 * Queues runtime permission requests from one Activity or Fragment so that only one system
 * permission dialog is pending at a time. Each request becomes a PermissionNode in a FIFO list.
 * The head node either runs accepted at once, when everything is already held, or is marked
 * running and sent to the system with a fixed request code. The host must pass its permission
 * results to onRequestPermissionResult, which runs the head's accepted or rejected, removes it and
 * starts the next node. The queue and each node's status are the only state.
 */
package com.melledor.base.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import java.util.LinkedList

/**
 * The constructor is private; instances come from withActivity or withFragment, each of which sets
 * exactly one host.
 */
class RequestPermissionHelper private constructor(val requestCompat: RequestCompat) {
    /**
     * The head is the running request or the next to run; only nodes with a non-empty permission
     * array are added.
     */
    private val permissionRequestList = LinkedList<PermissionNode>()

    companion object {

        // Results with any other request code are ignored by onRequestPermissionResult.
        private const val REQUEST_PERMISSION_CODE = 0xff


        fun withActivity(activity: Activity): RequestPermissionHelper {
            return RequestPermissionHelper(RequestCompat(activity, fragment = null))
        }

        fun withFragment(fragment: Fragment): RequestPermissionHelper {
            return RequestPermissionHelper(RequestCompat(null, fragment = fragment))
        }

        // status starts as WAITING and becomes RUNNING once the system request is made; it never
        // goes back.
        class PermissionNode(val permissions: Array<out String>?,
                             val accepted: Accepted?,
                             val rejected: Rejected?) {
            var status = STATUS_WAITING

            companion object {
                const val STATUS_WAITING = 1
                const val STATUS_RUNNING = 2
            }
        }

        class RequestCompat(val activity: Activity?, val fragment: Fragment?){
            fun requestPermission(permissions: Array<out String>, requestCode: Int){
                if(activity != null){
                    ActivityCompat.requestPermissions(activity, permissions, requestCode)
                }
                if(fragment != null){
                    fragment.requestPermissions(permissions, requestCode)
                }
            }

            /**
             * With no context, for example a fragment whose context is null, this reports granted,
             * so the node's accepted runs without any dialog.
             */
            fun checkPermission(permission: String): Int{
                val context = activity ?: fragment?.context
                return context?.let { ActivityCompat.checkSelfPermission(context, permission )} ?: PackageManager.PERMISSION_GRANTED
            }

        }
    }

    /**
     * No Rejected is passed here or in the two methods below, so a denial removes the node with no
     * callback.
     */
    fun requestCASPermission(accepted: Accepted?){
        requestPermission(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                accepted = accepted)
    }

    fun requestASPermission(accepted: Accepted?){
        requestPermission(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                accepted = accepted)
    }

    fun requestStoragePermission(accepted: Accepted?){
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                accepted = accepted)
    }

    fun requestPermission(vararg permissions: String, accepted: Accepted?){
        requestPermission(permissions, accepted, null)
    }

    fun requestPermission(permissions: Array<out String>, accepted: Accepted?, rejected: Rejected?){
        val node = PermissionNode(permissions, accepted, rejected)
        requestPermission(node)
    }

    /**
     * A null or empty array is not queued, so its accepted never runs; the queue is still
     * advanced.
     */
    fun requestPermission(node: PermissionNode){
        if(node.permissions?.isNotEmpty() == true) {
            permissionRequestList.add(node)
        }
        handleNextRequestIfNeeded()
    }

    /**
     * A node is accepted only when the result is non-empty and nothing is denied; an empty result,
     * which the system sends when the dialog is cancelled, goes to rejected with an empty array.
     * Results that arrive while the head is not RUNNING leave the queue unchanged.
     */
    fun onRequestPermissionResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray){
        if(requestCode == REQUEST_PERMISSION_CODE){
            val deniedPermissions = findDeniedPermission(permissions, grantResults)
            val node = permissionRequestList.peek()
            if(node?.status == PermissionNode.STATUS_RUNNING) {
                if(permissions.isNotEmpty() && deniedPermissions.isNullOrEmpty()){
                    node.accepted?.run()
                } else {
                    node.rejected?.run(deniedPermissions)
                }
                // If accepted or rejected queued a new request, that call found this head still
                // RUNNING and waited; this call then starts the new request.
                permissionRequestList.removeFirst()
                handleNextRequestIfNeeded()
            }
        }
    }


    /**
     * The recursion passes over nodes whose permissions are already held; with [storage held,
     * camera not held], storage's accepted runs and the node is removed, then camera is marked
     * running and requested.
     */
    private fun handleNextRequestIfNeeded(){
        if(permissionRequestList.isEmpty()) return
        //队列的头元素表示正在处理的权限请求，由于正在处理中所以直接返回即可
        if(permissionRequestList.peek()?.status == PermissionNode.STATUS_WAITING) {
            val headNode = permissionRequestList.peekFirst()
            headNode?.apply {
                if (isAllPermissionGranted(permissions)) {
                    permissionRequestList.removeFirst()
                    accepted?.run()
                    handleNextRequestIfNeeded()
                } else {
                    status = PermissionNode.STATUS_RUNNING
                    requestCompat.requestPermission(permissions!!, REQUEST_PERMISSION_CODE)
                }
            }
        }
    }

    /**
     * results are matched to requested by index; when nothing is denied the result is an empty
     * array, never null.
     */
    private fun findDeniedPermission(requested: Array<out String>, results: IntArray): Array<out String>{
        if(requested.isNotEmpty()){
            val deniedPermissions = mutableListOf<String>()
            for(index in results.indices){
                if(results[index] == PackageManager.PERMISSION_DENIED) {
                    deniedPermissions.add(requested[index])
                }
            }
            if(deniedPermissions.isNotEmpty()){
                return deniedPermissions.toTypedArray()
            }
        }
        return arrayOf()

    }

    /**
     * A null or empty array counts as all granted.
     */
    private fun isAllPermissionGranted(requested: Array<out String>?): Boolean{
        return requested?.isNotEmpty() != true || requested.all {
            val result = requestCompat.checkPermission(it)
            result == PackageManager.PERMISSION_GRANTED
        }
    }


    interface Accepted: Runnable
    /**
     * The empty run() lets implementors write only run(rejected), which is the only Rejected
     * method this helper calls.
     */
    interface Rejected: Runnable{
        fun run(rejected: Array<out String>)
        override fun run() {}
    }






}

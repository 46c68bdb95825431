/*
 * Connects an app to the ShadowsocksR background service and drives it from one activity, which
 * forwards its lifecycle calls here. attachBaseContext must run first, because every other method
 * uses the ServiceBoundContext it creates. A start runs prepareStartService, then the VPN
 * permission check, then onActivityResult, then serviceLoad, which asks the service to use the
 * current profile id. If the service is not bound yet, serviceLoad waits and onServiceConnected
 * runs it later. Service state changes reach MySSRApi through the shared callback.
 */
package org.calrafen

import android.app.Activity
import android.app.backup.BackupManager
import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Handler
import android.os.RemoteException
import android.util.Log

import com.proxy.shadowsocksr.ServiceBoundContext
import com.proxy.shadowsocksr.ShadowsocksApplication
import com.proxy.shadowsocksr.aidl.IShadowsocksServiceCallback
import com.proxy.shadowsocksr.utils.TrafficMonitor
import com.proxy.shadowsocksr.utils.Utils

import org.LocalConstants

class MySSRBiz {
    private lateinit var mServiceBoundContext: ServiceBoundContext

    /**
     * Built once and then passed on every attachService call, so the re-attach after binderDied
     * registers the same instance.
     */
    private val callback: IShadowsocksServiceCallback.Stub by lazy {
        object : IShadowsocksServiceCallback.Stub() {
            override fun stateChanged(state: Int, profileName: String?, msg: String?) {
                MySSRApi.vpnState(state)
            }

            /**
             * Traffic updates are ignored here; txTotal and rxTotal read totals from
             * TrafficMonitor instead.
             */
            override fun trafficUpdated(txRate: Long, rxRate: Long, txTotal: Long, rxTotal: Long) {

            }
        }
    }

     fun attachBaseContext(newBase: Context) {
        Log.i("test", "attachBaseContext")
        // Until this assignment runs, any method that touches mServiceBoundContext throws
        // UninitializedPropertyAccessException.
        mServiceBoundContext = object : ServiceBoundContext(newBase) {
            override fun onServiceConnected() {
                Log.i("test", "onServiceConnected")
                if (loadOnConnect) {
                    serviceLoad()
                }
            }
            override fun onServiceDisconnected() {
                Log.i("test", "onServiceDisconnected")
            }
            override fun binderDied() {
                // Detaches, recovers and re-attaches in that order. If a step throws, the
                // exception is only printed and the service may stay unbound.
                try {
                    Log.i("test", "binderDied")
                    detachService()
                    ShadowsocksApplication.app.crashRecovery()
                    attachService()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun onCreate() {
        attachService()
    }

    val txTotal: Long
        /**
         * 获取总上传
         */
        get() {
            return TrafficMonitor.getTxTotal()
        }


    val rxTotal: Long
        /**
         * 获取总下载
         */
        get() {
            return TrafficMonitor.getRxTotal()
        }

    private fun attachService() {
        mServiceBoundContext.attachService(callback)
    }

    fun onResume() {
        ShadowsocksApplication.app.refreshContainerHolder()
        updateCurrentProfile()
    }

    /**
     * 注册服务回调
     */
    fun onStart() {
        mServiceBoundContext.registerCallback()
    }

    /**
     * 注销服务回调
     */
    fun onStop() {
        mServiceBoundContext.unregisterCallback()
    }

    /**
     * Activity销毁
     */
    fun onDestroy(activity: Activity) {
        mServiceBoundContext.detachService()
        BackupManager(activity).dataChanged()
        // Drops a pending onActivityResult posted by prepareStartService, so it cannot run after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    var handler: Handler = Handler()

    // Set when a start came before the service was bound; onServiceConnected starts it then.
    private var loadOnConnect = false

    /**
     * 停止VPN
     */
    fun serviceStop() {
        // When unbound this does nothing, and unlike serviceLoad it does not defer the stop until
        // the service connects.
        if (mServiceBoundContext.bgService != null) {
            try {
                mServiceBoundContext.bgService!!.use(-1)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }


    fun prepareStartService(activity: Activity) {
        // A null intent means the permission is already held, so the grant path is posted to the
        // handler and reuses onActivityResult.
        var intent = VpnService.prepare(mServiceBoundContext)
        if (intent != null) {
            activity.startActivityForResult(intent, 1)
        } else {
            handler.post { onActivityResult(1, Activity.RESULT_OK, null) }
        }
    }

    /**
     * Handles the result of the VPN permission request.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only resultCode is checked, so any result passed here is treated as the VPN permission
        // answer.
        when (resultCode) {
            Activity.RESULT_OK -> serviceLoad()
            else -> {
                //定义接口启动失败
                MySSRApi.vpnPermissionNotGranted()
            }
        }
    }

    fun configService(activity: Activity ,host: String, port: Int, password: String, method: String){
        // With no current profile every assignment is skipped and nothing is saved; onResume's
        // updateCurrentProfile normally creates one first.
        var data = ShadowsocksApplication.app.currentProfile()
        data?.host = host
        data?.remotePort = port
        data?.password = password
        data?.method = method

        data?.route = "all"
        data?.udpdns = LocalConstants.openUdp
        data?.proxyApps = true
        data?.bypass = true

        val individualApps = arrayListOf<String>()
        individualApps.add(activity.packageName)
        // With a single entry, the per-app list is just this app's package name and has no
        // separator.
        data?.individual = Utils.makeString(individualApps, "\n")
        data?.let { ShadowsocksApplication.app.profileManager.updateProfile(it) }
    }

    /**
     * 确保存在当前配置
     */
    private fun updateCurrentProfile() {
        // Picks the first stored profile, or a new default one, only when none is current.
        if (ShadowsocksApplication.app.currentProfile() == null) {
            val profile = ShadowsocksApplication.app.profileManager.firstProfile
                    ?: ShadowsocksApplication.app.profileManager.createDefault()
            ShadowsocksApplication.app.switchProfile(profile.id)
        }
    }

    fun serviceLoad() {
        try {
            // Before the service is bound the start waits for onServiceConnected.
            loadOnConnect = mServiceBoundContext.bgService == null
            mServiceBoundContext.bgService?.use(ShadowsocksApplication.app.profileId())
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

}

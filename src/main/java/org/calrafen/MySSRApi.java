/*
 * A static facade that holds one shared MySSRBiz instance and one AdCallback. It forwards
 * lifecycle events, service configuration and traffic queries to the biz object, and it reports
 * connection changes back to the callback. initSSR must run before anything else, because the
 * other methods dereference ssr or mCallback without a null check. isConnect is the shared
 * connection flag: vpnState, setRealConnected and stopSSR write it, and isConnected reads it.
 */
package org.calrafen;

import android.app.Activity;
import android.content.Intent;

import org.Logger;
import org.taldevex.AdCallback;

public class MySSRApi {
    private static MySSRBiz ssr;
    private static AdCallback mCallback;
    public static boolean isConnect = false;
    /**
     * Each call builds a new MySSRBiz, attaches the application context rather than the activity,
     * then runs onCreate, so calling it again replaces the earlier instance and callback.
     */
    public static void initSSR(Activity context, AdCallback callback){
        mCallback = callback;
        ssr=new MySSRBiz();
        ssr.attachBaseContext(context.getApplication());
        ssr.onCreate();
    }

    public static void startSSR(Activity context){
        Logger.i("startSSR------");
        ssr.prepareStartService(context);
    }

    public static void configService(Activity context,
                                     String host, int port,String password,String method){
        Logger.i("configService------"
                    +host+" "+port+" "+password+" "+method);
        // For these two exact host strings, the caller's port and password are overwritten with
        // fixed values before forwarding; any other host passes through unchanged.
        if(host.equals("203.0.113.10")){
            port =50021;
            password = "vps.example";
        }

        if(host.equals("203.0.113.20")){
            port = 30009;
            password = "CONFIG_VALUE_PLACEHOLDER";
        }
        ssr.configService(context,host,port,password,method);
    }


    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        Logger.i("requestCode ="+requestCode + " resultCode= " + resultCode);
        ssr.onActivityResult(requestCode,resultCode,data);
    }

    public static void vpnPermissionNotGranted(){
        mCallback.vpnPermissionNotGranted();
    }
    /**
     * Reports the disconnect immediately and clears the flag, without waiting for a state code to
     * arrive through vpnState.
     */
    public static void stopSSR(){
        ssr.serviceStop();
        isConnect = false;
        mCallback.disconnect();
    }

    /**
     * Codes 1 and 3 are only logged, 2 marks connected and notifies connectSucess, 4 marks
     * disconnected and notifies disconnect, and any other value is ignored.
     */
    public static void vpnState(int vpnState){
        switch (vpnState){
            case 1:
                Logger.i("start connect");
                break;
            case 2:
                Logger.i("connected");
                isConnect = true;
                mCallback.connectSucess();
                break;
            case 3:
                Logger.i("stop disconnect");
                break;
            case 4:
                Logger.i("disconnected");
                isConnect = false;
                mCallback.disconnect();
                break;
        }
    }

    /**
     * False reports connectFail here, not disconnect; the callback runs before the flag changes,
     * so a callback that reads isConnected still sees the old value.
     */
    public static void setRealConnected(boolean connected){
        if(connected){
            mCallback.connectSucess();
            isConnect = true;
        }else{
            mCallback.connectFail();
            isConnect = false;
        }
    }

    public static boolean isConnected(){
        return isConnect;
    }

    public static void onResume(){
        ssr.onResume();
    }

    public static void onStart(){
        ssr.onStart();
    }

    public static void onDestroy(Activity context){
        ssr.onDestroy(context);
    }

    public static void onStop(){
        ssr.onStop();
    }

    public static long getTxTotal(){
        return ssr.getTxTotal();
    }

    public static  long getRxTotal(){
        return ssr.getRxTotal();
    }

}

/*
 * A broadcast receiver that handles only the "bai.DataReceiver" action and looks at its extras.
 * Bundles carrying both traffic totals are just logged, while a vpn_state extra is passed on to
 * MySSRApi.vpnState, which updates the connection flag and callback.
 */
package org.ixranix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.Logger;
import org.calrafen.MySSRApi;

public class MyDataReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // With the constant on the left, an intent with a null action is skipped instead of
        // throwing.
        if ("bai.DataReceiver".equals(intent.getAction())) {
                 Bundle bundle = intent.getExtras();
                    if(bundle!=null){
                       // Traffic keys are checked first, so a bundle holding both totals and
                       // vpn_state is treated as traffic only and its state is not forwarded.
                       if(bundle.containsKey("tx_total") && bundle.containsKey("rx_total")){
                        long txTotal = bundle.getLong("tx_total");
                        long rxTotal = bundle.getLong("rx_total");
                        String rxSpeed = bundle.getString("rx_speed");
                        Logger.i("trafficUpdated, : txTotal: " + txTotal + ", rxTotal: " +rxTotal + ", rxSpeed: " + rxSpeed);
                       }else if(bundle.containsKey("vpn_state")){
                         int  vpnState = bundle.getInt("vpn_state");
                          Logger.i("vpnState: " + vpnState);
                           MySSRApi.vpnState(vpnState);
                    }
                   }
        }


    }




}

package com.pribetra.plugin.api;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Pribetra pay plugin, a billing service: it logs what it is handed and pays nothing.
 */
public class PribetraPlugin {

    /**
     * @param params "token,agent id,agent bill id,pay type"
     */
    public static void pay(Activity activity, String params) {
        String[] parts = params.split(",", -1);
        Log.d("PribetraPlugin", "token = " + parts[0] + ", agentId = " + parts[1] + ", agentBillId = " + parts[2]
                + ", payType = " + parts[3] + ": not paid");
    }
}

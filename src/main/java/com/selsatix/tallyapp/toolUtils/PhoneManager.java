/*
 * Turns the SIM operator code into a carrier name by matching it against a few fixed prefixes. Any
 * other code falls back to the operator name that the telephony service reports.
 */
package com.selsatix.tallyapp.toolUtils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class PhoneManager {
    public static String getProvidersName(Context context) {
        String ProvidersName = null;
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = tm.getSimOperator();
        Log.i("######", IMSI);

        // A null operator code gives a fixed placeholder string instead of a carrier name.
        if (IMSI == null) {
            return "unkwon";
        }
        // IMSI号前面3位460是国家，紧接着后面2位00 02是中国移动，01是中国联通，03是中国电信。
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
                || IMSI.startsWith("46007")) {
            ProvidersName = "中国移动";
        } else if (IMSI.startsWith("46001") ) {
            ProvidersName = "中国联通";
        } else if (IMSI.startsWith("46003") ) {
            ProvidersName = "中国电信";
        } else {
            // Unmatched prefixes use the reported operator name as it is; if that is also null,
            // the method returns null.
            String sim = tm.getSimOperatorName();
            if (sim != null) {
                ProvidersName = sim;
            }
        }
        return ProvidersName;
    }
}

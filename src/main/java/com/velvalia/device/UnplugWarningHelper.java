/*
 * Picks the Wi-Fi setup warning string resource from the model parsed out of a device ID string.
 * Models 8, 13 and 14 get the no-unplug text, and every other model gets the unplug text.
 */
package com.velvalia.device;

import com.bluguard.ximpleeye1.gcm.R;
import com.jsw.sdk.p2p.device.model.ModelHelperSDK;

public class UnplugWarningHelper extends ModelHelperSDK {
	private int warningStringRes;

    public UnplugWarningHelper( String ID1ID2 ) {
        super();
    	warningStringRes = R.string.Wifi_SettingWarn_need_unplug;
    	// parseModel must run first because getModel reads the model it sets.
    	parseModel( ID1ID2 );
    	applyModelWarning(getModel());
    }

    // models that can be set up without unplugging
    private void applyModelWarning(int model) {
    switch(model) {	
    	case 8:
    	case 13:
    	case 14:
    		warningStringRes = R.string.Wifi_SettingWarn_no_need_unplug;
    	break;
    	default:
    		warningStringRes = R.string.Wifi_SettingWarn_need_unplug;
    	}	
    }
}

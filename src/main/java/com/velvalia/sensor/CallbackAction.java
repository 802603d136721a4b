package com.velvalia.sensor;

import android.os.Bundle;

/**
 * Receives a fragment's request: the Bundle's "action" names it, the other keys carry its values.
 */
public interface CallbackAction {
	void handleAction(Bundle bundle);
}

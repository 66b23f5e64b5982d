package calveVia.Libraries;

import android.telephony.TelephonyManager;

/**
 * Handles one phone-state change.
 */
class MyPhoneStateListenerRunnable implements Runnable {
	private final int state;
	private final String incomingNumber;
	
	MyPhoneStateListenerRunnable(int state, String incomingNumber) {
		this.state = state;
		this.incomingNumber = incomingNumber;
	}

	@Override
	public void run() {
		try {
			//We should not do anything if blocking is disabled or we don't have context.
			if (!calveVia.Libraries.Data.IsBlockingEnabled(Utils.context))
				return;

			if (Utils.context == null) return;

			//If we don't get a lock, this worker finishes without doing anything.
			if (!Phone.lock.tryLock()) {
				return;
			}
			try {
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					Phone.processIncomingCall(incomingNumber);
				} else if (state == TelephonyManager.CALL_STATE_IDLE) {
					Phone.isPhoneOffhook = false;
					// Going idle clears the off-hook flag before the hung-up call is processed.
					Phone.MyPhoneStateListener.processHungUpCall();
				} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
					Phone.isPhoneOffhook = true;
				}
			}
			finally {
				Phone.lock.unlock();
			}
		} catch (Exception e) {
			Utils.LogException(e);
		}
	}
}

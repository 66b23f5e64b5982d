// Stand-in for the phone's call control: a TelecomManager shadow that records the calls it was
// asked to answer and end, which tests install with @Config(shadows = ShadowCallControl.class).
package hoststubs;

import android.telecom.TelecomManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelecomManager;

@Implements(TelecomManager.class)
public class ShadowCallControl extends ShadowTelecomManager {
	public static int answered;
	public static int ended;

	@Implementation
	@Override
	public boolean endCall() {
		ended++;
		return true;
	}

	@Implementation
	@Override
	protected void acceptRingingCall() {
		answered++;
	}
}

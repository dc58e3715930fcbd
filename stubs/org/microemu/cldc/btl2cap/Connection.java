package org.microemu.cldc.btl2cap;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

import com.intel.bluetooth.MicroeditionConnector;

/**
 * Bridge for MicroEmulator, which opens btl2cap:// URLs through this class: it hands them on to
 * BlueCove. BlueCove's emulated radio gives an accepted server connection a transmit MTU of -1
 * when the notifier URL names none, so a btl2cap://localhost: URL naming a receiveMTU but no
 * TransmitMTU gets TransmitMTU set to that receiveMTU.
 */
public class Connection implements ConnectionImplementation {

	public javax.microedition.io.Connection openConnection(String name, int mode,
			boolean timeouts) throws IOException {
		// BlueCove reads parameter names in any case.
		String lower = name.toLowerCase();
		int i = lower.indexOf(";receivemtu=");
		if (lower.startsWith("btl2cap://localhost:") && i != -1
				&& lower.indexOf(";transmitmtu=") == -1) {
			int end = name.indexOf(';', i + 1);
			name = name + ";TransmitMTU="
					+ name.substring(i + 12, end == -1 ? name.length() : end);
		}
		return MicroeditionConnector.open(name, mode, timeouts);
	}
}

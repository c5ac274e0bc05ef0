// Stand-in for the vveye P2P relay client (T2u), which can't be had here. It reaches no relay and no
// network: the relay host it is given is never called. A DVR is "online" when the DVR description
// of the libMDSIa stand-in (stubs/native/dvrs.txt, or the file named by the system property
// mdsi.dvrs or the environment variable MDSI_DVRS) names its P2P id on a "p2p" line. Mapping a
// port needs nothing: the simulated DVR already answers on 127.0.0.1 at that port.
package com.vveye;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;

public class T2u {

	private static boolean initialised = false;

	/**
	 * Records that the client was started; server and port are not contacted.
	 */
	public static synchronized void Init(String server, char port, String key) {
		initialised = true;
	}

	/**
	 * Searching the local network finds nothing: the stand-in sends no broadcast. Returns 0 and
	 * leaves the buffer as it is.
	 */
	public static synchronized int Search(byte[] result) {
		return 0;
	}

	/**
	 * 1 once Init ran (connected to the relay), 0 before it or after Exit.
	 */
	public static synchronized int Status() {
		return initialised ? 1 : 0;
	}

	/**
	 * 1 when the DVR description knows the P2P id, 0 otherwise (and before Init).
	 */
	public static synchronized int Query(String id) {
		return initialised && knownIds().contains(id) ? 1 : 0;
	}

	/**
	 * Returns the local port asked for as the mapped port; -1 for an id Query does not find. The
	 * remote port and user are not used.
	 */
	public static synchronized int AddPortEx(String id, String user, char localPort, char remotePort) {
		if (Query(id) <= 0) {
			return -1;
		}
		return localPort;
	}

	/**
	 * Nothing to undo: AddPortEx mapped nothing.
	 */
	public static synchronized void DelPort(char localPort) {
	}

	/**
	 * Stops the client.
	 */
	public static synchronized void Exit() {
		initialised = false;
	}

	/**
	 * The ids on "p2p" lines of the DVR description, read each time so an edited file counts.
	 */
	private static HashSet<String> knownIds() {
		HashSet<String> ids = new HashSet<>();
		String path = System.getProperty("mdsi.dvrs");
		if (path == null) {
			path = System.getenv("MDSI_DVRS");
			if (path == null || path.isEmpty()) {
				path = "stubs/native/dvrs.txt";
			}
		}
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length >= 2 && fields[0].equals("p2p")) {
					ids.add(fields[1]);
				}
			}
		} catch (IOException e) {
			System.err.println("T2u: cannot read the DVR description " + path + ": " + e.getMessage());
		}
		return ids;
	}
}

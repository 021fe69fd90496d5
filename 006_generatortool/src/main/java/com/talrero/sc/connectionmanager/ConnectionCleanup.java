package com.talrero.sc.connectionmanager;

import com.talrero.process.generatortool.server.ServerConnectionManager;

/**
 * Background thread that, every cleanup interval (minutes, from
 * NXL.ConnMgr.ConnectionManager.ConnectionCleanupInterval), asks the connection manager to drop the
 * connections that were not used for that long. It ends when interrupted.
 */
public class ConnectionCleanup extends Thread {

	public ConnectionCleanup() {
		super("ConnectionCleanup"); //$NON-NLS-1$
		// Daemon, so a sleeping cleanup never keeps the JVM from exiting.
		setDaemon(true);
	}

	public void run() {
		int interval = Integer.valueOf(Messages.getString("NXL.ConnMgr.ConnectionManager.ConnectionCleanupInterval")); //$NON-NLS-1$
		try {
			while (!isInterrupted()) {
				// Long multiplication: 30 minutes gives 1,800,000 ms. The first cleanup comes only
				// after one full interval.
				Thread.sleep(interval * 60000L);
				ServerConnectionManager.getInstance().removeStaleConnections(interval);
			}
		} catch (InterruptedException e) {
			// stopped by the connection manager
		}
	}
}

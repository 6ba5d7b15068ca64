package com.mivorio.dev331365.app438468;

/**
 * Resets host.owner and then refreshes it from the cleared state.
 */
final class ReloadRunnable implements Runnable {
	final ReadHistoryTask host;
	
	ReloadRunnable(ReadHistoryTask host) {
		this.host = host;
	}

	@Override
	public final void run() {
		host.owner.reset();
		host.owner.refresh();
	}
}

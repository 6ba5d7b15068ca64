package com.mivorio.dev331365.app438468;

/**
 * Trims host.owner's history to its limit and then re-ranks its activities with it.
 */
final class ReloadRunnable implements Runnable {
	final ReadHistoryTask host;
	
	ReloadRunnable(ReadHistoryTask host) {
		this.host = host;
	}

	@Override
	public final void run() {
		host.owner.trimHistory();
		host.owner.notifyListener();
	}
}

/*
 * Sets the search dialog's progress bar to one fixed value; SearchTask posts these through
 * invokeLater so the bar changes only on the event thread.
 */
package com.evdadex.appfinder;

import com.evdadex.appfinder.ui.SearchingPanel;

final class ProgressUpdater implements Runnable {
	private int progress;
	private SearchTask task;

	ProgressUpdater(SearchTask task, int progress) {
		this.task = task;
		this.progress = progress;
	}

	@Override
	public final void run() {
		((SearchingPanel) task.finder.searchDialog.getContentPane()).progressBar
				.setValue(progress);
	}
}

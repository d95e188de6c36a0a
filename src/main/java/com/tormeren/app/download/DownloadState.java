package com.tormeren.app.download;

/**
 * State of one Downloader: DOWNLOAD (waiting or about to run), DOWNLOADING, PAUSE, CANCEL and
 * OVER (finished).
 */
public enum DownloadState {
	/**
	 * The declaration order fixes each value's ordinal, so reordering changes any use of ordinals.
	 */
	DOWNLOAD, DOWNLOADING, PAUSE, CANCEL, OVER
}

/*
 * Tracks progress for one file download: addBytes adds to the running byte count, and each
 * isFinished call passes that count and the total length to the downloader until done is set.
 */
package com.mivorio.dev331365.app438468;

final class DownloadProgress implements ProgressCallback {
    final FileDownloader downloader;
    private long bytesRead;
    private String fileName;
    volatile boolean done;

    DownloadProgress(FileDownloader downloader, String fileName) {
        this.downloader = downloader;
        this.fileName = fileName;
    }

    @Override
    public final boolean isFinished(long bytesLength) {
        if (!done) {
            downloader.broadcastProgress(fileName, bytesRead, bytesLength);
        }

        return done;
    }

    @Override
    public final void addBytes(long byteCount) {
        bytesRead += byteCount;
    }
}

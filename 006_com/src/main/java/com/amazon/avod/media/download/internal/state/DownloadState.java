package com.amazon.avod.media.download.internal.state;

import com.amazon.avod.media.download.internal.QueueableDownloadInfo;

/**
 * One state of a download in the {@link QueueingDownloadStateMachine}.
 */
public interface DownloadState {
    /**
     * Called when the state machine enters this state.
     */
    void transitionIn();

    /**
     * Called by the state machine while this state is at the head of the queue.
     */
    void execute();

    /**
     * Called when the state machine leaves this state for another.
     */
    void transitionOut();

    /**
     * Removes the download with its licence, plugin data and files.
     */
    void destroy();

    /**
     * @return whether the state machine may move from this state to the given one.
     */
    boolean canTransitionTo(DownloadState state);

    QueueableDownloadInfo getDownloadInfo();

    void setDownloadInfo(QueueableDownloadInfo downloadInfo);
}

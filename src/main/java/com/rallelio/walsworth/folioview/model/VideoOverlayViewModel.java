/*
 * Holds a video overlay together with a playback position that callers store and read back. The
 * position starts at 0 and is stored unchecked: no unit or range is enforced here.
 */
package com.rallelio.walsworth.folioview.model;

import com.rallelio.walsworth.foliomodel.VideoOverlay;
import com.rallelio.walsworth.model.Article;

/**
 * The state of a video overlay that outlives its view: the playback position.
 */
public class VideoOverlayViewModel {
    private final VideoOverlay _overlay;
    private int _playbackPosition = 0;

    public VideoOverlayViewModel(VideoOverlay overlay, Article article) {
        _overlay = overlay;
    }

    public VideoOverlay getOverlay() {
        return _overlay;
    }

    public int getPlaybackPosition() {
        return _playbackPosition;
    }

    public void setPlaybackPosition(int playbackPosition) {
        _playbackPosition = playbackPosition;
    }
}

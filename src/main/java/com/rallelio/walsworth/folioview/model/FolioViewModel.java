package com.rallelio.walsworth.folioview.model;

import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.foliomodel.SupportedOrientations;
import com.rallelio.walsworth.foliomodel.VideoOverlay;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.model.Orientation;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * State of the reading view: the folio shown, its orientation and the view models of its overlays.
 */
@Singleton
public class FolioViewModel {
    private Folio _currentFolio;
    private Orientation _currentOrientation;
    private final Map<Overlay, VideoOverlayViewModel> _overlayViewModels = new HashMap<>();

    @Inject
    public FolioViewModel() {
    }

    public Folio getCurrentFolio() {
        return _currentFolio;
    }

    public void setCurrentFolio(Folio folio) {
        _currentFolio = folio;
    }

    public Orientation getCurrentOrientation() {
        return _currentOrientation;
    }

    public void setCurrentOrientation(Orientation orientation) {
        _currentOrientation = orientation;
    }

    /** The orientations the activity should request for the current folio. */
    public SupportedOrientations getOrientationToRequest() {
        return _currentFolio.getSupportedOrientations();
    }

    /** Returns the view model kept for a video overlay, made on the first request. */
    public Object getOverlay(Overlay overlay, Article article) {
        VideoOverlayViewModel viewModel = _overlayViewModels.get(overlay);
        if (viewModel == null) {
            viewModel = new VideoOverlayViewModel((VideoOverlay) overlay, article);
            _overlayViewModels.put(overlay, viewModel);
        }
        return viewModel;
    }
}

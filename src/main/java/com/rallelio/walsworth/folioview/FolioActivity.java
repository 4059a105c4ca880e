/*
 * Shows one folio full screen and wires the reading screen together. onCreate resolves the folio
 * from the intent extras, either by ID from the library model or by parsing a manifest read
 * through a ContentResolver, stores it in the shared FolioViewModel, and finishes when that fails.
 * It then locks the orientation the folio allows; only when no rotation is pending does it build
 * the folio view controller, hook navigation signals to the HUD back button, route unhandled
 * single taps to the HUD and start a background lazy-parse operation whose completion handler
 * finishes the activity on a parse error. onResume and onConfigurationChanged recreate the
 * activity when the displayed orientation no longer matches the device; onPause persists the folio
 * in the background and onDestroy releases resources and signal handlers.
 */
package com.rallelio.walsworth.folioview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.R;
import com.rallelio.walsworth.content.ContentFactory;
import com.rallelio.walsworth.content.MediaPlaybackManager;
import com.rallelio.walsworth.content.RendererFactory;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.foliomodel.SupportedOrientations;
import com.rallelio.walsworth.foliomodel.parser.FolioReaderException;
import com.rallelio.walsworth.foliomodel.parser.FolioXmlReader;
import com.rallelio.walsworth.folioview.controller.FolioViewController;
import com.rallelio.walsworth.folioview.controller.HudViewController;
import com.rallelio.walsworth.folioview.controller.NavigationController;
import com.rallelio.walsworth.folioview.controller.ViewControllerFactory;
import com.rallelio.walsworth.folioview.gesture.FolioViewGestureDetector;
import com.rallelio.walsworth.folioview.gesture.FolioViewGestureListener;
import com.rallelio.walsworth.folioview.model.FolioViewModel;
import com.rallelio.walsworth.folioview.view.FolioDrawerLayout;
import com.rallelio.walsworth.image.BitmapFactory;
import com.rallelio.walsworth.image.BitmapPool;
import com.rallelio.walsworth.library.model.LibraryModel;
import com.rallelio.walsworth.library.operation.FolioParse;
import com.rallelio.walsworth.library.operation.Operation;
import com.rallelio.walsworth.library.operation.OperationFactory;
import com.rallelio.walsworth.model.ContentImpl;
import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.model.ScrollPosition;
import com.rallelio.walsworth.pdf.PdfManager;
import com.rallelio.walsworth.persistence.PersistenceManager;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.utils.DeviceUtils;
import com.rallelio.walsworth.utils.DpsActivity;
import com.rallelio.walsworth.utils.ModificationKey;
import com.rallelio.walsworth.utils.StorageLocation;
import com.rallelio.walsworth.utils.StorageUtils;
import com.rallelio.walsworth.utils.concurrent.BackgroundExecutor;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.SQLException;

import javax.inject.Inject;

/**
 * Presents the content including the views that facilitate navigation.
 */
public class FolioActivity extends DpsActivity {

    /***********************************************************************************
     * Injected Data
     **********************************************************************************/

    @Inject BackgroundExecutor _executor;
    /**
     * These fields are filled by the constructor's graph injection, so they are all set before
     * onCreate runs.
     */
    @Inject BitmapFactory _bitmapFactory;
    @Inject BitmapPool _bitmapPool;
    @Inject ContentFactory _contentFactory;
    @Inject DeviceUtils _deviceUtils;
    @Inject FolioViewGestureDetector _gestureDetector;
    @Inject FolioViewGestureListener _gestureListener;
    @Inject FolioViewModel _viewModel;
    @Inject FolioXmlReader _folioXmlReader;
    @Inject LibraryModel _libraryModel;
    @Inject MediaPlaybackManager _mediaPlaybackManager;
    @Inject NavigationController _navigationController;
    @Inject OperationFactory _operationFactory;
    @Inject PdfManager _pdfManager;
    @Inject PersistenceManager _persistenceManager;
    @Inject RendererFactory _rendererFactory;
    @Inject StorageUtils _storageUtils;
    @Inject ThreadUtils _threadUtils;
    @Inject ViewControllerFactory _controllerFactory;

    /***********************************************************************************
     * Fields
     **********************************************************************************/

    private FolioParse _folioParseOperation;
    /**
     * Guards _folioParseOperation, which onCreate and onDestroy touch on the UI thread and the
     * completion handler touches from whatever thread dispatches the work-done signal.
     */
    private final Object _folioParseOperationLock = new Object();
    /**
     * Stays null when onCreate stopped early (bad extras, no orientation to request, or a pending
     * rotation); onDestroy and onCreateOptionsMenu check for that.
     */
    private FolioViewController _folioViewController;
    /**
     * Created in onCreate before the orientation check, so it exists whenever the folio loaded,
     * even when a rotation is pending.
     */
    private HudViewController _hudController;

    /** Handles changes to the folio lazy load state */
    private final Signal.Handler<Operation<FolioParse.Progress>> _folioParseHandler
            = new Signal.Handler<Operation<FolioParse.Progress>>() {
        @Override
        public void onDispatch(Operation<FolioParse.Progress> operation) {
            String folioId = null;
            // Clearing the shared field under the lock means a later onDestroy no longer cancels
            // an operation that has already finished; the ID is read first only for the log line.
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null)
                    folioId = _folioParseOperation.getFolioId();
                _folioParseOperation = null;
            }
            DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Lazy parse of %s completed!", folioId == null? "<unknown>" : folioId);
            // A non-null throwable means the parse failed; postParseError logs it, shows a toast
            // and finishes on the UI thread.
            Throwable parseError = operation.getThrowable();
            if (parseError != null) {
                postParseError(parseError);
            }
        }
    };

    // Reference to the back button of the hud
    private MenuItem _backButton = null;
    
    /* Whether the activity needs rotation to the originally specified orientation. */
    private boolean _activityNeedsRotation = false;

    /**
     * The root view of the activity.
     */
    private FolioDrawerLayout _contentView = null;
    
    /** Handles the position pushed on back stack event */
    private final Signal.Handler<Void> _backStackSavedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void value) {
            // The signal may fire off the UI thread, so the menu item is touched only inside the
            // posted runnable; _backButton is null until the options menu exists, hence the check.
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (_backButton != null && !_backButton.isVisible()) {
                        _backButton.setVisible(true);
                    }
                }
            });
        }
    };

    /** Handles the event so that on the backstack clear, the back button can be set to not visible  */
    private final Signal.Handler<Void> _navigatedBackHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void value) {
            _threadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The back button is hidden only once the navigation controller has no earlier
                    // reading position left, so it stays visible while more back steps remain.
                    if (!_navigationController.canGoToPreviousReadingPosition()) {
                        _backButton.setVisible(false);
                    }
                    
                    // Restart the hud timer
                    _hudController.startHudTimer();
                }
            });
        }
    };

    /** Listens for storage location changes. */
    private Signal.Handler<Void> _storageChangedHandler = null;


    /**
     * Injection happens at construction, before any lifecycle callback, so onCreate can use every
     * injected field.
     */
    public FolioActivity() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    /***********************************************************************************
     * Activity Lifecycle Methods
     **********************************************************************************/
    @SuppressWarnings({"serial", "synthetic-access"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the folio from the intent and set it in the view model
        Intent startingIntent = getIntent();
        // Null comes back for missing extras, an unknown ID or a manifest that cannot be opened or
        // parsed; a folio that is not viewable is rejected as well, and in both cases the activity
        // finishes before anything else is set up.
        Folio startingFolio = getFolioFromExtras(startingIntent.getExtras());
        if (startingFolio == null || !startingFolio.isViewable()) {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Failed to load a folio from the Activity extras");
            finish();
            return;
        }
        // Set before the storage handler is created, because that handler reads the folio back
        // from the view model.
        _viewModel.setCurrentFolio(startingFolio);

        // Finish when the folio's storage location goes away
        _storageChangedHandler = new Signal.Handler<Void>() {
            @Override
            public void onDispatch(Void value) {
                Folio currentFolio = _viewModel.getCurrentFolio();
                if (currentFolio != null) {
                    StorageLocation location = _storageUtils.getLocation(currentFolio.getVolumeId());
                    if (location == null || !location.canWrite()) {
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, "Storage location removed");
                        finish();
                    }
                }
            }
        };
        _storageUtils.getStorageChangedSignal().add(_storageChangedHandler);

        _hudController = _controllerFactory.createHudViewController(this, startingFolio);
        // The HUD starts hidden; an unhandled single tap shows it.
        _hudController.hideHud();

        // Handle orientation
        SupportedOrientations orientationToRequest = _viewModel.getOrientationToRequest();
        // NONE leaves no orientation to request, so the activity shows a toast and closes.
        if (orientationToRequest == SupportedOrientations.NONE) {
            DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.bad_orientation_for_folio));
            finish();
            return;
        }
        // Rotation is needed only for a fixed-orientation folio whose required orientation differs
        // from the current one, e.g. PORTRAIT_ONLY while the device reports LANDSCAPE; every other
        // case leaves the flag false.
        Orientation currentOrientation = _deviceUtils.getCurrentOrientation();
        if (orientationToRequest == SupportedOrientations.PORTRAIT_ONLY) {
            _activityNeedsRotation = (currentOrientation == Orientation.LANDSCAPE);
        } else if (orientationToRequest == SupportedOrientations.LANDSCAPE_ONLY){
            _activityNeedsRotation = (currentOrientation == Orientation.PORTRAIT);
        }

        // Requested even when no rotation is needed, so the screen stays locked to what the folio
        // supports.
        _deviceUtils.setRequestedOrientation(this, orientationToRequest, true);

        // If we didn't need to rotate, continue initializing the activity.
        if (!_activityNeedsRotation) {
            // Hardware volume keys then adjust the media stream used for playback.
            setVolumeControlStream(AudioManager.STREAM_MUSIC);

            _navigationController.setCurrentFolio(startingFolio);
            // The two handlers keep the HUD back button's visibility in step with the navigation
            // back stack.
            _navigationController.getNewPositionSavedSignal().add(_backStackSavedHandler);
            _navigationController.getNavigatedBackSignal().add(_navigatedBackHandler);

            _folioViewController = _controllerFactory.createFolioController(startingFolio, this);

            // Show the folio
            _contentView = (FolioDrawerLayout) _folioViewController.getView();
            setContentView(_contentView);

            // Perform initialization
            _viewModel.setCurrentOrientation(currentOrientation);

            // Set the content view for the gesture handling
            _gestureListener.setRoot(_contentView);
            // Single taps that the gesture listener does not handle itself fall through to this
            // listener.
            _gestureListener.setUnhandledOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                
                /*
                 * (non-Javadoc)
                 * @see android.view.GestureDetector.OnDoubleTapListener#onSingleTapConfirmed(android.view.MotionEvent)
                 */
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    boolean result = false;

                    //close keyboard
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Any open soft keyboard is dismissed and focus cleared before the HUD is
                    // toggled, so the tap also ends text entry.
                    View focusedView = getCurrentFocus();
                    if (focusedView != null) {
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                        focusedView.clearFocus();
                    }

                    // Returns true only when the HUD was toggled, so the tap counts as consumed.
                    if (_hudController != null) {
                        if (_hudController.hudIsVisible()) {
                            _hudController.hideHud();
                        } else {
                            _hudController.showHud();
                        }
                        result = true;
                    }

                    return result;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    // Double taps are left unhandled here.
                    return false;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    return false;
                }
            });


            final String folioId = startingFolio.getId();

            // Lazy parse the folio that is about to be shown
            int focusIndex = 0;
            // Picks the article the lazy parse starts from: at the folio's beginning a right-bound
            // folio starts from its last article (10 articles give index 9) and any other folio
            // from index 0; elsewhere it is the saved scroll position's focus index.
            if (startingFolio.getScrollPosition().equals(ScrollPosition.BEGINNING)) {
                // If on the first page in a RBP folio, we want to lazy load the last article
                if (startingFolio.isRightBinding()) {
                    focusIndex = startingFolio.getArticles().size() - 1;
                }
            } else {
                focusIndex = startingFolio.getScrollPosition().getFocusIndex();
            }

            // Any leftover operation is cancelled and replaced, so at most one lazy parse is
            // tracked per activity.
            synchronized (_folioParseOperationLock) {
                // If there is an an existing parse operation then cancel it
                if (_folioParseOperation != null) {
                    _folioParseOperation.cancel();
                    _folioParseOperation = null;
                }
                // Create the operation and kick it off
                _folioParseOperation = _operationFactory.createFolioParse(startingFolio, focusIndex);
                // addOnce detaches the handler after its first dispatch, so completion is handled
                // once per operation.
                _folioParseOperation.getWorkDoneSignal().addOnce(_folioParseHandler);

                DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Kicking off lazy parse of %s...", folioId);
                try {
                    // The parse runs on the injected background executor; start throws
                    // DoubleStartException when an operation is started twice, which is logged
                    // rather than rethrown.
                    _folioParseOperation.start(_executor);
                } catch (Operation.DoubleStartException e) {
                    // This really shouldn't happen since we just set a new operation above
                    DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                }
            }
        }
    }



    @Override
    protected void onResume() {
        super.onResume();
                
        // Hide the hud
        _hudController.hideHud();

        // Covers coming back to the foreground after the device turned while the folio stayed laid
        // out for the old orientation; shouldRecreate holds the exact conditions.
        if (shouldRecreate()) {
            recreateActivity();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean eventConsumed = false;
        // The hardware menu key opens or closes the table of contents instead of the options menu;
        // every other key gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            toggleToc();
            eventConsumed = true;
        }
        else {
            eventConsumed = super.onKeyDown(keyCode, event);
        }
        
        return eventConsumed;
    }
    
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that reach the activity go to the folio gesture detector, and its return value
        // decides whether they count as consumed.
        return _gestureDetector.onTouchEvent(event);
    }
    
    
    //*****************************************
    // Helper methods
    //*****************************************
    
    /**
     * Parses the folio from the extras bundle
     * @param bundle a bundle that contains the arguments needed to create the folio
     */
    private Folio getFolioFromExtras(Bundle bundle) {
        // folioId is checked first, so an ID wins over folio_dir when both are present;
        // containingFolio is only set on the ID path, and the manifest path returns from inside
        // the try on success, so every failure ends in the final return of null.
        Folio containingFolio = null;
        if (bundle == null) {
            DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Bundle extras are null. Arguments are required to start the folio activity");
        } else {
            String folioId = bundle.getString("folioId");
            if (folioId != null) {
                // loads the folio from the applications library model
                containingFolio = _libraryModel.getFolios().get(folioId);
            } else {
                // Grab the folio root
                Object folioRootArg = bundle.get("folio_dir");
                if (folioRootArg != null) {

                    // Grab the scheme to use as the base. If not found, file will be used
                    Object schemeArg = bundle.get("folio_scheme");
                    // folio_scheme and folio_manifest are optional; values that are not Strings
                    // are ignored and these defaults kept.
                    String scheme = "file";
                    if (schemeArg instanceof String)
                        scheme = (String) schemeArg;

                    // Grab the name of the manifest file we are looking for at the folio root
                    Object manifestArg = bundle.get("folio_manifest");
                    String manifest = "Folio.xml";
                    if (manifestArg instanceof String)
                        manifest = (String) manifestArg;
                    
                    // If a Uri is given in the folio_dir, use it directly. Otherwise use the scheme
                    // to build the folio root uri.
                    Uri manifestUri = null;
                    Uri folioRoot = null;
                    if (folioRootArg instanceof Uri) folioRoot = (Uri) folioRootArg;
                    else {
                        folioRoot = Uri.parse(scheme + "://" + folioRootArg.toString());
                    }
                    
                    // Build the manifest path based on the folio root and manifest
                    manifestUri = Uri.withAppendedPath(folioRoot, manifest);

                    // Grab the content resolver and kick off opening the input stream
                    ContentResolver contentResolver = getApplicationContext().getContentResolver();
                    InputStream inputStream = null;
                    Folio folio = null;
                    try {
                        // openInputStream throws FileNotFoundException when the URI cannot be
                        // opened; the reader also receives the folio root along with the stream.
                        inputStream = contentResolver.openInputStream(manifestUri);
                        folio = _folioXmlReader.readTopLevelFolioXml(inputStream, folioRoot);
                        try {
                            // HACK to set the VolumeID on this folio.
                            // Get the Modification Key  
                            Field f = ContentImpl.class.getDeclaredField("modificationKey");
                            // The setters below take the folio's own ModificationKey, which is
                            // read here from ContentImpl's private modificationKey field by
                            // reflection.
                            f.setAccessible(true);
                            //get key
                            ModificationKey key = (ModificationKey) f.get(folio);
                            //set properties
                            folio.setInstalled(key, true);
                            // Viewable must be set because onCreate rejects folios that are not;
                            // the volume ID "internal" is what the storage handler later looks up,
                            // and a missing or read-only location for it finishes the activity.
                            folio.setViewable(key, true);
                            folio.setVolumeId(key, "internal");
                            folio.setManifest(key, manifest);
                            // Set all the parts as being installed
                            for (String partKey : folio.getPartsMap().keySet()) {
                                // Every part in the parts map is marked installed as well.
                                folio.getPartsMap().get(partKey).setInstalled(key, true);
                            }
                            return folio;
                        } catch (Exception e) {
                            // Any reflection or setter failure is logged, and the method falls
                            // through to return null.
                            DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                        } 
                    } catch (FolioReaderException e) {
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                    } catch (FileNotFoundException e) {
                        DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                    } finally {
                        // The stream is closed on every path, including the successful return from
                        // inside the try.
                        try {
                            if (inputStream != null) inputStream.close();
                        } catch (IOException e) {
                            DpsLog.e(DpsLogCategory.FOLIO_VIEW, e);
                        }
                    }
                } else {
                    DpsLog.e(DpsLogCategory.FOLIO_CONTROLLER, "Folio root directory was null");
                }
            }
        }

        // An invalid state occurred so return null
        return containingFolio;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     * Re-applies the fullscreen flag when focus returns while the hud is hidden.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && !_hudController.hudIsVisible()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Persist the current folio in the background
        final Folio folio = _viewModel.getCurrentFolio();
        if (folio != null) {
            // Persisting runs on the background executor so onPause does not wait for the
            // database; a SQLException is only logged.
            _executor.execute(new Runnable() {
                @Override
                public void run() {
                    DpsLog.d(DpsLogCategory.FOLIO_VIEWMODEL, "Persisting folio model for folio view: id = %s", folio.getId());
                    try {
                        folio.persist();
                    } catch (SQLException e) {
                        DpsLog.e(DpsLogCategory.DATABASE, e);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Only do the clean up when the activity is finishing or changing configurations
        if (isFinishing() || isChangingConfigurations()) {
            // Cancelling under the lock keeps this from racing the completion handler, which
            // clears the same field.
            synchronized (_folioParseOperationLock) {
                if (_folioParseOperation != null) {
                    _folioParseOperation.cancel();
                    _folioParseOperation = null;
                }
            }
            if (_folioViewController != null) {
                _folioViewController.onDestroy();
                _folioViewController = null;
            }
            // Renderer and bitmap resources are released and the shared view model's folio and
            // orientation cleared, so none of this folio's state remains there afterwards.
            _rendererFactory.releaseResources();
            _bitmapFactory.releaseResources(false);
            _viewModel.setCurrentFolio(null);
            _viewModel.setCurrentOrientation(null);

            // The navigation handlers were added only when no rotation was pending, so they are
            // removed only in that case.
            if (!_activityNeedsRotation) {
                _navigationController.getNewPositionSavedSignal().remove(_backStackSavedHandler);
                _navigationController.getNavigatedBackSignal().remove(_navigatedBackHandler);
            }
            _storageUtils.getStorageChangedSignal().remove(_storageChangedHandler);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when the full setup in onCreate ran; otherwise it stays empty
        // and _backButton stays null.
        if (_folioViewController != null) {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.folio_activity, menu);

            menu.removeItem(R.id.info);

            _backButton = menu.findItem(R.id.back);
            // The back button starts visible only if the navigation controller already has an
            // earlier reading position.
            _backButton.setVisible(_navigationController.canGoToPreviousReadingPosition());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items handled here return true; unknown items go to the superclass, whose answer is
        // returned.
        boolean handled = true;
        switch(item.getItemId()) {
        case android.R.id.home:
            _navigationController.gotoLibrary();
            break;
        case R.id.toc:
            toggleToc();
            break;
        case R.id.back:
            _navigationController.goToLastSavedPosition();
            break;  
        case R.id.info:
            showAboutDialog();
            break;
        default:
            handled = super.onOptionsItemSelected(item);
            break;
        }
        return handled;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onNewIntent()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
        Bundle extras = intent.getExtras();
        Folio newFolio = getFolioFromExtras(extras);
        // Recreates for a different folio object or when the extras ask for a reset; setIntent
        // comes first because the new instance's onCreate reads its folio from getIntent, and a
        // same-folio intent without the reset flag is ignored.
        boolean isResetActivity = extras != null && extras.getBoolean("isResetActivity");
        if ((newFolio != null && newFolio != _viewModel.getCurrentFolio()) || isResetActivity) {
            setIntent(intent);
                recreate();
        }
    }
    
    /**
     * Posts a parse error. This will close the activity
     */
    private void postParseError(Throwable parseError) {
        // Completion may be reported off the UI thread, so logging, the toast and finish all run
        // through runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DpsLog.e(DpsLogCategory.FOLIO_VIEW, parseError);
                DpsLog.toast(DpsLogCategory.FOLIO_VIEW, getString(R.string.folio_parse_error));
                finish();
            }
        });
    }

    
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DpsLog.d(DpsLogCategory.ACTIVITY, "%s@%s - onConfigurationChanged()", getClass().getSimpleName(), Integer.toHexString(hashCode()));
        super.onConfigurationChanged(newConfig);
        // Android calls this for changes the activity declares it handles itself; recreating then
        // runs onCreate again for the new orientation when shouldRecreate agrees.
        if (shouldRecreate()) {
            recreateActivity();
        }
    }
    
    
    
    //*****************************************
    // Private methods
    //*****************************************
    
    
    /**
     * Opens or closes the Table of Contents.
     */
    private void toggleToc() {
        // The drawer is left alone when onCreate stopped before the content view was set; the HUD
        // is hidden in every case.
        if (_contentView != null) {
            if (_contentView.isDrawerOpen(Gravity.LEFT)) {
                _contentView.closeDrawer(Gravity.LEFT);
            } else {
                _contentView.openDrawer(Gravity.LEFT);
            }
        }

        // Hide the hud
        _hudController.hideHud();
    }

    /**
     * Displays an AlertDialog with the current folio and article IDs.
     */
    private void showAboutDialog() {
        String message = "";
        Folio activeFolio = _viewModel.getCurrentFolio();
        if (activeFolio != null) {
            // The article listed is the one at the scroll position's focus index.
            message += "Folio ID: " + activeFolio.getLocalStorageId() + "\n";
            message += "Article ID: " + activeFolio.getArticles().get(activeFolio.getScrollPosition().getFocusIndex()).getLocalStorageId();
            
            // The dialog is built on the application's current activity rather than on this one;
            // when there is none, only an error is logged.
            Activity a = MainApplication.getCurrentActivity();
            if (a != null) {
                new AlertDialog.Builder(a)
                    .setMessage(message)
                    .setPositiveButton(R.string.ok, null)
                    .show();
            } else {
                DpsLog.e(DpsLogCategory.ACTIVITY, "Cannot show about dialog because the currentActivity is null");
            }
        }
    }

    /**
     * Determines if the device's current orientation is the same as the displayed folio's orientation.
     */
    private boolean isDisplayedFolioOrientationMatchDeviceOrientation() {
        Orientation folioOrientation = _viewModel.getCurrentOrientation();
        // Compares against the orientation stored in onCreate, which onDestroy clears to null.
        return (_deviceUtils.getCurrentOrientation() == folioOrientation);
    }
    
    /**
     * Determines if the activity should be re-created.
     */
    private boolean shouldRecreate() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // All three must hold: the keyguard is not restricting input, the screen is on, and the
        // device orientation differs from the displayed folio's, e.g. a folio laid out in PORTRAIT
        // while the device now reports LANDSCAPE.
        return (!isActivityPaused() && pm.isScreenOn() && !isDisplayedFolioOrientationMatchDeviceOrientation());
    }
    
    /**
     * Initiates re-creation of the activity.
     */
    private void recreateActivity() {
        // recreate is posted through ThreadUtils rather than called directly from the lifecycle or
        // configuration callback that asked for it.
        _threadUtils.postOnUiThread(new Runnable() {

			@Override
			public void run() {
				recreate();
			}
        	
        }, 1L, false);
    }
    
    /**
     * Checks to see if the activity is paused
     */
    private boolean isActivityPaused() {
        // Reports the keyguard's restricted-input mode, true while the lock screen is showing,
        // rather than the activity's lifecycle state.
        Context context = MainApplication.getAppContext();
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km.inKeyguardRestrictedInputMode();
    }
}

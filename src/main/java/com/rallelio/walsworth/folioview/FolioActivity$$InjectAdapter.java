/*
 * Supplies FolioActivity instances and fills their nineteen @Inject fields for a Dagger 1 object
 * graph. The Linker first calls attach, which looks up one Binding per field type by its fully
 * qualified class-name key, plus a members binding for DpsActivity. getDependencies then reports
 * all twenty bindings so the graph can validate and link them. Afterwards get or injectMembers
 * reads each binding's value into the matching package-private field of FolioActivity and finally
 * lets the DpsActivity binding inject the inherited fields. Calling get or injectMembers before
 * attach would dereference bindings that are still null.
 */
package com.rallelio.walsworth.folioview;

import com.rallelio.walsworth.content.ContentFactory;
import com.rallelio.walsworth.content.MediaPlaybackManager;
import com.rallelio.walsworth.content.RendererFactory;
import com.rallelio.walsworth.foliomodel.parser.FolioXmlReader;
import com.rallelio.walsworth.folioview.controller.NavigationController;
import com.rallelio.walsworth.folioview.controller.ViewControllerFactory;
import com.rallelio.walsworth.folioview.gesture.FolioViewGestureDetector;
import com.rallelio.walsworth.folioview.gesture.FolioViewGestureListener;
import com.rallelio.walsworth.folioview.model.FolioViewModel;
import com.rallelio.walsworth.image.BitmapFactory;
import com.rallelio.walsworth.image.BitmapPool;
import com.rallelio.walsworth.library.model.LibraryModel;
import com.rallelio.walsworth.library.operation.OperationFactory;
import com.rallelio.walsworth.pdf.PdfManager;
import com.rallelio.walsworth.persistence.PersistenceManager;
import com.rallelio.walsworth.utils.DeviceUtils;
import com.rallelio.walsworth.utils.DpsActivity;
import com.rallelio.walsworth.utils.StorageUtils;
import com.rallelio.walsworth.utils.concurrent.BackgroundExecutor;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * This class is a dagger generated class used for injection into the FolioActivity.
 */
public final class FolioActivity$$InjectAdapter extends Binding<FolioActivity> implements MembersInjector<FolioActivity>, Provider<FolioActivity> {
    private Binding<DeviceUtils> _deviceUtils;
    private Binding<NavigationController> _navigationController;
    private Binding<ContentFactory> _contentFactory;
    private Binding<FolioXmlReader> _folioXmlReader;
    private Binding<ViewControllerFactory> _controllerFactory;
    private Binding<LibraryModel> _libraryModel;
    private Binding<OperationFactory> _operationFactory;
    private Binding<BackgroundExecutor> _executor;
    private Binding<FolioViewModel> _viewModel;
    private Binding<RendererFactory> _rendererFactory;
    private Binding<BitmapFactory> _bitmapFactory;
    private Binding<BitmapPool> _bitmapPool;
    private Binding<PdfManager> _pdfManager;
    private Binding<MediaPlaybackManager> _mediaPlaybackManager;
    private Binding<PersistenceManager> _persistenceManager;
    private Binding<ThreadUtils> _threadUtils;
    private Binding<StorageUtils> _storageUtils;
    private Binding<FolioViewGestureDetector> _gestureDetector;
    private Binding<FolioViewGestureListener> _gestureListener;
    /**
     * Members-only binding of the superclass, used to inject the fields DpsActivity declares
     * rather than to construct anything.
     */
    private Binding<DpsActivity> supertype;

    public FolioActivity$$InjectAdapter() {
        // The first key is the provide key used when a FolioActivity itself is requested; the
        // second, with the members/ prefix, is the key for injecting an existing instance; false
        // marks the binding as not a singleton, so each get builds a new object.
        super("com.rallelio.walsworth.folioview.FolioActivity", "members/com.rallelio.walsworth.folioview.FolioActivity", false, FolioActivity.class);
    }

    /**
     * Requests the bindings for the injected fields and the supertype.
     * 
     * @see dagger.internal.Binding#attach
     */
    @SuppressWarnings({ "synthetic-access" })
    @Override
    public void attach(Linker linker) {
        // Keys are plain class names, so each lookup matches an unqualified binding for that type;
        // FolioActivity is passed as the requiring class so linker errors can name it.
        _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.rallelio.walsworth.utils.DeviceUtils", FolioActivity.class);
        _navigationController = (Binding<NavigationController>) linker.requestBinding("com.rallelio.walsworth.folioview.controller.NavigationController", FolioActivity.class);
        _contentFactory = (Binding<ContentFactory>)linker.requestBinding("com.rallelio.walsworth.content.ContentFactory", FolioActivity.class);
        _folioXmlReader = (Binding<FolioXmlReader>) linker.requestBinding("com.rallelio.walsworth.foliomodel.parser.FolioXmlReader", FolioActivity.class);
        _controllerFactory = (Binding<ViewControllerFactory>) linker.requestBinding("com.rallelio.walsworth.folioview.controller.ViewControllerFactory", FolioActivity.class);
        _libraryModel = (Binding<LibraryModel>) linker.requestBinding("com.rallelio.walsworth.library.model.LibraryModel", FolioActivity.class);
        _operationFactory = (Binding<OperationFactory>) linker.requestBinding("com.rallelio.walsworth.library.operation.OperationFactory", FolioActivity.class);
        _executor = (Binding<BackgroundExecutor>) linker.requestBinding("com.rallelio.walsworth.utils.concurrent.BackgroundExecutor", FolioActivity.class);
        _viewModel = (Binding<FolioViewModel>) linker.requestBinding("com.rallelio.walsworth.folioview.model.FolioViewModel", FolioActivity.class);
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding("com.rallelio.walsworth.content.RendererFactory", FolioActivity.class);
        _bitmapFactory = (Binding<BitmapFactory>) linker.requestBinding("com.rallelio.walsworth.image.BitmapFactory", FolioActivity.class);
        _bitmapPool = (Binding<BitmapPool>) linker.requestBinding("com.rallelio.walsworth.image.BitmapPool", FolioActivity.class);
        _pdfManager = (Binding<PdfManager>) linker.requestBinding("com.rallelio.walsworth.pdf.PdfManager", FolioActivity.class);
        _mediaPlaybackManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.rallelio.walsworth.content.MediaPlaybackManager", FolioActivity.class);
        _persistenceManager = (Binding<PersistenceManager>) linker.requestBinding("com.rallelio.walsworth.persistence.PersistenceManager", FolioActivity.class);
        _threadUtils = (Binding<ThreadUtils>) linker.requestBinding("com.rallelio.walsworth.utils.concurrent.ThreadUtils", FolioActivity.class);
        _storageUtils = (Binding<StorageUtils>) linker.requestBinding("com.rallelio.walsworth.utils.StorageUtils", FolioActivity.class);
        _gestureDetector = (Binding<FolioViewGestureDetector>) linker.requestBinding("com.rallelio.walsworth.folioview.gesture.FolioViewGestureDetector", FolioActivity.class);
        _gestureListener = (Binding<FolioViewGestureListener>) linker.requestBinding("com.rallelio.walsworth.folioview.gesture.FolioViewGestureListener", FolioActivity.class);
        // The members/ prefix asks for the superclass's field injector instead of a provider of
        // DpsActivity instances.
        supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.rallelio.walsworth.utils.DpsActivity", FolioActivity.class, false, true);
    }

    /**
     * Used to retrieve dependencies.
     * 
     * @see dagger.internal.Binding#getDependencies
     */
    @SuppressWarnings({ "synthetic-access" })
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every binding goes into the members set because each one is used only by injectMembers;
        // getBindings stays empty since get builds the object with the no-argument constructor and
        // needs nothing else.
        injectMembersBindings.add(_deviceUtils);
        injectMembersBindings.add(_navigationController);
        injectMembersBindings.add(_contentFactory);
        injectMembersBindings.add(_folioXmlReader);
        injectMembersBindings.add(_controllerFactory);
        injectMembersBindings.add(_libraryModel);
        injectMembersBindings.add(_operationFactory);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_viewModel);
        injectMembersBindings.add(_rendererFactory);
        injectMembersBindings.add(_bitmapFactory);
        injectMembersBindings.add(_bitmapPool);
        injectMembersBindings.add(_pdfManager);
        injectMembersBindings.add(_mediaPlaybackManager);
        injectMembersBindings.add(_persistenceManager);
        injectMembersBindings.add(_threadUtils);
        injectMembersBindings.add(_storageUtils);
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_gestureListener);
        injectMembersBindings.add(supertype);
    }

    /**
     * Gets the new instance of FolioActivity.
     * 
     * @see javax.inject.Provider#get
     */
    @Override
    public FolioActivity get() {
        // FolioActivity's constructor itself calls inject on the application graph; injectMembers
        // then assigns the fields from these bindings.
        FolioActivity result = new FolioActivity();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the members of the FolioActivity.
     * 
     * @see dagger.internal.Binding#injectMembers
     */
    @SuppressWarnings({ "synthetic-access" })
    @Override
    public void injectMembers(FolioActivity object) {
        // Each get() returns whatever the bound provider yields for that type; the assignments
        // follow the same order as the lookups in attach.
        object._deviceUtils = _deviceUtils.get();
        object._navigationController = _navigationController.get();
        object._contentFactory = _contentFactory.get();
        object._folioXmlReader = _folioXmlReader.get();
        object._controllerFactory = _controllerFactory.get();
        object._libraryModel = _libraryModel.get();
        object._operationFactory = _operationFactory.get();
        object._executor = _executor.get();
        object._viewModel = _viewModel.get();
        object._rendererFactory = _rendererFactory.get();
        object._bitmapFactory = _bitmapFactory.get();
        object._bitmapPool = _bitmapPool.get();
        object._pdfManager = _pdfManager.get();
        object._mediaPlaybackManager = _mediaPlaybackManager.get();
        object._persistenceManager = _persistenceManager.get();
        object._threadUtils = _threadUtils.get();
        object._storageUtils = _storageUtils.get();
        object._gestureDetector = _gestureDetector.get();
        object._gestureListener = _gestureListener.get();
        // Superclass fields are injected last, after all of FolioActivity's own fields are set.
        supertype.injectMembers(object);
    }
}

/*
 * ListView that lays out the library's covers in rows through CoverAdapter. It picks the column
 * count from its measured width in density-independent units and from the device orientation.
 * Construction injects services from the application graph, reads the spacing attributes, and adds
 * header views before any adapter is set: an optional entitlement banner and then a spacing row. A
 * handler on the LibraryModel changed signal shows or hides the banner when the sign-in state
 * changes. The handler is added on construction and on attach, and removed on detach.
 */
package com.rallelio.walsworth.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.R;
import com.rallelio.walsworth.configuration.SettingsService;
import com.rallelio.walsworth.library.model.LibraryModel;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.model.PropertyChange;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.utils.AssetUtils;
import com.rallelio.walsworth.utils.DeviceUtils;

import java.util.List;

import javax.inject.Inject;

public class CoverGridView extends ListView {
	private AttributeSet _attrs;
	private float _dpiMultiplier;
	private CoverAdapter _adapter;
	private int _verticalSpacing = 0;
	private int _horizontalSpacing = 0;
	private boolean _bannerAvailable = false;
	private EntitlementBannerView _entitlementBanner;
	/**
	 * A null value here is treated like false by canShowEntitlementBanner, which keeps the banner
	 * visible after sign-in.
	 */
	private Boolean _bannerAutoHide;
	private Context _context;

	@Inject
	DeviceUtils _deviceUtils;
	@Inject
	SettingsService _settingsService;
	@Inject
	LibraryModel _libraryModel;
	@Inject
	AssetUtils _assetUtils;

	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler =
			new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
				@Override
				public void onDispatch(List<PropertyChange<LibraryModel>> data) {
					for (PropertyChange<LibraryModel> change : data) {
						if (change.getPropertyName().equals("isSignedIn")) {
							// Acts only when the wanted visibility and the current visibility
							// differ, and then toggles it. The toggle is posted so that it runs on
							// the view's UI thread.
							if (canShowEntitlementBanner() != isShowingEntitlementBanner()) {
								post(new Runnable() {
									@Override
									public void run() {
										if (isShowingEntitlementBanner()) {
											_entitlementBanner.setVisibility(GONE);
										} else {
											_entitlementBanner.setVisibility(VISIBLE);
										}
									}
								});
							}
						}
					}
				}
			};

	public CoverGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

		_context = context;
		_attrs = attrs;
		processAttributes();
		// Dividing by 160 converts pixels to dp; at 320 xdpi a measured width of 1080 pixels gives
		// 1080 / 2 = 540 dp.
		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160f;
		_libraryModel.getChangedSignal().add(_changeHandler);
	}

	public CoverGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);

		_context = context;
		_attrs = attrs;
		processAttributes();
		_dpiMultiplier = getResources().getDisplayMetrics().xdpi / 160f;
		_libraryModel.getChangedSignal().add(_changeHandler);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		_libraryModel.getChangedSignal().add(_changeHandler);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The library model outlives this view; a kept handler would keep the view and its activity.
		_libraryModel.getChangedSignal().remove(_changeHandler);
		super.onDetachedFromWindow();
	}

	private void processAttributes() {
		_bannerAutoHide = _settingsService.getBoolean("AutoHideEntitlementBanner");
		_bannerAvailable = _assetUtils.evaluateBannerAvailability();
		TypedArray a = _context.obtainStyledAttributes(_attrs, R.styleable.CoverGridView);

		// horizontal and vertical spacing attributes
		_horizontalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_coverHorizontalSpacing, 0);
		_verticalSpacing = a.getDimensionPixelOffset(R.styleable.CoverGridView_coverVerticalSpacing, 0);

		// Headers are added during construction, before any adapter is set, and the banner is
		// added before the spacing row, so it sits above it.
		addHeaders();

		// The TypedArray is recycled only after the spacing has been read. addHeaders uses the
		// stored _verticalSpacing field, not the array.
		a.recycle();
	}



	@Override
	public void setAdapter(ListAdapter adapter) {
		// An adapter of any other type is ignored completely, so super.setAdapter is never called
		// with it.
		if (adapter instanceof CoverAdapter) {
			// Set the spacing before the adapter is attached.
			((CoverAdapter) adapter).setSpacing(_horizontalSpacing, _verticalSpacing);
			super.setAdapter(adapter);
			_adapter = (CoverAdapter) adapter;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// detect the number of columns to use for display based on the width
		float widthDP = this.getMeasuredWidth() / _dpiMultiplier;

		if (_adapter != null) {
			// Portrait thresholds: below 300 dp gives one column, below 512 two, below 1024 three,
			// and anything wider four; for example, 540 dp gives 3.
			if (_deviceUtils.getCurrentOrientation() == Orientation.PORTRAIT){
				if (widthDP < 300) {
					_adapter.setNumColumns(1);
				} else if (widthDP < 512) {
					_adapter.setNumColumns(2);
				} else if (widthDP < 1024) {
					_adapter.setNumColumns(3);
				} else {
					_adapter.setNumColumns(4);
				}
			}else if (widthDP < 400) {
				_adapter.setNumColumns(2);
			}else if (widthDP < 500) {
				_adapter.setNumColumns(3);
			}else if (widthDP < 700) {
				_adapter.setNumColumns(4);

			}else if (widthDP < 1024) {
				_adapter.setNumColumns(5);
			}else{
				_adapter.setNumColumns(6);

			}



		}

	}

	private void addHeaders() {
		addEntitlementBanner();

		View spacingHeader = new View(getContext());
		// A blank full-width header whose height equals the vertical spacing, placed above the
		// first row of covers.
		spacingHeader.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, _verticalSpacing));

		addHeaderView(spacingHeader);
	}

	private void addEntitlementBanner() {
		if (entitlementBannerConfigured()) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.entitlement_header_with_spacing, null);

			_entitlementBanner = view.findViewById(R.id.auth_view);
			// The banner starts hidden and is shown only when canShowEntitlementBanner allows it,
			// so it exists whenever it is configured but may be invisible.
			_entitlementBanner.setVisibility(View.GONE);
			addHeaderView(view);

			if (canShowEntitlementBanner()) {
				_entitlementBanner.setVisibility(View.VISIBLE);
			}
		}
	}

	private boolean canShowEntitlementBanner() {
		// The banner shows when it is configured and either the user is signed out or auto-hide is
		// off or unset. For example, signed in with AutoHideEntitlementBanner set to true gives
		// false.
		return entitlementBannerConfigured() &&
				(!_libraryModel.isSignedIn() ||
						_bannerAutoHide == null ||
						!_bannerAutoHide);

	}

	private boolean entitlementBannerConfigured() {
		return _bannerAvailable && !_settingsService.isAdobeContentViewer();
	}

	private boolean isShowingEntitlementBanner() {
		// entitlementBannerConfigured is checked first so that _entitlementBanner, which is
		// created only when the banner is configured, is not read otherwise.
		return entitlementBannerConfigured() && _entitlementBanner.getVisibility() != View.GONE;
	}
}

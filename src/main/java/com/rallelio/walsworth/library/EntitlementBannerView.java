/*
 * Keeps the auth button in step with the library model. The label is set after inflation, again on
 * attach, and whenever the model dispatches an "isSignedIn" change while the view is attached. A
 * tap either starts a sign-out operation or opens the sign-in dialog, whose credentials are
 * checked on the background executor.
 */
package com.rallelio.walsworth.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.R;
import com.rallelio.walsworth.auth.AuthenticationProvider;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.library.model.LibraryModel;
import com.rallelio.walsworth.library.operation.Operation;
import com.rallelio.walsworth.library.operation.OperationFactory;
import com.rallelio.walsworth.model.PropertyChange;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.utils.AssetUtils;
import com.rallelio.walsworth.utils.concurrent.BackgroundExecutor;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.inject.Inject;

/**
 * The banner above the covers: the banner asset and one button, "Sign In" (email and password
 * dialog) while signed out, "Sign Out" while signed in. Children come from the layout
 * entitlement_header_with_spacing.
 */
public class EntitlementBannerView extends LinearLayout {
	@Inject
	LibraryModel _libraryModel;
	@Inject
	AuthenticationProvider _authenticationProvider;
	@Inject
	OperationFactory _operationFactory;
	@Inject
	BackgroundExecutor _executor;

	private Button _button;

	private final Signal.Handler<List<PropertyChange<LibraryModel>>> _changeHandler =
			new Signal.Handler<List<PropertyChange<LibraryModel>>>() {
				@Override
				public void onDispatch(List<PropertyChange<LibraryModel>> data) {
					for (PropertyChange<LibraryModel> change : data) {
						// Other property changes, such as "folios", are ignored here.
						if (change.getPropertyName().equals("isSignedIn")) {
							// post defers updateButton to the view's UI thread, so the button text
							// is set there whichever thread dispatched the change.
							post(new Runnable() {
								@Override
								public void run() {
									updateButton();
								}
							});
						}
					}
				}
			};

	/**
	 * Injection happens in the constructor so the fields are set before onFinishInflate uses them;
	 * the application context must be a MainApplication or the cast fails.
	 */
	public EntitlementBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		((MainApplication)context.getApplicationContext()).getApplicationGraph().inject(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ImageView banner = (ImageView)findViewById(R.id.banner_image);
		// try-with-resources closes the asset stream; a missing or unreadable asset is logged and
		// leaves the image view as the layout set it.
		try (InputStream in = getContext().getAssets().open(AssetUtils.BANNER_ASSET)) {
			banner.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (IOException e) {
			DpsLog.e(DpsLogCategory.LIBRARY, e);
		}

		_button = (Button)findViewById(R.id.auth_button);
		_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (_libraryModel.isSignedIn()) {
					signOut();
				} else {
					showSignInDialog();
				}
			}
		});
		// Sets the first label. onAttachedToWindow also calls updateButton and relies on _button
		// having been assigned above before that.
		updateButton();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		_libraryModel.getChangedSignal().add(_changeHandler);
		// Catches any sign-in change made while the view was detached and no handler was
		// registered.
		updateButton();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistering stops the singleton model from holding and updating a detached view.
		_libraryModel.getChangedSignal().remove(_changeHandler);
		super.onDetachedFromWindow();
	}

	private void updateButton() {
		// Reads the model each time rather than trusting the dispatched change list.
		_button.setText(_libraryModel.isSignedIn() ? R.string.library_sign_out : R.string.library_sign_in);
	}

	private void showSignInDialog() {
		Context context = getContext();
		final EditText email = new EditText(context);
		email.setHint(R.string.library_email_hint);
		email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final EditText password = new EditText(context);
		password.setHint(R.string.library_password_hint);
		password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		LinearLayout fields = new LinearLayout(context);
		fields.setOrientation(VERTICAL);
		fields.addView(email);
		fields.addView(password);

		new AlertDialog.Builder(context)
				.setTitle(R.string.library_sign_in_title)
				.setView(fields)
				.setPositiveButton(R.string.library_sign_in, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads the fields when the button is pressed; empty strings are passed on
						// unchecked.
						signIn(email.getText().toString(), password.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/** Signs in on the background executor; a refusal or a failure is toasted. */
	private void signIn(final String email, final String password) {
		_executor.execute(new Runnable() {
			@Override
			public void run() {
				// 0 means success; a false login result or any exception picks the message id to
				// toast.
				int message = 0;
				try {
					if (!_authenticationProvider.login(email, password)) {
						message = R.string.library_error_invalid_credentials;
					}
				} catch (Exception e) {
					DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "sign in failed");
					message = R.string.library_error_sign_in_failed;
				}
				if (message != 0) {
					// Success shows nothing here; the button relabels only if the model then
					// reports an "isSignedIn" change.
					DpsLog.toast(DpsLogCategory.AUTHENTICATION, getResources().getString(message));
				}
			}
		});
	}

	private void signOut() {
		try {
			// The operation runs on the same background executor as sign-in; a
			// DoubleStartException is only logged.
			_operationFactory.createSignOut().start(_executor);
		} catch (Operation.DoubleStartException e) {
			DpsLog.e(DpsLogCategory.AUTHENTICATION, e);
		}
	}
}

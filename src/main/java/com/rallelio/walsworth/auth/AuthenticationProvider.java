package com.rallelio.walsworth.auth;

import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.entitlement.DirectEntitlementResponse;
import com.rallelio.walsworth.entitlement.DirectEntitlementService;
import com.rallelio.walsworth.library.model.LibraryModel;
import com.rallelio.walsworth.utils.HttpUtils;
import com.rallelio.walsworth.utils.ModificationKey;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Holds the entitlement server's token for the signed-in user (in memory only) and keeps the
 * library's signed-in state in step with it.
 */
@Singleton
public class AuthenticationProvider
{
    private final DirectEntitlementService _directEntitlementService;
    private final LibraryModel _libraryModel;
    private final ModificationKey _key;
    private volatile String _token;

    @Inject
    public AuthenticationProvider(DirectEntitlementService directEntitlementService, LibraryModel libraryModel, ModificationKey key)
    {
        _directEntitlementService = directEntitlementService;
        _libraryModel = libraryModel;
        _key = key;
    }

    /**
     * Returns true, with the library signed in and persisted, when the server answers with a token,
     * a 2xx code and no error code; false when it refuses. Network and parse failures are thrown.
     */
    public boolean login(String email, String password) throws Exception
    {
        DirectEntitlementResponse response = _directEntitlementService.getToken(email, password);

        if (response.token == null || response.errorCode != null || !HttpUtils.isHttpSuccessful(response.httpResponseCode))
        {
            DpsLog.w(DpsLogCategory.AUTHENTICATION, "sign in refused: code [%d], error [%s]", response.httpResponseCode, response.errorCode);
            return false;
        }

        _token = response.token;
        _libraryModel.setSignedIn(_key, true);
        _libraryModel.persist();
        return true;
    }

    /** Forgets the token and signs the library out (persisted). */
    public void logout()
    {
        _token = null;
        _libraryModel.setSignedIn(_key, false);
        try
        {
            _libraryModel.persist();
        }
        catch (SQLException e)
        {
            DpsLog.e(DpsLogCategory.AUTHENTICATION, e, "could not persist the sign out");
        }
    }

    /** The signed-in user's token, or null. */
    public String getToken()
    {
        return _token;
    }
}

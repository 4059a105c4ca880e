/*
 * Tests the library screen against a local EntitlementServer on port 8089 that records sign-in
 * requests in requests and answers with the entitlements list. Folios enter the library by being
 * opened and paused in FolioActivity. The helpers wait on the main looper, set SettingsService
 * properties through reflection, drive the sign-in dialog and read the stored folios back as an
 * id=entitlementType string. The tests cover the cover grid, column counts, the entitlement
 * banner, signal cleanup, sign-in requests and what sign-out keeps.
 */
package com.rallelio.walsworth.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.*;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.rallelio.walsworth.R;
import com.rallelio.walsworth.TestFolios;
import com.rallelio.walsworth.configuration.SettingsService;
import com.rallelio.walsworth.folioview.FolioActivity;
import com.rallelio.walsworth.model.*;
import com.rallelio.walsworth.model.vo.FolioDescriptor;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.stubs.EntitlementServer;
import com.rallelio.walsworth.utils.ModificationKey;

import java.io.File;
import java.lang.reflect.Field;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LibraryScreenTest {
    /**
     * Each entry is the method, the sorted query map and the body run together, as the sign-in
     * assertions spell out.
     */
    private final List<String> requests = new ArrayList<>();
    /**
     * The rows the server reports for any token; tests fill it before signing in, with the product
     * id first, e.g. p.a.
     */
    private final List<String[]> entitlements = new ArrayList<>();
    private EntitlementServer server;
    private LibraryActivity library;
    private CoverGridView grid;
    private CoverAdapter adapter;
    private EntitlementBannerView banner;

    @Before
    public void start() throws Exception {
        server = new EntitlementServer("me@x.org", "p&lt;w") {
            @Override
            protected void signInReceived(String method, Map<String, String> query, String body) {
                // A TreeMap sorts the query by key, so the recorded string doesn't depend on the
                // order of the parameters.
                requests.add(method + new TreeMap<>(query) + body);
            }

            @Override
            protected List<String[]> entitlementsFor(String token) {
                return entitlements;
            }
        };
        // Listens on port 8089 for the whole test; stop in the @After method frees the port for
        // the next one.
        server.start(8089);
        library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        // Fixes the device id at d1, which sign-in sends as the uuid parameter.
        Settings.Secure.putString(library.getContentResolver(), Settings.Secure.ANDROID_ID, "d1");
        grid = library.findViewById(R.id.cover_grid);
        // The grid's adapter is wrapped for its header views, so the CoverAdapter is unwrapped to
        // reach its rows.
        adapter = (CoverAdapter) ((HeaderViewListAdapter) grid.getAdapter()).getWrappedAdapter();
        banner = library.findViewById(R.id.auth_view);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Opens a folio folder in the reader and leaves it, which adds it to the library. */
    private Folio open(String id, String attributes) throws Exception {
        // The productId is p. plus the id, so an entitlement can name the folio, e.g. p.a for id
        // a; the single empty body gives one blank article.
        File root = TestFolios.write(library.getCacheDir(), "id=\"" + id + "\" productId=\"p." + id + "\" " + attributes, "");
        // A cover.png beside the manifest, used by folios whose preview attribute names it.
        TestFolios.copyImage(new File(root, "cover.png"));
        // Setup then pause is enough for the reader to hand the folio to the library model, which
        // happens in the background, hence the wait.
        Robolectric.buildActivity(FolioActivity.class, new Intent().putExtra("folio_dir", root.getPath())).setup().pause();
        await(() -> grid._libraryModel.getFolios().containsKey(id));
        return grid._libraryModel.getFolios().get(id);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds of a 10 ms sleep and one run of the main looper's due tasks, about five
        // seconds, before failing.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private void set(String key, String value) throws Exception {
        // Changes the settings in place through their private Properties, so later reads see the
        // new value without any reload.
        Field settings = SettingsService.class.getDeclaredField("_settings");
        settings.setAccessible(true);
        ((Properties) settings.get(grid._settingsService)).setProperty(key, value);
    }

    private void signIn(String email, String password) {
        // The auth button opens a dialog whose first two children are the email and password
        // fields.
        library.findViewById(R.id.auth_button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText(email);
        ((EditText) fields.getChildAt(1)).setText(password);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Stored folios: "id=entitlementType,...". */
    private String stored() {
        // Reads the library's database directly, ordered by id and joined by commas, so tests
        // compare whole strings such as a=purchase,b=.
        try (SQLiteDatabase db = library.openOrCreateDatabase("library.db", 0, null)) {
            return DatabaseUtils.stringForQuery(db, "SELECT group_concat(id || '=' || entitlement_type) FROM (SELECT * FROM folios ORDER BY id)", null);
        }
    }

    @Test
    public void rowsShowTheLibrarysFolios() throws Exception {
        open("b", "title=\"Bees\" preview=\"cover.png\"");
        open("a", "title=\"Ants\"");
        open("c", "title=\"Cats\"");
        // Two columns for three folios give two rows, the last with one slot unused.
        adapter.setNumColumns(2);
        await(() -> adapter.getCount() == 2);
        CoverGroup row = (CoverGroup) adapter.getView(0, null, grid), last = (CoverGroup) adapter.getView(1, null, grid);
        // Each row carries a bottom padding of 16.
        assertEquals(16, row.getPaddingBottom());
        // Ants comes before Bees although it was opened after it, so rows don't follow the order
        // of opening.
        CoverView ants = row.getCoverView(0), bees = row.getCoverView(1);
        assertEquals("Ants", ((TextView) ants.getChildAt(1)).getText().toString());
        // With no preview the cover keeps the placeholder; Bees names cover.png and gets a bitmap
        // once that loads.
        assertEquals(R.drawable.library_cover_placeholder, shadowOf(((ImageView) ants.getChildAt(0)).getDrawable()).getCreatedFromResId());
        await(() -> ((ImageView) bees.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, last.getCoverView(0).getVisibility());
        // The unused slot is INVISIBLE rather than GONE, so it keeps its place in the row.
        assertEquals(View.INVISIBLE, last.getCoverView(1).getVisibility());
        ants.performClick();
        Intent started = shadowOf(library).getNextStartedActivity();
        assertEquals(FolioActivity.class.getName(), started.getComponent().getClassName());
        // A cover tap opens the reader by folioId.
        assertEquals("a", started.getStringExtra("folioId"));
    }

    @Test
    public void columnsFollowTheWidthInDp() {
        // Pairs of a width and its expected column count; the 0 entry switches to landscape, where
        // the same width gives more columns, e.g. 1024 gives 4 in portrait but 6 in landscape.
        int[] widthsAndColumns = {299, 1, 300, 2, 512, 3, 1024, 4, 0, 0, 399, 2, 400, 3, 500, 4, 700, 5, 1024, 6};
        for (int i = 0; i < widthsAndColumns.length; i += 2) {
            if (widthsAndColumns[i] == 0) {
                RuntimeEnvironment.setQualifiers("+land");
                continue;
            }
            // Only the width is measured exactly; a height spec of 0 means unspecified.
            grid.measure(View.MeasureSpec.EXACTLY | widthsAndColumns[i], 0);
            assertEquals(widthsAndColumns[i + 1], ((CoverGroup) adapter.getView(0, null, grid)).getNumColumns());
        }
    }

    @Test
    public void bannerHidesAfterSignInOnlyWithAutoHide() throws Exception {
        assertEquals(View.VISIBLE, banner.getVisibility());
        set("AutoHideEntitlementBanner", "true");
        // Only a library screen built after this setting auto-hides, so the earlier banner stays
        // visible below.
        View autoHiding = Robolectric.buildActivity(LibraryActivity.class).setup().get().findViewById(R.id.auth_view);
        // Logs in through the provider directly, without the dialog.
        banner._authenticationProvider.login("me@x.org", "p&lt;w");
        await(() -> autoHiding.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner._authenticationProvider.logout();
        await(() -> autoHiding.getVisibility() == View.VISIBLE);
        set("ContentViewer", "true");
        // In content viewer mode the library has no banner at all.
        assertNull(Robolectric.buildActivity(LibraryActivity.class).setup().get().findViewById(R.id.auth_view));
    }

    @Test
    public void aClosedLibraryScreenLeavesNoHandlersOnTheModels() throws Exception {
        // Compares both model signals' handler lists before and after a second screen is created
        // and destroyed; any handler it left behind would change the printed lists.
        Field handlers = Signal.class.getDeclaredField("_handlers");
        handlers.setAccessible(true);
        Signal<?>[] signals = {grid._libraryModel.getChangedSignal(), library._libraryViewModel.getChangedSignal()};
        String before = handlers.get(signals[0]) + "" + handlers.get(signals[1]);
        Robolectric.buildActivity(LibraryActivity.class).setup().destroy();
        assertEquals(before, handlers.get(signals[0]) + "" + handlers.get(signals[1]));
    }

    @Test
    public void signInThroughTheBannerPostsEscapedCredentials() throws Exception {
        signIn("me@x.org", "p&lt;w");
        await(() -> grid._libraryModel.isSignedIn());
        // The query holds the app id, its version and the device id, while the body carries the
        // credentials XML-escaped, so the '&' in the password is written as &amp;.
        assertEquals("POST{appId=com.rallelio.walsworth, appVersion=1.0, uuid=d1}<credentials><emailAddress>me@x.org"
                + "</emailAddress><password>p&amp;lt;w</password></credentials>", requests.get(0));
    }

    @Test
    public void signInRefusalEmptyFieldAndVersion1() throws Exception {
        // A refused sign-in shows the invalid-credentials toast.
        signIn("me@x.org", "wrong");
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(library.getString(R.string.library_error_invalid_credentials), ShadowToast.getTextOfLatestToast());
        // An empty email shows a toast without reaching the server, which is why requests still
        // holds one entry.
        signIn("", "p&lt;w");
        await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(1, requests.size());
        set("Endpoints/DirectEntitlementVersion", "1");
        // With endpoint version 1, sign-in is a GET with the credentials as query parameters,
        // unescaped.
        signIn("me@x.org", "p&lt;w");
        await(() -> grid._libraryModel.isSignedIn());
        assertEquals("GET{appId=com.rallelio.walsworth, appVersion=1.0, emailAddress=me@x.org, password=p&lt;w, uuid=d1}", requests.get(1));
    }

    @Test
    public void signOutKeepsOnlyTheEntitlementsStillReported() throws Exception {
        open("a", "");
        open("b", "");
        // Only p.a is still reported, so after sign-out a keeps purchase and b loses its type.
        entitlements.add(new String[] {"p.a", "purchase", "s1", "individual"});
        banner._authenticationProvider.login("me@x.org", "p&lt;w");
        // Clicking the auth button while signed in signs out.
        library.findViewById(R.id.auth_button).performClick();
        await(() -> "a=purchase,b=".equals(stored()));
        assertFalse(grid._libraryModel.isSignedIn());
    }

    @Test
    public void signOutOfflineOrAsContentViewer() throws Exception {
        Folio a = open("a", ""), b = open("b", "");
        // Borrows the folio's own modification key so the setters below take effect.
        Field field = ContentImpl.class.getDeclaredField("modificationKey");
        field.setAccessible(true);
        ModificationKey key = (ModificationKey) field.get(a);
        FolioDescriptor descriptor = new FolioDescriptor();
        descriptor.entitlementType = "integrator";
        // a is given integrator and b purchase, then b is marked not installed.
        a.updateWith(key, descriptor);
        descriptor.entitlementType = "purchase";
        b.updateWith(key, descriptor);
        b.setInstalled(key, false);
        banner._authenticationProvider.login("me@x.org", "p&lt;w");
        ConnectivityManager connectivity = library.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, sign-out leaves a without its integrator type while b, not
        // installed, keeps purchase.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        library.findViewById(R.id.auth_button).performClick();
        await(() -> "a=,b=purchase".equals(stored()));
        shadowOf(connectivity).setActiveNetworkInfo(online);
        banner._authenticationProvider.login("me@x.org", "p&lt;w");
        set("ContentViewer", "true");
        // As content viewer, sign-out keeps only a, with no type, and b leaves the library.
        library.findViewById(R.id.auth_button).performClick();
        await(() -> "a=".equals(stored()));
        assertFalse(grid._libraryModel.getFolios().containsKey("b"));
    }
}

/*
 * Drives FolioActivity under Robolectric with folios that TestFolios writes into a temporary
 * folder. The helpers build an activity from one intent extra and open a folio with id f1 and
 * title My Folio. They also pump the main looper until a condition holds, reach the drawer layout
 * and its contents list, read the private back button and fake horizontal swipes. The tests cover
 * startup and failed starts, orientation, the HUD and drawer, article navigation, parsing, saving
 * to the library and loss of storage.
 */
package com.rallelio.walsworth.folioview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.R;
import com.rallelio.walsworth.TestFolios;
import com.rallelio.walsworth.folioview.view.FolioDrawerLayout;
import com.rallelio.walsworth.library.CoverGroup;
import com.rallelio.walsworth.library.LibraryActivity;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.model.ScrollPosition;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FolioActivityTest {
    /**
     * One image overlay filling a 20 by 20 box in both orientations, drawn from the page.png that
     * TestFolios puts in each article folder.
     */
    private static final String IMAGE = "<image id=\"i\" portraitBounds=\"0,0,20,20\" landscapeBounds=\"0,0,20,20\" portrait=\"page.png\" landscape=\"page.png\"/>";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A Uri value is put as a parcelable extra and any other value as its string, so a File
     * becomes its path. A null extra gives an intent with no extra at all, which the missing-extra
     * start uses.
     */
    private ActivityController<FolioActivity> build(String extra, Object value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class);
        if (value instanceof Uri) {
            intent.putExtra(extra, (Uri) value);
        } else if (extra != null) {
            intent.putExtra(extra, value.toString());
        }
        return Robolectric.buildActivity(FolioActivity.class, intent);
    }

    /**
     * The attributes under test are appended after the fixed id and title, and each body becomes
     * one article.
     */
    private ActivityController<FolioActivity> open(String attributes, String... bodies) throws Exception {
        return build("folio_dir", TestFolios.write(tmp.getRoot(), "id=\"f1\" title=\"My Folio\" " + attributes, bodies)).setup();
    }

    /**
     * Waits up to 200 rounds. Each round sleeps 10 ms so background threads progress, then runs
     * 250 ms of main-looper time so work they posted to the UI thread executes. Fails if the
     * condition still doesn't hold.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue(done.getAsBoolean());
    }

    private static FolioDrawerLayout root(FolioActivity activity) {
        // The tests read child 0 of this drawer layout as the focused article and child 1 as the
        // contents ListView.
        return (FolioDrawerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static boolean backShown(FolioActivity activity) throws Exception {
        // Read through reflection because the activity keeps its back menu item private.
        Field field = FolioActivity.class.getDeclaredField("_backButton");
        field.setAccessible(true);
        return ((MenuItem) field.get(activity)).isVisible();
    }

    private static void swipe(FolioActivity activity, float... xs) {
        for (int i = 0; i < xs.length; i++) {
            long now = SystemClock.uptimeMillis();
            // The first x is the down, the last x the up and any in between are moves, all at y
            // 100; two equal xs make a tap, e.g. swipe(activity, 100, 100).
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xs[i], 100, 0));
            // Lets 10 ms of UI time pass after each event, so handlers see the gesture spread out
            // in time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void folderShowsFocusedArticleAndContents() throws Exception {
        // Two articles: the first holds the image overlay, the second is empty.
        FolioActivity activity = open("", IMAGE, "").get();
        ViewGroup article = (ViewGroup) root(activity).getChildAt(0);
        // The article view fills in asynchronously; two children marks it loaded, with child 0 an
        // ImageView that must have a drawable by then.
        await(() -> article.getChildCount() == 2);
        assertNotNull(((ImageView) article.getChildAt(0)).getDrawable());
        Folio folio = activity._viewModel.getCurrentFolio();
        assertTrue(folio.isInstalled() && folio.isViewable() && folio.getArticles().get(1).isInstalled());
        // A folio opened from a folder is recorded on the internal volume.
        assertEquals("internal", folio.getVolumeId());
        // Position 1 of the contents list is the second article's title.
        assertEquals("Article 1", ((ListView) root(activity).getChildAt(1)).getItemAtPosition(1));
    }

    @Test
    public void folioIdFromLibraryAndBadStartsFinish() throws Exception {
        // The folder goes in as a file Uri here, to cover the parcelable form of the extra.
        ActivityController<FolioActivity> first = build("folio_dir", Uri.fromFile(TestFolios.write(tmp.getRoot(), "id=\"f1\"", ""))).setup();
        Folio folio = first.get()._viewModel.getCurrentFolio();
        // Leaving the activity hands the folio to the library model in the background, hence the
        // wait that follows.
        first.pause().stop().destroy();
        await(() -> first.get()._libraryModel.getFolios().containsKey("f1"));
        FolioActivity activity = build("folioId", "f1").setup().get();
        assertFalse(activity.isFinishing());
        // Starting by folioId reuses the very Folio object stored from the first opening, not a
        // copy.
        assertSame(folio, activity._viewModel.getCurrentFolio());
        File broken = tmp.newFolder();
        TestFolios.writeText(new File(broken, "Folio.xml"), "<folio title=\"no id\"/>");
        // Each bad start finishes during create: no extra, an unknown id, a folder with no
        // manifest, and a manifest whose folio has no id.
        assertTrue(build(null, null).create().get().isFinishing());
        assertTrue(build("folioId", "unknown").create().get().isFinishing());
        assertTrue(build("folio_dir", tmp.newFolder()).create().get().isFinishing());
        assertTrue(build("folio_dir", broken).create().get().isFinishing());
    }

    @Test
    public void orientationSettingIsApplied() throws Exception {
        // open runs setup, so the orientation is already requested when it returns.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, open("orientation=\"portrait\"", "").get().getRequestedOrientation());
        FolioActivity none = open("orientation=\"none\"", "").get();
        // The finish and the toast for an unknown orientation are posted, so the looper has to run
        // before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.bad_orientation_for_folio), ShadowToast.getTextOfLatestToast());
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, open("orientation=\"landscape\"", "").get().getRequestedOrientation());
        // This folio sets no orientation, so a configuration change while paused makes the
        // controller recreate the activity, and get returns a new instance.
        ActivityController<FolioActivity> controller = open("", "");
        FolioActivity activity = controller.get();
        controller.pause();
        RuntimeEnvironment.setQualifiers("+port");
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(activity, controller.get());
    }

    @Test
    public void tapMenuAndHomeDriveHudDrawerAndLibrary() throws Exception {
        FolioActivity activity = open("", "", "").get();
        FolioDrawerLayout root = root(activity);
        // Two rounds. First a tap shows the HUD and the toc item opens the drawer. Then a tap
        // hides the HUD and the menu key closes the drawer.
        for (boolean on : new boolean[] {true, false}) {
            swipe(activity, 100, 100);
            // 400 ms lets any show or hide delay run out before the action bar is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(on, activity.getActionBar().isShowing());
            if (on) {
                shadowOf(activity).clickMenuItem(R.id.toc);
            } else {
                activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
            }
            // The drawer slides by scroller, so frames of 16 ms are stepped with computeScroll, at
            // most 100 of them, until it is fully open or fully closed.
            for (int i = 0; i < 100 && (root.isDrawerOpen(Gravity.LEFT) != on || root.isDrawerVisible(Gravity.LEFT) != on); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                root.computeScroll();
            }
            assertEquals(on, root.isDrawerOpen(Gravity.LEFT));
            assertEquals(on, root.isDrawerVisible(Gravity.LEFT));
        }
        // Home starts the library and finishes the reader.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(LibraryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void movingToAnotherArticleShowsBackUntilReturned() throws Exception {
        FolioActivity activity = open("", "", "", "").get();
        Folio folio = activity._viewModel.getCurrentFolio();
        ListView contents = (ListView) root(activity).getChildAt(1);
        // Jumps to the third article, position 2, through the contents list.
        contents.performItemClick(null, 2, 2);
        assertEquals(new ScrollPosition(2), folio.getScrollPosition());
        assertTrue(backShown(activity));
        shadowOf(activity).clickMenuItem(R.id.back);
        // Back returns to the position held before the jump, the beginning, and hides itself.
        assertEquals(ScrollPosition.BEGINNING, folio.getScrollPosition());
        assertFalse(backShown(activity));
        // A right-to-left drag of 280 px from the beginning moves forward one article and shows
        // back again.
        swipe(activity, 300, 150, 20);
        assertEquals(new ScrollPosition(1), folio.getScrollPosition());
        assertTrue(backShown(activity));
    }

    @Test
    public void parseStartsAtFocusAndErrorFinishes() throws Exception {
        // Right binding with three articles; the first body is an unclosed tag, so that article
        // can't be parsed.
        FolioActivity activity = open("bindingDirection=\"right\"", "<image", "", "").get();
        List<Article> articles = activity._viewModel.getCurrentFolio().getArticles();
        await(activity::isFinishing);
        // Right binding puts the focus on the last article, which is parsed; article 1 is still
        // unparsed when the error from article 0 ends the activity.
        assertTrue(articles.get(2).isParsed());
        assertFalse(articles.get(1).isParsed());
        assertEquals(activity.getString(R.string.folio_parse_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pausePersistsForNextAppStart() throws Exception {
        File dir = TestFolios.write(tmp.getRoot(), "id=\"f1\"", "", "");
        // Once the manifest is renamed, the folio_manifest extra has to name it for the folder to
        // open.
        new File(dir, "Folio.xml").renameTo(new File(dir, "Atlas.xml"));
        ActivityController<FolioActivity> controller = Robolectric.buildActivity(FolioActivity.class,
                new Intent().putExtra("folio_dir", dir.getPath()).putExtra("folio_manifest", "Atlas.xml")).setup();
        ((ListView) root(controller.get()).getChildAt(1)).performItemClick(null, 1, 1);
        // Pausing saves the folio with its scroll position at article 1, and the library stores it
        // in the background.
        controller.pause();
        await(() -> controller.get()._libraryModel.getFolios().containsKey("f1"));
        // Running onCreate again makes the application start over, so the library built next is
        // read back from what was stored.
        MainApplication.getApplication().onCreate();
        LibraryActivity library = Robolectric.buildActivity(LibraryActivity.class).setup().get();
        ListView grid = library.findViewById(R.id.cover_grid);
        // The grid's first non-header item is a row, which is a list of folios; its first entry is
        // the stored folio.
        Folio stored = ((List<Folio>) grid.getItemAtPosition(grid.getHeaderViewsCount())).get(0);
        assertEquals("f1", stored.getId());
        assertEquals(new ScrollPosition(1), stored.getScrollPosition());
        ((CoverGroup) grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid)).getCoverView(0).performClick();
        // The cover click starts the reader with an intent that, once built, opens the same Folio
        // object the library holds.
        Intent started = shadowOf(library).getNextStartedActivity();
        assertSame(stored, Robolectric.buildActivity(FolioActivity.class, started).setup().get()._viewModel.getCurrentFolio());
    }

    @Test
    public void reopenedFolderReplacesTheLibraryFolio() throws Exception {
        File dir = TestFolios.write(tmp.getRoot(), "id=\"f1\"", "");
        // The same folder is opened twice, and each time the library entry for f1 has to become
        // the newly read Folio object rather than keep the earlier one.
        for (int i = 0; i < 2; i++) {
            ActivityController<FolioActivity> controller = build("folio_dir", dir).setup();
            Folio folio = controller.get()._viewModel.getCurrentFolio();
            controller.pause();
            await(() -> controller.get()._libraryModel.getFolios().get("f1") == folio);
        }
    }

    @Test
    public void storageGoneFinishes() throws Exception {
        FolioActivity activity = open("", "").get();
        File files = activity.getFilesDir();
        // Swapping the files folder for a plain file makes the internal location fail canWrite,
        // which needs a directory.
        files.delete();
        assertTrue(files.createNewFile());
        // A media broadcast with a file uri reaches the receiver in StorageUtils, which dispatches
        // the storage changed signal; the reader then finishes.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}

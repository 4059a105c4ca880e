/*
 * Builds a folio on disk for each test, launches FolioActivity on it under Robolectric and checks
 * the views the reader makes from overlay markup. It checks their class, bounds and content, how
 * they load and animate, and what clicks and auto-start do. open writes the articles, starts the
 * activity and stores its controller in reader, so go and every assertion must run after open. go
 * reaches the page through the drawer in the content frame, and await advances the main looper in
 * steps until a condition holds.
 */
package com.rallelio.walsworth.overlays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.VideoView;

import com.rallelio.walsworth.R;
import com.rallelio.walsworth.TestFolios;
import com.rallelio.walsworth.content.overlays.MultiStateOverlayView;
import com.rallelio.walsworth.content.overlays.StateView;
import com.rallelio.walsworth.folioview.FolioActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The reader builds and drives the overlays of the article it shows. */
@RunWith(RobolectricTestRunner.class)
public class OverlayReaderTest {
    /**
     * A fresh folder per test; open writes the folio into it and JUnit deletes it afterwards.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Null until open sets it; go and the tests read the activity from it.
     */
    private ActivityController<FolioActivity> reader;

    @Test
    public void eachOverlayBecomesItsViewAtItsBounds() throws Exception {
        // Each row pairs the expected view class with overlay markup lacking its opening bracket;
        // the loop below adds the bracket, id, description and bounds.
        String[][] overlays = {{"ImageOverlayView", "image portrait='p.png'/>"},
                {"CrossfadeOverlayView", "image portrait='d.pdf' portraitThumbnail='p.png'/>"},
                {"ButtonOverlayView", "hyperlink uri='http://example.com'/>"}, {"ButtonOverlayView", "button/>"},
                {"MultiStateOverlayView", "multistate initialState='1' interval='1000'><state portrait='p.png'/><state/></multistate>"},
                {"WebOverlayView", "web url='w.html'/>"}, {"VideoOverlayView", "video url='v.mp4'/>"},
                {"AudioOverlayView", "audio url='a.mp3'/>"}, {"ScrollableFrameOverlayView", "scrollable portrait='p.png'/>"},
                {"ImageSequenceOverlayView", "sequence fps='5'><frame src='p.png'/></sequence>"},
                {"ImagePanOverlayView", "pan portrait='p.png'/>"}, {"CrossfadeOverlayView", "image portrait='x.pdf' portraitThumbnail='p.png'/>"}};
        // Two extra elements lead the list: an image with portrait bounds but only a landscape
        // asset, and a hyperlink with only landscape bounds. The count check allows one child
        // besides the listed overlays, which must follow from index 1 in row order.
        StringBuilder body = new StringBuilder("<image portraitBounds='0,0,9,9' landscape='p.png'/><hyperlink landscapeBounds='0,0,9,9'/>");
        for (int k = 0; k < overlays.length; k++) {
            // The insertion goes before the first space, slash or closing bracket, and $0 puts
            // that character back, so for k = 3 "button/>" becomes "<button id='o3'
            // description='o3' portraitBounds='0,60,50,20'/>", meaning x 0, y 20k, width 50,
            // height 20.
            body.append('<').append(overlays[k][1].replaceFirst("[ />]", " id='o" + k + "' description='o" + k + "' portraitBounds='0," + 20 * k + ",50,20'$0"));
        }
        ViewGroup page = open(body.toString());
        assertEquals(overlays.length + 1, page.getChildCount());
        for (int k = 0; k < overlays.length; k++) {
            View view = page.getChildAt(k + 1);
            FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) view.getLayoutParams();
            // Bounds come back as FrameLayout margins and size, and the description becomes the
            // content description, so row 11 must read "CrossfadeOverlayView o11 0,220,50,20".
            assertEquals(overlays[k][0] + " o" + k + " 0," + 20 * k + ",50,20", view.getClass().getSimpleName() + " "
                    + view.getContentDescription() + " " + at.leftMargin + "," + at.topMargin + "," + at.width + "," + at.height);
        }
        assertNotNull(((ImageView) page.getChildAt(1)).getDrawable());
        // Child 2 is row 1, the crossfade from d.pdf with a p.png thumbnail, expected to hold
        // three layers with the thumbnail first.
        ViewGroup layers = (ViewGroup) page.getChildAt(2);
        assertEquals(3, layers.getChildCount());
        assertNotNull(((ImageView) layers.getChildAt(0)).getDrawable());
        // After one second of looper time, the page rendered from d.pdf must sit in layer 2 at the
        // overlay's 50 x 20 size, and the thumbnail must have faded to alpha 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Bitmap shown = ((BitmapDrawable) ((ImageView) layers.getChildAt(2)).getDrawable()).getBitmap();
        assertEquals("50x20 0.0", shown.getWidth() + "x" + shown.getHeight() + " " + layers.getChildAt(0).getAlpha());
        // Child 12 is row 11, whose x.pdf is written by copyImage rather than as PDF text; its
        // thumbnail must stay fully opaque with its drawable.
        ImageView thumbnail = (ImageView) ((ViewGroup) page.getChildAt(12)).getChildAt(0);
        assertTrue(thumbnail.getAlpha() == 1 && thumbnail.getDrawable() != null);
        // Child 5 is the multistate row; initialState='1' must leave only its second StateView
        // visible.
        ViewGroup states = (ViewGroup) page.getChildAt(5);
        assertTrue(states.getChildCount() == 2 && states.getChildAt(0) instanceof StateView);
        assertEquals(View.GONE, states.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, states.getChildAt(1).getVisibility());

        // Child 3 is the hyperlink and child 4 the bare button. Only the hyperlink may start an
        // activity, an ACTION_VIEW on its uri, and only the button's click may reach the ANALYTICS
        // log, with its id.
        page.getChildAt(3).performClick();
        page.getChildAt(4).performClick();
        Intent link = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://example.com", link.getAction() + " " + link.getDataString());
        assertNull(shadowOf(reader.get()).getNextStartedActivity());
        assertEquals("[click: o3]", ShadowLog.getLogsForTag("ANALYTICS").stream().map(item -> item.msg).toList().toString());
    }

    @Test
    public void autoStartWaitsForItsDelayAndAPauseCancelsIt() throws Exception {
        // Every media source reports a 99999 ms duration and no preparation delay, so the video
        // can start and be seeked to 700.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(99999, 0));
        // Article 0 holds four auto-starting overlays, two of them with a 300 ms delay; article 1
        // holds only a button and serves as somewhere to leave to and return from.
        ViewGroup page = open("<video id='v' portraitBounds='0,0,50,20' url='v.mp4' autoStart='true' autoStartDelay='300'/>"
                + "<multistate id='m' portraitBounds='0,20,50,20' autoStart='true' autoStartDelay='300' interval='1000'><state/><state/></multistate>"
                + "<audio id='a' portraitBounds='0,40,50,20' url='http://example.com/a.mp3' autoStart='true'/>"
                + "<sequence portraitBounds='0,60,50,20' autoStart='true'><frame src='p.png'/></sequence>",
                "<button id='b' portraitBounds='0,0,5,5'/>");
        VideoView video = (VideoView) page.getChildAt(1);
        MultiStateOverlayView slides = (MultiStateOverlayView) page.getChildAt(2);
        NotificationManager notifications = (NotificationManager) reader.get().getSystemService(Context.NOTIFICATION_SERVICE);
        // Auto-start must have begun the video, moved the multistate from state 0 to 1 after its
        // interval and posted one notification, which the next line ties to the audio layout.
        await(() -> shadowOf(video).getCurrentVideoState() == ShadowVideoView.START && slides.getCurrentState() == 1
                && shadowOf(notifications).size() == 1);
        assertEquals(R.layout.audio_notification, shadowOf(notifications).getAllNotifications().get(0).contentView.getLayoutId());

        // The seek, the round trip through article 1 and the pause run in this order, so the pause
        // comes before the 300 ms delay after the return can run out.
        video.seekTo(700);
        go(1);
        go(0);
        reader.pause();
        VideoView again = (VideoView) page.getChildAt(1);
        // Half a second of real time and five seconds of looper time both exceed the 300 ms delay,
        // so a start that the pause had not cancelled would show in the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotEquals(ShadowVideoView.START, shadowOf(again).getCurrentVideoState());
        assertEquals(700, again.getCurrentPosition());
    }

    @Test
    public void aLinkAsksFirstOrOpensInTheApp() throws Exception {
        ViewGroup page = open("<hyperlink id='c' portraitBounds='0,0,5,5' uri='http://example.com/one' confirm='true'/>"
                + "<hyperlink id='i' portraitBounds='0,5,5,5' uri='http://example.com/two' inApp='true'/>");
        // With confirm='true' the click only opens a dialog showing the uri; the link starts after
        // the positive button, once an idle runs what that click posted.
        page.getChildAt(1).performClick();
        assertNull(shadowOf(reader.get()).getNextStartedActivity());
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("http://example.com/one", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent link = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://example.com/one", link.getAction() + " " + link.getDataString());
        // With inApp='true' no activity starts; instead the uri is loaded into a WebView shown as
        // the latest dialog's view.
        page.getChildAt(2).performClick();
        assertNull(shadowOf(reader.get()).getNextStartedActivity());
        WebView web = (WebView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("http://example.com/two", shadowOf(web).getLastLoadedUrl());
    }

    private ViewGroup open(String... articles) throws Exception {
        File root = TestFolios.write(tmp.getRoot(), "id='f'", articles);
        TestFolios.copyImage(new File(root, "a0/p.png"));
        TestFolios.copyImage(new File(root, "a0/x.pdf"));
        // One /Type /Page marker after the %PDF- header is enough for ShadowPdfProcessor to count
        // a one-page document.
        TestFolios.writeText(new File(root, "a0/d.pdf"), "%PDF-1.4 <</Type /Page>>");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FolioActivity.class).putExtra("folio_dir", root.getPath());
        // setup() takes the activity through create, start, resume and becoming visible before the
        // page is looked up.
        reader = Robolectric.buildActivity(FolioActivity.class, intent).setup();
        return go(-1);
    }

    /** Goes to the article at index through the contents list (stays for -1) and waits until it shows its overlays. */
    private ViewGroup go(int index) throws Exception {
        // Child 0 of the drawer is the page and child 1 is the contents list.
        ViewGroup drawer = (ViewGroup) ((ViewGroup) reader.get().findViewById(android.R.id.content)).getChildAt(0);
        ListView contents = (ListView) drawer.getChildAt(1);
        if (index >= 0) {
            contents.performItemClick(contents, index, index);
        }
        ViewGroup page = (ViewGroup) drawer.getChildAt(0);
        // This waits for at least one view beyond child 0, so an article without overlays fails
        // here.
        await(() -> page.getChildCount() > 1);
        return page;
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Runs up to 300 rounds of 100 ms looper time, about 30 s in all, each with 10 ms of real
        // sleep so work on other threads can post back. A condition that already holds skips
        // idling.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }
}

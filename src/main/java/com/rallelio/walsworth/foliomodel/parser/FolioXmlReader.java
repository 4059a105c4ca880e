/*
 * Parses folio XML in two steps: the top-level file gives a Folio with its article list, and each
 * article's own file later gives its page and overlays. Both walk the tree with XmlPullParser,
 * read attributes while on a start tag and call skipTag to jump past elements they do not need, so
 * unknown elements and nested content are ignored. Attribute helpers supply defaults, parse
 * booleans, integers, bounds and assets, and throw for missing required values. IOException,
 * XmlPullParserException and IllegalArgumentException, which includes NumberFormatException, are
 * all rethrown as FolioReaderException.
 */
package com.rallelio.walsworth.foliomodel.parser;

import android.graphics.Rect;
import android.net.Uri;

import com.rallelio.walsworth.foliomodel.Asset;
import com.rallelio.walsworth.foliomodel.AudioOverlay;
import com.rallelio.walsworth.foliomodel.ButtonOverlay;
import com.rallelio.walsworth.foliomodel.Dimension;
import com.rallelio.walsworth.foliomodel.HyperlinkOverlay;
import com.rallelio.walsworth.foliomodel.ImageOverlay;
import com.rallelio.walsworth.foliomodel.ImagePanOverlay;
import com.rallelio.walsworth.foliomodel.ImageSequenceOverlay;
import com.rallelio.walsworth.foliomodel.MultiStateOverlay;
import com.rallelio.walsworth.foliomodel.OnEventOverlayBinding;
import com.rallelio.walsworth.foliomodel.OpenLinkAction;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.foliomodel.PdfAsset;
import com.rallelio.walsworth.foliomodel.RasterAsset;
import com.rallelio.walsworth.foliomodel.ScrollableFrameOverlay;
import com.rallelio.walsworth.foliomodel.SupportedOrientations;
import com.rallelio.walsworth.foliomodel.VideoOverlay;
import com.rallelio.walsworth.foliomodel.WebviewOverlay;
import com.rallelio.walsworth.library.model.LibraryModel;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.persistence.PersistenceManager;
import com.rallelio.walsworth.utils.BaseXmlParser;
import com.rallelio.walsworth.utils.ModificationKey;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Provider;
import javax.inject.Singleton;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads Folio.xml and the article files (format in the README). Each method closes its stream.
 */
@Singleton
public class FolioXmlReader extends BaseXmlParser {

    private final ModificationKey _key;
    private final Provider<PersistenceManager> _persistenceManager;
    private final Provider<LibraryModel> _libraryModel;

    @Inject
    public FolioXmlReader(ModificationKey key, Provider<PersistenceManager> persistenceManager, Provider<LibraryModel> libraryModel) {
        _key = key;
        _persistenceManager = persistenceManager;
        _libraryModel = libraryModel;
    }

    /** Reads a folio and its article list; the articles' own files are read later. */
    public Folio readTopLevelFolioXml(InputStream stream, Uri folioRoot) throws FolioReaderException {
        // try-with-resources closes the stream on success and on every failure.
        try (InputStream in = stream) {
            XmlPullParser parser = createParser(stream);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "folio");
            String id = required(parser, "id");
            // The title defaults to the id and the orientation to "both"; only bindingDirection
            // "right" sets the flag, so any other value counts as left.
            Folio folio = new Folio(_key, id, attr(parser, "title", id), attr(parser, "productId", null), folioRoot,
                    attr(parser, "preview", null), orientations(attr(parser, "orientation", "both")),
                    "right".equals(attr(parser, "bindingDirection", "left")), _persistenceManager, _libraryModel);
            // Each pass handles one child of <folio>; the root's END_TAG ends the loop.
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("article")) {
                    String articleId = required(parser, "id");
                    // Articles need both id and source, otherwise required throws; the title falls
                    // back to the id.
                    folio.addArticle(_key, new Article(_key, articleId, attr(parser, "title", articleId), folio, required(parser, "source")));
                }
                // Skips the rest of the element, article or not, so the parser is always on its
                // end tag before the next nextTag.
                skipTag(parser);
            }
            return folio;
        } catch (IOException e) {
            throw new FolioReaderException(e);
        } catch (XmlPullParserException e) {
            throw new FolioReaderException(e);
        } catch (IllegalArgumentException e) {
            throw new FolioReaderException(e);
        }
    }

    /** Reads an article file and marks the article parsed with its page and overlays. */
    public void readArticleXml(InputStream stream, Article article) throws FolioReaderException {
        try (InputStream in = stream) {
            XmlPullParser parser = createParser(stream);
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, null, "article");
            // The page is optional; without it the article is marked parsed with a null page uri.
            String page = attr(parser, "page", null);
            List<Overlay> overlays = new ArrayList<Overlay>();
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                // readOverlay leaves the parser on the element's END_TAG, even for unknown
                // elements, so the loop can continue with the next sibling.
                Overlay overlay = readOverlay(parser);
                if (overlay != null) {
                    overlays.add(overlay);
                }
            }
            // The page file name is appended to the article's folder uri, e.g. folder .../a1 and
            // page "page.pdf" give .../a1/page.pdf.
            article.setParsed(_key, page == null ? null : Uri.withAppendedPath(article.getFolderUri(), page), overlays);
        } catch (IOException e) {
            throw new FolioReaderException(e);
        } catch (XmlPullParserException e) {
            throw new FolioReaderException(e);
        } catch (IllegalArgumentException e) {
            throw new FolioReaderException(e);
        }
    }

    /** Reads the overlay element the parser is on (null for an unknown element), leaving it on its END_TAG. */
    private Overlay readOverlay(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Bounds are read first because both the assets and the shared overlay fields need them,
        // and attributes can only be read while on the start tag.
        Rect portrait = rect(attr(parser, "portraitBounds", null));
        Rect landscape = rect(attr(parser, "landscapeBounds", null));
        Overlay overlay;
        switch (parser.getName()) {
        case "image":
            ImageOverlay image = new ImageOverlay();
            image.portraitAsset = asset(parser, "portrait", portrait);
            image.landscapeAsset = asset(parser, "landscape", landscape);
            image.portraitPdfThumbnail = asset(parser, "portraitThumbnail", portrait);
            image.landscapePdfThumbnail = asset(parser, "landscapeThumbnail", landscape);
            overlay = image;
            break;
        case "hyperlink":
            HyperlinkOverlay link = new HyperlinkOverlay();
            link.uri = attr(parser, "uri", null);
            link.requestNavigationConfirmation = flag(parser, "confirm");
            link.openInApplication = flag(parser, "inApp");
            link.upStateAssetUri = attr(parser, "up", null);
            link.downStateAssetUri = attr(parser, "down", null);
            overlay = link;
            break;
        case "button":
            // The id is null here and set with the common fields below.
            ButtonOverlay button = new ButtonOverlay(null);
            button.portraitNormalAsset = asset(parser, "portrait", portrait);
            button.landscapeNormalAsset = asset(parser, "landscape", landscape);
            button.portraitDownAsset = asset(parser, "portraitDown", portrait);
            button.landscapeDownAsset = asset(parser, "landscapeDown", landscape);
            // A click binding is added only when a uri is given; confirm and inApp are read from
            // the same element.
            if (attr(parser, "uri", null) != null) {
                OnEventOverlayBinding binding = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
                binding.action = new OpenLinkAction(attr(parser, "uri", null), flag(parser, "confirm"), flag(parser, "inApp"));
                button.bindings.add(binding);
            }
            overlay = button;
            break;
        case "multistate":
            MultiStateOverlay multi = new MultiStateOverlay();
            // Absent numeric attributes become 0, so a multistate without "interval" has no
            // slideshow.
            multi.initialState = number(parser, "initialState");
            multi.autoStart = flag(parser, "autoStart");
            multi.autoStartDelay = number(parser, "autoStartDelay");
            multi.slideshowInterval = number(parser, "interval");
            overlay = multi;
            break;
        case "web":
            WebviewOverlay web = new WebviewOverlay();
            web.url = attr(parser, "url", null);
            overlay = web;
            break;
        case "video":
            VideoOverlay video = new VideoOverlay();
            video.url = attr(parser, "url", null);
            video.autoStart = flag(parser, "autoStart");
            video.autoStartDelay = number(parser, "autoStartDelay");
            overlay = video;
            break;
        case "audio":
            AudioOverlay audio = new AudioOverlay();
            audio.url = attr(parser, "url", null);
            audio.autoStart = flag(parser, "autoStart");
            audio.autoStartDelay = number(parser, "autoStartDelay");
            overlay = audio;
            break;
        case "scrollable":
            ScrollableFrameOverlay frame = new ScrollableFrameOverlay();
            frame.portraitAsset = asset(parser, "portrait", portrait);
            frame.landscapeAsset = asset(parser, "landscape", landscape);
            overlay = frame;
            break;
        case "sequence":
            ImageSequenceOverlay sequence = new ImageSequenceOverlay();
            sequence.fps = number(parser, "fps");
            sequence.autoStart = flag(parser, "autoStart");
            sequence.autoStartDelay = number(parser, "autoStartDelay");
            overlay = sequence;
            break;
        case "pan":
            ImagePanOverlay pan = new ImagePanOverlay();
            pan.portraitAsset = asset(parser, "portrait", portrait);
            pan.landscapeAsset = asset(parser, "landscape", landscape);
            overlay = pan;
            break;
        default:
            // Consumes the whole unknown element, including its children, before returning null.
            skipTag(parser);
            return null;
        }
        // The common attributes are read before the child loop below moves the parser off this
        // start tag.
        overlay.id = attr(parser, "id", null);
        overlay.portraitBounds = portrait;
        overlay.landscapeBounds = landscape;
        overlay.contentDescriptionForAutomation = attr(parser, "description", null);
        // children: <state> of a multistate, <frame> of a sequence; others are skipped
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            // A <state> takes the overlay's bounds as its size, e.g. <state portrait="a.png"
            // landscape="b.pdf"/> gives a raster portrait asset and a PDF page-0 landscape asset.
            if (overlay instanceof MultiStateOverlay && parser.getName().equals("state")) {
                MultiStateOverlay.State state = new MultiStateOverlay.State();
                state.portraitAsset = asset(parser, "portrait", portrait);
                state.landscapeAsset = asset(parser, "landscape", landscape);
                ((MultiStateOverlay) overlay).states.add(state);
            } else if (overlay instanceof ImageSequenceOverlay && parser.getName().equals("frame")) {
                ((ImageSequenceOverlay) overlay).images.add(asset(parser, "src", portrait != null ? portrait : landscape));
            }
            // Every child, matched or not, is skipped to its end tag, so nested content is
            // ignored.
            skipTag(parser);
        }
        return overlay;
    }

    private static String attr(XmlPullParser parser, String name, String defaultValue) {
        String value = parser.getAttributeValue(null, name);
        // Absent attributes fall back to the default; an empty value is returned as is.
        return value == null ? defaultValue : value;
    }

    private static String required(XmlPullParser parser, String name) throws XmlPullParserException {
        String value = parser.getAttributeValue(null, name);
        if (value == null) {
            // Missing required attributes raise a parser exception, which the public methods wrap
            // in FolioReaderException.
            throw new XmlPullParserException("missing attribute " + name, parser, null);
        }
        return value;
    }

    private static boolean flag(XmlPullParser parser, String name) {
        // Only the exact text "true" counts; "TRUE", "1" or an absent attribute give false.
        return "true".equals(parser.getAttributeValue(null, name));
    }

    /** An integer attribute, 0 when absent; NumberFormatException (an IllegalArgumentException) when malformed. */
    private static int number(XmlPullParser parser, String name) {
        // A malformed value such as "12px" throws here and is wrapped by the public methods into
        // FolioReaderException.
        return Integer.parseInt(attr(parser, name, "0"));
    }

    /** "x,y,w,h" as a Rect, or null. */
    private static Rect rect(String value) {
        if (value == null) {
            return null;
        }
        // Exactly four comma-separated parts are required; each is trimmed, so "10, 20, 300, 200"
        // parses.
        String[] parts = value.split(",");
        if (parts.length != 4) {
            throw new IllegalArgumentException("bounds must be x,y,w,h: " + value);
        }
        int x = Integer.parseInt(parts[0].trim());
        int y = Integer.parseInt(parts[1].trim());
        // Width and height become right and bottom edges: "10,20,300,200" gives Rect(10, 20, 310,
        // 220).
        return new Rect(x, y, x + Integer.parseInt(parts[2].trim()), y + Integer.parseInt(parts[3].trim()));
    }

    /** The file named by the attribute, sized to the bounds: page 0 of a ".pdf", else a raster image. */
    private static Asset asset(XmlPullParser parser, String name, Rect bounds) {
        String file = parser.getAttributeValue(null, name);
        if (file == null) {
            return null;
        }
        // Without bounds the asset has no size.
        Dimension size = bounds == null ? null : new Dimension(bounds.width(), bounds.height());
        // The extension check ignores case, so "Map.PDF" also becomes a PdfAsset on page 0.
        return file.toLowerCase().endsWith(".pdf") ? new PdfAsset(file, size, 0) : new RasterAsset(file, size);
    }

    /** "none", "portrait", "landscape", "both" in the order of SupportedOrientations. */
    private static SupportedOrientations orientations(String value) {
        // The match is case-sensitive, so "Both" is rejected with IllegalArgumentException.
        int index = Arrays.asList("none", "portrait", "landscape", "both").indexOf(value);
        if (index < 0) {
            throw new IllegalArgumentException("unknown orientation " + value);
        }
        // The list index picks the enum constant by position, e.g. "landscape" gives index 2,
        // LANDSCAPE_ONLY; this relies on the list and the enum keeping the same order.
        return SupportedOrientations.values()[index];
    }
}

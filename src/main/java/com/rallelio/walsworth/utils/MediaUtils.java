package com.rallelio.walsworth.utils;

import android.net.Uri;

import com.rallelio.walsworth.model.Article;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class MediaUtils {

    @Inject
    public MediaUtils() {
    }

    /** The url of an overlay's source: as given when absolute, else inside the article's folder. */
    public static Uri resolve(Article article, String url) {
        Uri uri = Uri.parse(url);
        return uri.getScheme() != null ? uri : Uri.withAppendedPath(article.getFolderUri(), url);
    }
}

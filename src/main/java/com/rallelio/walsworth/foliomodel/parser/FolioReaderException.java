package com.rallelio.walsworth.foliomodel.parser;

/** A Folio.xml or article file that cannot be read. */
public class FolioReaderException extends Exception {

    public FolioReaderException(Throwable cause) {
        super(cause);
    }
}

// Stand-in for the AndroidPdfViewer library's OnLoadCompleteListener, written from the app's calls
// (the app passes one to PDFView.Configurator.onLoad).
package com.github.barteksc.pdfviewer.listener;

/** Told once a document has been loaded. */
public interface OnLoadCompleteListener {
    /** @param nbPages number of pages of the loaded document (at least 1) */
    void loadComplete(int nbPages);
}

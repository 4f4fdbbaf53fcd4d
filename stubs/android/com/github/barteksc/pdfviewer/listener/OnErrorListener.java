// Stand-in for the AndroidPdfViewer library's OnErrorListener, written from the app's calls
// (the app passes one to PDFView.Configurator.onError).
package com.github.barteksc.pdfviewer.listener;

/** Told when a document cannot be loaded. */
public interface OnErrorListener {
    void onError(Throwable t);
}

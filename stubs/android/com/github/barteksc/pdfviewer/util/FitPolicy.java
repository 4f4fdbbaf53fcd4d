// Stand-in for the AndroidPdfViewer library's FitPolicy, written from the app's calls
// (the app passes FitPolicy.WIDTH to PDFView.Configurator.pageFitPolicy).
package com.github.barteksc.pdfviewer.util;

/** How a page is scaled into the view. */
public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}

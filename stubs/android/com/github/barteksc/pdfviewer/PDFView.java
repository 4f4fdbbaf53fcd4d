// Stand-in for the AndroidPdfViewer library's PDFView, written from the app's calls
// (PdfFragment and ReportPdfFragment: fromFile(file) ... load()). It checks and counts the pages of
// the document and reports the outcome like the real view does, but draws nothing.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A view that loads a PDF file. Layouts inflate it through the (Context, AttributeSet) constructor.
 */
public class PDFView extends View {

    /** A page object: "/Type /Page" (or "/Type/Page"), but not the page tree's "/Type /Pages". */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z0-9])");

    /**
     * Set only when a posted load result runs; the library takes the count from the decoded
     * document rather than from a text scan.
     */
    private int pageCount;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Starts configuring the display of a PDF file; nothing happens until load(). */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Pages of the last document loaded, 0 before a load has completed or after a failed one. */
    public int getPageCount() {
        return pageCount;
    }

    /**
     * Counts the page objects of a PDF file. Throws when the file cannot be read, is not a PDF or
     * has no page object in plain sight (e.g. pages kept only in compressed object streams).
     */
    private static int countPages(File file) throws IOException {
        byte[] bytes = Files.readAllBytes(file.toPath());
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        if (!text.startsWith("%PDF-")) {
            throw new IOException("Not a PDF file: " + file.getName());
        }
        int pages = 0;
        Matcher matcher = PAGE_OBJECT.matcher(text);
        while (matcher.find()) {
            pages++;
        }
        if (pages == 0) {
            throw new IOException("No pages found in " + file.getName());
        }
        return pages;
    }

    /**
     * Options for one document. The display options are accepted for the callers' sake; this
     * stand-in renders nothing, so they change nothing.
     */
    public class Configurator {
        private final File file;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            return this;
        }

        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        /**
         * Reads the file now; the outcome is reported later on the main thread, as with the real
         * view: onLoad with the page count, or onError with the cause.
         */
        public void load() {
            // The file is read at once on the calling thread; the library decodes it on a
            // background task and waits until the view has a size before starting.
            int pages;
            Throwable error = null;
            try {
                pages = countPages(file);
            } catch (IOException | RuntimeException e) {
                pages = 0;
                error = e;
            }
            final int loadedPages = pages;
            final Throwable loadError = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    pageCount = loadedPages;
                    if (loadError != null) {
                        // A failure with no error listener is dropped here; the library logs it
                        // instead.
                        if (onErrorListener != null) onErrorListener.onError(loadError);
                    } else if (onLoadCompleteListener != null) {
                        onLoadCompleteListener.loadComplete(loadedPages);
                    }
                }
            });
        }
    }
}

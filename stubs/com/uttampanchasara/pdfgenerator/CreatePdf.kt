// Stand-in for PdfGenerator (com.uttampanchasara.pdfgenerator), which is not served here.
// CreatePdf writes the given HTML content as plain text lines (tags dropped, line breaks kept,
// images left out) to <pdf name>.pdf in the app's external files folder, then optionally hands
// the file to the print dialog, and reports the file path or the failure to the callback. The
// PDF is written directly, not with android.graphics.pdf.PdfDocument, whose native part is
// missing under Robolectric.
package com.uttampanchasara.pdfgenerator

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import android.print.PrintManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Locale

class CreatePdf(private val context: Context) {

    interface PdfCallbackListener {
        fun onSuccess(filePath: String)
        fun onFailure(errorMsg: String)
    }

    private var pdfName = "document"
    private var openPrintDialog = false
    private var pageSize: PrintAttributes.MediaSize = PrintAttributes.MediaSize.ISO_A4
    private var content = ""
    private var callback: PdfCallbackListener? = null

    fun setPdfName(pdfName: String) = apply { this.pdfName = pdfName }

    fun openPrintDialog(open: Boolean) = apply { openPrintDialog = open }

    /**
     * Kept for callers; images are not drawn, so nothing is loaded from this base.
     */
    fun setContentBaseUrl(baseUrl: String) = this

    fun setPageSize(pageSize: PrintAttributes.MediaSize) = apply { this.pageSize = pageSize }

    fun setContent(content: String) = apply { this.content = content }

    fun setCallbackListener(callback: PdfCallbackListener) = apply { this.callback = callback }

    fun create() {
        val file = File(context.getExternalFilesDir(null) ?: context.filesDir, "$pdfName.pdf")
        try {
            write(file)
        } catch (e: Exception) {
            callback?.onFailure(e.message ?: e.toString())
            return
        }
        if (openPrintDialog) print(file)
        callback?.onSuccess(file.absolutePath)
    }

    private fun textLines(): List<String> =
        content
            .replace(Regex("(?i)</?br\\s*/?>|<hr\\s*/?>|</div>|</p>"), "\n")
            .replace(Regex("<[^>]*>"), "")
            .replace(Regex("&nbsp;?"), " ")
            .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&")
            .split("\n")
            .map { it.trim() }

    /**
     * Writes a PDF 1.4 file by hand: Helvetica text, one line per content line, long lines cut
     * at the width of the page less its margins, as many pages as needed.
     */
    private fun write(file: File) {
        // Page sizes are given in mils, PDF pages are measured in points (1/72 inch).
        val pageWidth = pageSize.widthMils * 72 / 1000
        val pageHeight = pageSize.heightMils * 72 / 1000
        val margin = 36
        val fontSize = 11
        val leading = 14
        // Helvetica glyphs average about 0.55 em.
        val maxChars = ((pageWidth - 2 * margin) / (fontSize * 0.55f)).toInt()
        val lines = textLines().flatMap { if (it.isEmpty()) listOf("") else it.chunked(maxChars) }
        val pages = lines.chunked((pageHeight - 2 * margin) / leading).ifEmpty { listOf(emptyList()) }

        // Objects 1-3 are the catalog, the page tree and the font; page i is object 4 + 2i, its
        // content stream 5 + 2i.
        val objects = ArrayList<String>()
        objects += "<< /Type /Catalog /Pages 2 0 R >>"
        objects += "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${4 + 2 * it} 0 R" }}] /Count ${pages.size} >>"
        objects += "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"
        pages.forEachIndexed { index, pageLines ->
            val content = buildString {
                append("BT /F1 $fontSize Tf $leading TL $margin ${pageHeight - margin - fontSize} Td\n")
                pageLines.forEach { line ->
                    append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n")
                }
                append("ET")
            }
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 $pageWidth $pageHeight] " +
                "/Resources << /Font << /F1 3 0 R >> >> /Contents ${5 + 2 * index} 0 R >>"
            objects += "<< /Length ${content.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$content\nendstream"
        }

        val out = ByteArrayOutputStream()
        fun put(text: String) = out.write(text.toByteArray(Charsets.ISO_8859_1))
        put("%PDF-1.4\n")
        val offsets = objects.mapIndexed { index, body ->
            out.size().also { put("${index + 1} 0 obj\n$body\nendobj\n") }
        }
        val xref = out.size()
        put("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        offsets.forEach { put(String.format(Locale.US, "%010d 00000 n \n", it)) }
        put("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        FileOutputStream(file).use { out.writeTo(it) }
    }

    private fun print(file: File) {
        // A context without a print service gets no dialog.
        val printManager = context.getSystemService(Context.PRINT_SERVICE) as? PrintManager ?: return
        printManager.print(pdfName, object : PrintDocumentAdapter() {
            override fun onLayout(
                oldAttributes: PrintAttributes?,
                newAttributes: PrintAttributes?,
                cancellationSignal: CancellationSignal?,
                callback: LayoutResultCallback,
                extras: Bundle?
            ) {
                val info = PrintDocumentInfo.Builder("$pdfName.pdf")
                    .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                    .build()
                callback.onLayoutFinished(info, oldAttributes != newAttributes)
            }

            override fun onWrite(
                pages: Array<out PageRange>?,
                destination: ParcelFileDescriptor,
                cancellationSignal: CancellationSignal?,
                callback: WriteResultCallback
            ) {
                FileInputStream(file).use { input ->
                    FileOutputStream(destination.fileDescriptor).use { input.copyTo(it) }
                }
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        }, PrintAttributes.Builder().setMediaSize(pageSize).build())
    }
}

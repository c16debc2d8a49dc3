/*
 * Builds the contract PDF on the IO dispatcher. The text lines are assembled first. A single
 * PDFBox text block then writes the title and the lines downward from the top margin, and the
 * signature is placed below the computed bottom of that text. The file is returned only after the
 * document has been saved and closed.
 */
package com.galtenor.utils

import android.content.Context
import android.graphics.Bitmap
import com.tom_roush.pdfbox.android.PDFBoxResourceLoader
import com.tom_roush.pdfbox.pdmodel.PDDocument
import com.tom_roush.pdfbox.pdmodel.PDPage
import com.tom_roush.pdfbox.pdmodel.PDPageContentStream
import com.tom_roush.pdfbox.pdmodel.common.PDRectangle
import com.tom_roush.pdfbox.pdmodel.font.PDType1Font
import com.tom_roush.pdfbox.pdmodel.graphics.image.LosslessFactory
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Writes the signed loan contract as a one-page A4 PDF in the app's cache folder: the contract
 * text with the member's figures, then the signature image (left out when there is none).
 */
object ContractPdfGenerator {
    private const val MARGIN = 50f

    suspend fun generateContractPdf(
        context: Context,
        name: String,
        targetIncome: Double,
        incomeFrequency: String,
        sipTarget: Double,
        hourlySipPayout: Double,
        signature: Bitmap?
    ): File = withContext(Dispatchers.IO) {
        // PDFBox on Android needs its resource loader initialised with a Context before fonts are
        // used. The application context avoids holding on to an activity.
        PDFBoxResourceLoader.init(context.applicationContext)
        val date = SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(Date())
        val lines = listOf(
            "This contract is made on $date between GalteNor and ${name.ifBlank { "the member" }}.",
            "",
            "Name: $name",
            "Target income ($incomeFrequency): ${amount(targetIncome)}",
            "SIP target: ${amount(sipTarget)}",
            "Hourly SIP payout: ${amount(hourlySipPayout)}",
            "",
            "The member agrees to build the SIP target above through self-investment",
            "activities, and GalteNor follows the progress with the hourly SIP payout.",
            "",
            "Signature:"
        )
        val file = File(context.cacheDir, "contract_${System.currentTimeMillis()}.pdf")
        PDDocument().use { document ->
            val page = PDPage(PDRectangle.A4)
            document.addPage(page)
            // PDF coordinates start at the bottom left, so the first baseline sits MARGIN points
            // below the page's top edge.
            val top = page.mediaBox.height - MARGIN
            PDPageContentStream(document, page).use { stream ->
                stream.beginText()
                stream.setFont(PDType1Font.HELVETICA_BOLD, 18f)
                stream.newLineAtOffset(MARGIN, top)
                stream.showText("GalteNor Loan Contract")
                stream.setFont(PDType1Font.HELVETICA, 12f)
                stream.setLeading(18f)
                stream.newLine()
                lines.forEach { line ->
                    stream.newLine()
                    stream.showText(printable(line))
                }
                stream.endText()
                if (signature != null) {
                    val image = LosslessFactory.createFromImage(document, signature)
                    val width = 200f
                    // The image is 200 points wide and keeps the bitmap's aspect ratio, e.g. an
                    // 800 by 320 bitmap is drawn at 200 by 80.
                    val height = width * signature.height / signature.width.coerceAtLeast(1)
                    // The text takes one step for the title gap and one per line. With 11 lines
                    // the last baseline is at top - 216 and textBottom is at top - 234, so the
                    // image's top edge sits at top - 244.
                    val textBottom = top - 18f * (lines.size + 2)
                    stream.drawImage(image, MARGIN, textBottom - 10f - height, width, height)
                }
            }
            document.save(file)
        }
        file
    }

    /**
     * Locale.US fixes the grouping comma and the decimal point, e.g. 1234.5 gives "1,234.50". No
     * rupee sign is added, because that sign is outside Latin-1 and printable would turn it into
     * "?".
     */
    private fun amount(value: Double): String = String.format(Locale.US, "%,.2f", value)

    /**
     * The standard Helvetica font only encodes Latin-1, so any other character becomes "?".
     */
    private fun printable(text: String): String =
        text.map { if (it in ' '..'~' || it in '\u00A0'..'\u00FF') it else '?' }.joinToString("")
}

/*
 * Holds subscription price constants and renders any string into a square black-and-white QR
 * bitmap locally with ZXing.
 */
package ru.taldarel.app

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

const val CHURCH_DONATION_SBP_LINK = ""

const val PRO_PRICE_MONTH_RUB = 90
const val PRO_PRICE_YEAR_RUB = 800

/**
 * Генерирует QR-код для произвольной строки нативно (ZXing, без интернета).
 */
fun generateQrCodeBitmap(content: String, sizePx: Int): Bitmap {
    // Medium error correction with a zero quiet-zone margin, so the code fills the whole bitmap
    // and callers must add their own padding.
    val hints = mapOf(
        EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
        EncodeHintType.MARGIN to 0,
    )
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, hints)
    val pixels = IntArray(sizePx * sizePx)
    for (y in 0 until sizePx) {
        val offset = y * sizePx
        for (x in 0 until sizePx) {
            // BitMatrix is indexed column first; the pixel array is row-major at y * sizePx + x.
            pixels[offset + x] = if (matrix[x, y]) android.graphics.Color.BLACK else android.graphics.Color.WHITE
        }
    }
    // RGB_565 has no alpha and uses two bytes per pixel, which is enough for pure black and white.
    return Bitmap.createBitmap(sizePx, sizePx, Bitmap.Config.RGB_565).apply {
        setPixels(pixels, 0, sizePx, 0, 0, sizePx, sizePx)
    }
}

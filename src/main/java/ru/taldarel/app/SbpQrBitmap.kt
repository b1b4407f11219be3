/*
 * Builds the donation QR code as a 720-pixel Compose image from a fixed payment link.
 */
package ru.taldarel.app

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap

// QR СБП для пожертвования, 720 px.
suspend fun sbpQrBitmap(): ImageBitmap {
    return generateQrCodeBitmap("https://qr.nspk.ru/YOUR_SBP_QR_ID?type=01&bank=100000000111&crc=YOUR_CRC", 720).asImageBitmap()
}

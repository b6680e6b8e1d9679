/*
 * Reads the first and last images of an image file, usually ICNS, and returns the wider one, or
 * null when the file is missing or ImageIO has no reader for it.
 */
package top.myrest.myflow.util

import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

object Images {
    fun readIcnsMaxImage(icnsFile: File): BufferedImage? {
        if (!icnsFile.exists()) {
            return null
        }
        ImageIO.createImageInputStream(icnsFile).use { iis ->
            val readers = ImageIO.getImageReaders(iis)
            if (readers.hasNext()) {
                val reader = readers.next()
                reader.input = iis
                // compare the first and the last image and keep the wider one
                val firstImage = reader.read(0)
                val numImages = reader.getNumImages(true)
                // getNumImages(true) makes the reader count all images; with 5 images, indexes 0
                // and 4 are compared.
                val lastImage = reader.read(numImages - 1)
                // On equal widths the first image is kept.
                return if (lastImage.width > firstImage.width) {
                    lastImage
                } else {
                    firstImage
                }
            }
        }
        return null
    }
}

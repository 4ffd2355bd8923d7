/*
 * Reads a slideshow's property list file into a title, a description and a list of images whose
 * paths are resolved next to that file. All parsing runs in the constructor. A null file leaves
 * the list empty, and a failure leaves it empty or partly filled.
 */
package com.evdarix.reader.boxes

import android.util.Log

import co.belrovel.onereader.data.product.SlideShowImage

import com.evdarix.reader.boxes.xmlwise.Plist

import java.io.File

class SlideShowListParser(private val slideShowListFile: File?) {

    private val tag = SlideShowListParser::class.java.name
    val imageList: MutableList<SlideShowImage> = mutableListOf()

    var slideShowTitle: String? = null
    var slideShowDescription: String? = null

    init {
        if(slideShowListFile != null){
            try {
                Log.d(tag, "loading images file $slideShowListFile")

                val slideShowXml = slideShowListFile.path
                val slideshowData = Plist.load(slideShowXml)
                // A missing key yields the text "null" here, because toString is called on a null
                // value.
                slideShowTitle = slideshowData["MLSlideshowTitle"].toString()
                slideShowDescription = slideshowData["MLSlideshowDescription"].toString()

                if (slideshowData.containsKey("photos")) {
                    val photosArray = slideshowData["photos"] as ArrayList<Map<String, Any>>
                    for (photoArray in photosArray) {
                        // Photos without MLPictureURL are skipped.
                        if (photoArray["MLPictureURL"] != null) {
                            val image = parseImage(photoArray)
                            imageList.add(image)
                        }
                    }
                }

            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    private fun parseImage(photoData: Map<String, Any>): SlideShowImage{
        val caption = if (photoData["MLPictureCaption"] != null) photoData["MLPictureCaption"].toString() else null
        val mlPictureWidth = if (photoData["MLPictureWidth"] != null) photoData["MLPictureWidth"].toString().toFloat() else null
        val mlPictureHeight = if (photoData["MLPictureHeight"] != null) photoData["MLPictureHeight"].toString().toFloat() else null
        // Example: list file "/data/show/list.plist" with MLPictureURL "a.jpg" gives
        // "/data/show/a.jpg"; caption and sizes stay null when their keys are absent.
        val path = slideShowListFile?.parent.orEmpty() + "/" + photoData["MLPictureURL"].toString()
        return SlideShowImage(caption, mlPictureWidth, mlPictureHeight, path)
    }
}

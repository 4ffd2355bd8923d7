/*
 * Loads one page's boxes file, a property list, and turns each entry into a Box whose rectangle is
 * given as fractions of the page size. The constructor does all the work. It resolves the file
 * under the product's directory and reads the page width and height first, because parseBox
 * divides by them. It then parses each box entry in order into boxes. parseBox sets the box type
 * from MLBoxType and hands the box and its content value to migrateBox, whose result is what gets
 * stored.
 */
package com.evdarix.reader.boxes

import android.util.Log

import co.belrovel.onereader.data.product.Box
import co.belrovel.onereader.data.product.BoxType
import co.belrovel.onereader.data.product.OtherBox

import com.evdarix.foundation.Product
import com.evdarix.reader.boxes.xmlwise.Plist

import java.io.File

import kotlin.reflect.KFunction2

/**
 * migrateBox receives the typed box and the content value for it: a URL string, a Pair of zip path
 * and root page for html5, or the raw value for articles.
 */
class BoxesParser (private val product: Product, private val pageBoxPath: String, private val migrateBox: KFunction2<Box, Any?, Box>){

    val LINK_INTERNAL_PREFIX = "evdarix://reader/leafmode/"
    val LINK_MAIL_PREFIX = "mailto"
    private val tag = BoxesParser::class.java.name
    val boxes: MutableList<Box> = mutableListOf()
    private var pageWidth = 0f
    private var pageHeight = 0f

    init {
        val path = getBoxFilePath()
        // An empty pageBoxPath leaves boxes empty without touching the file system.
        if(path != null) {
            try {
                Log.d(tag, "loading box file $path")
                val pageBoxes = Plist.load(path)
                pageWidth = pageBoxes["MLPageWidth"].toString().toFloat()
                pageHeight = pageBoxes["MLPageHeight"].toString().toFloat()
                if (pageBoxes.containsKey("MLPageBoxes")) {
                    val pageBoxesArray = pageBoxes["MLPageBoxes"] as ArrayList<Map<String, Any>>
                    for (pageBox in pageBoxesArray) {
                        // Entries without MLBoxType are skipped.
                        if (pageBox["MLBoxType"] != null) {
                            val box = parseBox(pageBox)
                            boxes.add(box)
                        }
                    }
                }
            } catch (e: Throwable) {
                // Any failure is only printed; boxes parsed before it are kept, and later entries
                // are not read.
                e.printStackTrace()
            }
        }
    }

    private fun getBoxFilePath(): String? {
        return if(pageBoxPath.isNotEmpty()){
            File(product.uri.path, pageBoxPath).absolutePath
        }else{
            null
        }
    }

    private fun parseBox(mData: Map<String, Any>): Box{
        val mlBoxRect = mData["MLBoxRect"] as Map<String, Any>?
        var left = 0f
        var top = 0f
        var width = 0f
        var height = 0f
        // Without MLBoxRect the box is a zero rectangle at the origin.
        if(mlBoxRect != null){
            left = mlBoxRect["MLBoxLeft"].toString().toFloat()
            top = mlBoxRect["MLBoxTop"].toString().toFloat()
            width = mlBoxRect["MLBoxWidth"].toString().toFloat()
            height = mlBoxRect["MLBoxHeight"].toString().toFloat()
        }
        // Coordinates become fractions of the page: left 200 on a page 800 wide gives 0.25.
        val box = OtherBox(
            left/pageWidth,
            top/pageHeight,
            width/pageWidth,
            height/pageHeight,
        )

        Log.e("MLBoxType ","MLBoxType :: ${mData["MLBoxType"] as String?}")
        Log.e("MLBoxType ","MLBoxType :: $mData")
        when(mData["MLBoxType"] as String?){
            "video" -> {
                val  url = mData["MLBoxContentURL"] as String?
                box.type = BoxType.VIDEO
                return migrateBox(box, url)
            }
            "audio" -> {
                val  url = mData["MLBoxContentURL"] as String?
                box.type = BoxType.AUDIO
                return migrateBox(box, url)
            }
            "video-youtube" -> {
                box.type = BoxType.LINK
                val  url = mData["MLBoxContentURL"] as String?
                return migrateBox(box, url)
            }
            "video-dailymotion" -> {
                box.type = BoxType.LINK
                val  url = mData["MLBoxContentURL"] as String?
                return migrateBox(box, url)
            }
            "slideshow" -> {
                box.type = BoxType.SLIDESHOW
                val  url = mData["MLBoxContentURL"] as String?
                return migrateBox(box, url)
            }
            "html5" -> {
                box.type = BoxType.HTML
                val htmlZipPath = mData["MLBoxHtml5Zip"] as String?
                val htmlPage = mData["MLHtml5Root"] as String?
                return migrateBox(box, Pair(htmlZipPath, htmlPage))
            }
            "link" -> {
                val  url = mData["MLBoxContentURL"] as String?
                if(url != null && url.contains(LINK_INTERNAL_PREFIX))
                {
                    box.type = BoxType.INTERNAL_LINK
                    val  url = url.substringAfterLast("/")
                    return migrateBox(box, url)
                }
                else if(url != null && url.startsWith(LINK_MAIL_PREFIX, ignoreCase = true))
                {
                    box.type = BoxType.MAIL_LINK
                    return migrateBox(box, url)
                }
                else
                {
                    box.type = BoxType.LINK
                    return migrateBox(box, url)
                }
            }

            "article" -> {
                box.type = BoxType.ARTICLE
                return migrateBox(box, mData["MLBoxContentURL"])
            }
        }
        // Unknown types get a fresh OTHER box with the same fractions and are not passed to
        // migrateBox.
        return OtherBox(
                left/pageWidth,
                top/pageHeight,
                width/pageWidth,
                height/pageHeight,
                BoxType.OTHER
        )
    }
}

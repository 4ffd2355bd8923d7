/*
 * Splits the layer into bitmap tiles at every integer zoom level in the range and renders them
 * through a task runner. Changing the size or the zoom range marks the grids dirty. refresh then
 * cancels work, starts a new session, recomputes the tile size and rebuilds every grid. Each draw
 * picks the integer level at or below the scale and draws that level's current-session bitmaps
 * stretched by the remaining factor. It then queues missing tiles near the view and frees the
 * rest. A finished tile requests invalidation, which leads to another draw.
 */
package app.tiles

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.Log
import app.zoom.OnZoomListener
import co.belrovel.onereader.utils.runOnUiThread
import java.util.UUID
import java.util.concurrent.Future
import kotlin.math.min
import navigation.TaskRunner

abstract class TileLayer(
    private val onZoomListener: OnZoomListener,
    private val taskManager: TaskRunner = TaskRunner()) : BaseLayer() {

    companion object{
         private val TAG:String = TileLayer::class.java.simpleName

    }
    /**
     * Each setter marks the grids dirty only when the value actually changes, so refresh does
     * nothing otherwise.
     */
    override var width: Int = 0
        set(value) {
            if(field != value ){dirty =true}
            field = value
        }
    override var height: Int = 0
        set(value){
            if(field != value ){dirty = true}
            field = value
        }
    override var minZoom = 1
        set(value) {
            if(field != value){dirty = true}
            field = value
        }

    override var maxZoom = 5
        set(value) {
            if(field != value){ dirty = true}
            field = value
        }


    protected open fun computeTileSize(width: Int, height: Int): Int = 3 * 256 // 768

    private val paint: Paint = Paint()


    private var tiles: List<Tile> = listOf()

    private var dirty = true
    /**
     * True while refresh rebuilds the grids; draw returns early during that time.
     */
    private var refreshing = false

    override fun refresh() {

        if (!dirty) return

        refreshing = true

        release()
        tileSize = computeTileSize(width, height)
        rebuildTiles(width, height, minZoom, maxZoom)

        refreshing = false
        dirty = false

        onZoomListener.invalidate()
    }

    override fun release() {

        Log.d(TAG, "release: for zoom level size: ${tiles.size}")

        // A new session id makes every bitmap rendered before this point fail the session checks
        // in drawTiles and loadTiles.
        sessionId = UUID.randomUUID().toString()
        tiles.forEach { releaseTile(it) }
        taskManager.shutdown()
    }

    override fun draw(canvas: Canvas, scale: Float, visibleZone: RectF) {

        if (refreshing) return

        // rscale is the integer part of scale and zr its fraction, so dw1 equals width times
        // scale. For example, width 1000 and scale 2.5 give 2000 and 2500, so level-2 tiles are
        // stretched by 1.25.
        val rscale = scale.toInt()

        val tw0 = width * rscale
        val th0 = height * rscale

        val tw1 = width * (rscale + 1)
        val zr = scale % rscale

        val dw0 = tw0.toFloat()
        val dh0 = th0.toFloat()

        val dw1 = ((tw1 - tw0) * zr) + dw0

        drawTilesAt(canvas, rscale, dw1 / dw0, RectF(
            dw0 * visibleZone.left,
            dh0 * visibleZone.top,
            dw0 * visibleZone.right,
            dh0 * visibleZone.bottom))

    }

    abstract protected fun renderTile(tile: Tile, bitmap: Bitmap):Bitmap


    private var sessionId: String = UUID.randomUUID().toString()

    protected open var tileSize:Int = 0

    var selectedIndex: Int = -1

    open class Tile(val zoomLevel: Int,
               val rect: RectF,
               var sessionId: String = "",
               var bitmap: Bitmap? = null,
               var loadingTask: Future<*>? = null)


    /**
     * Tiles cover the level's pixel size in steps of tileSize, and the last column and row are cut
     * short. For example, width 1000 at level 2 with a tile size of 768 gives column widths of
     * 768, 768 and 464.
     */
    protected fun createTiles(width: Int, height: Int, level: Int): List<Tile> {

        val w = (width * level).toFloat()
        val h = (height * level).toFloat()

        val list = mutableListOf<Tile>()

        var y = 0f
        while (y < h) {

            var x = 0f
            while (x < w) {

                val dx = min(x + tileSize, w)
                val dy = min(y + tileSize, h)

                list += Tile(level, RectF(x, y, dx, dy))

                x += tileSize

            }

            y += tileSize

        }

        return list
    }

    protected fun rebuildTiles(width: Int, height: Int, minZoom: Int, maxZoom: Int) {

        val list = mutableListOf<Tile>()

        // The range is inclusive, so minZoom 1 and maxZoom 5 build five grids.
        for (rscale in minZoom..maxZoom) { list += createTiles(width, height, rscale) }

        tiles = list
    }

    protected fun releaseTilesOutside(zoomLevel: Int, zone: RectF) {

        tiles.filter { tile ->

            tile.zoomLevel != zoomLevel || !RectF.intersects(tile.rect, zone)

        }.forEach { tile ->

            releaseTile(tile)

        }

    }

    protected fun loadTiles(zoomLevel: Int, loadingZone: RectF, priorityZone: RectF, execute: Boolean) {


        // Missing or stale tiles in the loading zone are queued, and those touching the priority
        // zone go first. sortedBy is stable, so the grid order is otherwise kept.
        tiles.filter { tile ->
            tile.zoomLevel == zoomLevel && (tile.bitmap == null  || tile.sessionId != sessionId)
        }.filter { tile ->
            RectF.intersects(tile.rect, loadingZone)
        }.sortedBy { tile ->
            if (RectF.intersects(tile.rect, priorityZone)) 1 else 2
        }.forEach { tile ->
            loadTile(tile) { onZoomListener.invalidate() }

        }
    }

    protected fun drawTiles(canvas: Canvas, zoomLevel: Int, scale: Float, displayZone: RectF) {

        tiles.filter { tile ->

            tile.zoomLevel == zoomLevel
                    && tile.sessionId==sessionId
                    && tile.bitmap!=null

        }.filter { tile ->

            RectF.intersects(tile.rect, displayZone)

        }.forEach { tile ->

            canvas.drawBitmap(requireNotNull(tile.bitmap), Matrix().apply {

                // Scaling first and then translating by the scaled offset places the tile relative
                // to the display zone's origin in screen pixels.
                postScale(scale, scale)

                postTranslate((tile.rect.left - displayZone.left) * scale, (tile.rect.top - displayZone.top) * scale)

            }, paint)
        }

    }

    protected fun releaseTile(tile: Tile) {

        tile.bitmap = null
        // Passing true interrupts a render that is already running.
        tile.loadingTask?.cancel(true)
        tile.loadingTask = null
    }

    protected fun loadTile(tile: Tile, execute: () -> Unit) {

        // The session is stamped before rendering, so the tile counts as current as soon as its
        // bitmap arrives.
        tile.sessionId = sessionId

        tile.loadingTask?.cancel(false)



        var task: Future<*>? = null
        task = taskManager.submit {
            val rect = tile.rect

            // An empty tile has no bitmap to render
            if (rect.isEmpty) return@submit

            val bitmap = Bitmap.createBitmap(
                rect.width().toInt(),
                rect.height().toInt(),
                Bitmap.Config.ARGB_8888
            )


            tile.bitmap = renderTile(tile,bitmap)

            runOnUiThread {
                // Clears the task only if no newer load has replaced it. task is read here, after
                // the assignment that follows the submit call.
                if (tile.loadingTask === task) tile.loadingTask = null
                execute()
            }

        }
        tile.loadingTask = task

    }

    private fun drawTilesAt(canvas: Canvas, zoomLevel: Int, scale: Float, displayZone: RectF) {

        if (displayZone.isEmpty) return

        // The coordinates are multiplied, not shifted, so the margin grows with distance from the
        // origin: 1000 to 2000 becomes 700 to 2600.
        val offset = 0.3f

        val loadingZone = RectF(
            displayZone.left  * (1f -  offset),
            displayZone.top * (1f - offset),
            displayZone.right * (1f +  offset),
            displayZone.bottom * (1f + offset)
        )

        // Drawing comes before loading, so tiles that are already rendered show at once. Tiles on
        // other levels or outside the loading zone are freed last.
        drawTiles(canvas, zoomLevel, scale, displayZone)

        loadTiles(zoomLevel, loadingZone, displayZone, true)

        releaseTilesOutside( zoomLevel, loadingZone)
    }

}

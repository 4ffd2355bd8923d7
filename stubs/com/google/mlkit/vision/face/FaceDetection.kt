// Stand-in for ML Kit face detection (com.google.mlkit:face-detection), not served from Maven
// Central and backed by an on-device model: this detector has no model and finds no face, so
// FaceCropTransformation crops on the image's centre.
package com.google.mlkit.vision.face

import android.graphics.Rect
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage

/**
 * A detected face: its bounds in the image's pixels.
 */
class Face(val boundingBox: Rect)

class FaceDetector internal constructor() {
    fun process(image: InputImage): Task<List<Face>> = Tasks.forResult(emptyList())

    fun close() {}
}

object FaceDetection {
    @JvmStatic
    fun getClient(): FaceDetector = FaceDetector()
}

// Robolectric shadow standing in for the device's speech engine behind android.speech.tts.TextToSpeech.
// Robolectric's own shadow plays every utterance at once and cannot tell whether the engine is
// speaking; this one keeps the queued utterances until the test plays them (playNext), speaks while
// some are left, and drops them on stop. Registered by the tests that speak (@Config(shadows = ...)).
package stubs.tts

import android.os.Bundle
import android.speech.tts.TextToSpeech
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowTextToSpeech

@Implements(TextToSpeech::class)
class ShadowSpeechEngine : ShadowTextToSpeech() {
    /** Utterance ids waiting to be spoken, in order. */
    val queue = mutableListOf<String>()

    /** Every text handed to the engine. */
    val texts = mutableListOf<String>()

    @Implementation
    override fun speak(text: CharSequence, queueMode: Int, params: Bundle?, utteranceId: String): Int {
        if (isShutdown) return TextToSpeech.ERROR
        if (queueMode == TextToSpeech.QUEUE_FLUSH) queue.clear()
        queue += utteranceId
        texts += text.toString()
        return TextToSpeech.SUCCESS
    }

    @Implementation
    override fun stop(): Int {
        queue.clear()
        return super.stop()
    }

    @Implementation
    protected fun isSpeaking(): Boolean = queue.isNotEmpty()

    /** Speaks the next queued utterance from start to end. */
    fun playNext() {
        val utteranceId = queue.first()
        utteranceProgressListener.onStart(utteranceId)
        queue.removeAt(0)
        utteranceProgressListener.onDone(utteranceId)
    }
}

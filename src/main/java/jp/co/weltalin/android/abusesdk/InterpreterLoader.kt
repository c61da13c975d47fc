/*
 * Copies the whole asset into a direct native-order buffer. rewind moves the position that put
 * left at the end back to zero, so the model is read from the start.
 */
package jp.co.weltalin.android.abusesdk

import android.content.Context
import org.tensorflow.lite.Interpreter
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * assets のモデルを読み込んで TensorFlow Lite の Interpreter を作る
 */
internal fun loadInterpreter(context: Context, assetName: String): Interpreter {
    val bytes = context.assets.open(assetName).use { it.readBytes() }
    val model = ByteBuffer.allocateDirect(bytes.size).order(ByteOrder.nativeOrder())
    model.put(bytes).rewind()
    return Interpreter(model)
}

/*
 * Scores a text with a two-stage TensorFlow Lite pipeline. A shared first model turns the encoded
 * text and its mask into intermediate features. One of two second models, chosen by post type,
 * turns those features and the mask into three scores. initialize loads all three interpreters and
 * the encoder on the class's own scope, predict and predictAsync run one inference at a time under
 * a Mutex, and ON_DESTROY cancels that scope and closes the interpreters once the lock is free.
 */
package jp.co.weltalin.android.abusesdk

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.tensorflow.lite.Interpreter
import kotlin.coroutines.CoroutineContext

/**
 * AbusePredictor 本体
 */
internal class AbusePredictorInternal(
    lifecycle: Lifecycle,
    private val coroutineDispatcher: CoroutineContext = Dispatchers.Default
) : CoroutineScope {


    /**
     * Set only after all three interpreters and the encoder have loaded; a load that throws leaves
     * it false.
     */
    var isInitialized = false
        private set

    /**
     * Null until initialize loads it; predictLocked reads it and onDestroy closes it, both while
     * holding predictLock.
     */
    private var firstHalfModel: Interpreter? = null
    private var secondHalfAnsModel: Interpreter? = null
    private var secondHalfQueModel: Interpreter? = null
    private var textEncoder: TextEncoder? = null

    /**
     * Parent of every coroutine launched here, so cancelling it stops pending initialize and
     * predictAsync work.
     */
    private val job: Job = Job()

    /**
     * Most recent predictAsync coroutine, kept so the next call can cancel it.
     */
    private var predictJob: Job? = null

    /**
     * Coroutines launched here run on the dispatcher (Default unless one is injected) as children
     * of job.
     */
    override val coroutineContext: CoroutineContext
        get() = coroutineDispatcher + job

    init {
        lifecycle.addObserver(object : LifecycleObserver {

            @Suppress("UNUSED_PARAMETER")
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy(owner: LifecycleOwner) {
                job.cancel()
                // A fresh scope is needed because job is already cancelled and would reject new
                // work; taking predictLock waits for a running prediction to finish before its
                // interpreters are closed.
                CoroutineScope(coroutineDispatcher).launch {
                    predictLock.withLock {
                        // Each close is wrapped separately so one failure does not leave the
                        // others open.
                        runCatching { firstHalfModel?.close() }
                        runCatching { secondHalfAnsModel?.close() }
                        runCatching { secondHalfQueModel?.close() }
                    }
                }
            }
        })
    }

    fun initialize(context: Context, listener: AbusePredictorInitializeListener? = null) {
        // The call returns at once, and the listener is invoked from the dispatcher's thread
        // rather than the caller's.
        launch {
            runCatching { initializeInterpreter(context) }
                .onSuccess { listener?.onSuccess() }
                .onFailure { listener?.onError(it) }
        }
    }

    private fun initializeInterpreter(context: Context) {
        // A repeated initialize after success loads nothing but still reports onSuccess.
        if (isInitialized) {
            return
        }
        firstHalfModel = loadInterpreter(context, "first_half.tflite")
        secondHalfAnsModel = loadInterpreter(context, "second_half_ans.tflite")
        secondHalfQueModel = loadInterpreter(context, "second_half_que.tflite")
        textEncoder = TextEncoder(context)
        isInitialized = true
    }

    /**
     * 予測を行う
     * @param postType 予測するテキストが回答か質問かを指定
     * @param inputText 予測対象のテキスト
     * @return 予測結果を返す
     */
    suspend fun predict(postType: PostType, inputText: String): PredictionResultInternal =
        predictLock.withLock { predictLocked(postType, inputText) }

    // one prediction at a time (@Synchronized can't hold across a suspend function)
    private val predictLock = Mutex()

    private suspend fun predictLocked(postType: PostType, inputText: String): PredictionResultInternal {
        val secondHalfModel = when (postType) {
            PostType.QUESTION -> secondHalfQueModel
            PostType.ANSWER -> secondHalfAnsModel
        }
        val firstHalfModel = firstHalfModel
        val textEncoder = textEncoder
        if (firstHalfModel == null || secondHalfModel == null || textEncoder == null) {
            // Until initialization finishes, every prediction returns all-zero scores instead of
            // failing.
            return PredictionResultInternal.Success(0f, 0f, 0f)
        }
        val encodedSeq = textEncoder.encode(inputText)
        val mask = textEncoder.mask(inputText)
        val firstHalfOutput = runFirstHalf(firstHalfModel, encodedSeq, mask)
        val result = runSecondHalf(secondHalfModel, firstHalfOutput, mask)
        // Output order differs from constructor order: for an output of [a, b, c] the result is
        // Success(c, a, b).
        return PredictionResultInternal.Success(result[2], result[0], result[1])
    }

    /**
     * 非同期に予測を行う
     * @param postType 予測するテキストが回答か質問かを指定
     * @param inputText 予測対象のテキスト
     * @param onCompletion 結果を受け取るコールバック
     * @see PredictionResultInternal
     */
    fun predictAsync(
        postType: PostType,
        inputText: String,
        onCompletion: (PredictionResultInternal) -> Unit
    ) {
        // Cancels the previous prediction, leaving a pending initialize running, so only
        // the most recent request runs to completion.
        predictJob?.cancel()
        predictJob = launch {
            // Any exception, including cancellation by a newer predictAsync or by destroy, is
            // reported as Canceled rather than rethrown.
            runCatching {
                predict(postType, inputText).let { onCompletion(it) }
            }.onFailure { onCompletion(PredictionResultInternal.Canceled) }
        }
    }

    /**
     * 一段目の処理を行う
     * キャンセルした場合は例外を投げるが発生した例外は呼び出し元に伝わらない
     * @param model 一段目に対応する TensorFlow Lite Model
     * @param encodedSeq 入力文字列をエンコードした結果
     * @param mask 入力文字列から計算したマスク
     */
    private suspend fun runFirstHalf(
        model: Interpreter,
        encodedSeq: IntArray,
        mask: FloatArray
    ): Array<Array<FloatArray>> = withContext(coroutineContext) {
        // This context is the class's scope, so after ON_DESTROY cancels job this throws before
        // the interpreter runs.
        ensureActive()
        val inputs = arrayOf(encodedSeq, mask)
        val output = Array(1) {
            // The output buffer holds 1 × 401 × 192 floats (76,992 values), and its shape must
            // match the first model's output tensor 0.
            Array(401) {
                FloatArray(192)
            }
        }
        model.runForMultipleInputsOutputs(inputs, mapOf(0 to output))
        output
    }

    /**
     * 二段目の処理を行う
     * キャンセルした場合は例外を投げるが発生した例外は呼び出し元に伝わらない
     * @param model 二段目に対応する TensorFlow Lite Model
     * @param firstHalfOutput 一段目の処理結果
     * @param mask 入力文字列から計算したマスク
     * @return 予測結果を返す
     */
    private suspend fun runSecondHalf(
        model: Interpreter,
        firstHalfOutput: Array<Array<FloatArray>>,
        mask: FloatArray
    ): FloatArray = withContext(kotlin.coroutines.coroutineContext) {
        // This checks the caller's own context, so a predictAsync call superseded between the two
        // stages stops here.
        ensureActive()
        // The first stage's full output tensor is fed together with the same mask used there.
        val inputs = arrayOf(firstHalfOutput, mask)
        // Receives the second model's three scores from output tensor 0.
        val output = FloatArray(3)
        model.runForMultipleInputsOutputs(inputs, mapOf(0 to output))
        output
    }

    companion object
}

/*
 * create wraps the process-wide default Random, so every generator it makes draws from one shared
 * source.
 */
package jp.co.weltalin.android.abusesdk

import kotlin.random.Random

/**
 * 判定するテキストの長さの閾値に足すずらし幅を返す
 */
internal interface RandomGenerator {
    fun next(): Int

    companion object {
        /** 0 から 9 までを返す */
        fun create(): RandomGenerator = object : RandomGenerator {
            override fun next(): Int = Random.nextInt(10)
        }
    }
}

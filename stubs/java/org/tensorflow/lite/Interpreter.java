/*
 * STAND-IN for TensorFlow Lite's Interpreter (org.tensorflow.lite), whose runtime is native to
 * Android and can't load here: only the members the abuse check calls. It evaluates no model. A
 * float[] output (the second stage's three scores) is filled from the system property
 * "abusesdk.standin.scores", three comma-separated numbers in the model's output order (zeros when
 * it is unset); any other output (the first stage's) is left as it is.
 */
package org.tensorflow.lite;

import java.nio.ByteBuffer;
import java.util.Map;

public final class Interpreter implements AutoCloseable {

    /** Takes the model; the stand-in doesn't read it. */
    public Interpreter(ByteBuffer model) {
    }

    public void runForMultipleInputsOutputs(Object[] inputs, Map<Integer, Object> outputs) {
        String[] scores = System.getProperty("abusesdk.standin.scores", "0,0,0").split(",");
        for (Object output : outputs.values()) {
            if (output instanceof float[]) {
                for (int i = 0; i < ((float[]) output).length; i++) {
                    ((float[]) output)[i] = Float.parseFloat(scores[i].trim());
                }
            }
        }
    }

    /**
     * Does nothing, so runs still work afterwards; TensorFlow Lite frees its native interpreter
     * and throws on later use.
     */
    @Override
    public void close() {
    }
}

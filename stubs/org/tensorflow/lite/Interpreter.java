// Plain stand-in for TensorFlow Lite's Interpreter (no served package runs here): the members
// the indoor/outdoor detector calls. It holds the model buffer and runs nothing; run() leaves
// the output as it is.
package org.tensorflow.lite;

import java.nio.ByteBuffer;

public class Interpreter implements AutoCloseable {
    public static class Options {
        boolean allowFp16PrecisionForFp32;

        public Options setAllowFp16PrecisionForFp32(boolean allow) {
            allowFp16PrecisionForFp32 = allow;
            return this;
        }
    }

    private ByteBuffer model;

    public Interpreter(ByteBuffer model, Options options) {
        if (model == null) {
            throw new IllegalArgumentException("model buffer is null");
        }
        this.model = model;
    }

    /**
     * Unlike TensorFlow Lite, which runs the model and fills the output, this stub leaves the
     * output unchanged.
     */
    public void run(Object input, Object output) {
        if (model == null) {
            throw new IllegalStateException("interpreter closed");
        }
    }

    @Override
    public void close() {
        model = null;
    }
}

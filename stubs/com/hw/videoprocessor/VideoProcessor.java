// Stand-in for com.hw.videoprocessor.VideoProcessor of the VideoProcessor library (not served by
// any registry here). A plain stand-in: re-encoding at another size, bitrate and frame rate is the
// device codec's work, so process() writes the output file as a copy of the input.
package com.hw.videoprocessor;

import android.content.Context;
import android.util.Log;

import com.hw.videoprocessor.util.CL;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        private String input;
        private String output;
        private int outWidth;
        private int outHeight;
        private int bitrate;
        private int frameRate;

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        public Processor bitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Processor frameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public void process() throws IOException {
            if (CL.isLogEnable()) {
                Log.i("VideoProcessor", input + " -> " + output + " " + outWidth + "x" + outHeight
                        + " bitrate:" + bitrate + " frameRate:" + frameRate);
            }
            try (InputStream in = new FileInputStream(input); OutputStream out = new FileOutputStream(output)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
        }
    }
}

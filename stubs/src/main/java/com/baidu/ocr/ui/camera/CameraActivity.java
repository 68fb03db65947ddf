/* Device stand-in for the OCR SDK's camera screen: there is no camera here, so "taking a photo"
 * writes a plain grey frame as a real PNG file to KEY_OUTPUT_FILE_PATH and returns RESULT_OK
 * with that path. Written for this app from its callers; not the original. */
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class CameraActivity extends Activity {

    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_GENERAL = "general";

    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;
    private static final int FRAME_RGB = 0x808080;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        try {
            writeFrame(new File(path));
            setResult(RESULT_OK, new Intent().putExtra(KEY_OUTPUT_FILE_PATH, path));
        } catch (IOException e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Writes a plain frame as an 8-bit RGB PNG. */
    private static void writeFrame(File file) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
        for (int y = 0; y < HEIGHT; y++) {
            deflater.write(0); // no filter
            for (int x = 0; x < WIDTH; x++) {
                deflater.write(FRAME_RGB >> 16);
                deflater.write(FRAME_RGB >> 8 & 0xff);
                deflater.write(FRAME_RGB & 0xff);
            }
        }
        deflater.close();
        file.getParentFile().mkdirs();
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
        writeChunk(out, "IHDR", ByteBuffer.allocate(13).putInt(WIDTH).putInt(HEIGHT)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        writeChunk(out, "IDAT", pixels.toByteArray());
        writeChunk(out, "IEND", new byte[0]);
        out.close();
    }

    private static void writeChunk(DataOutputStream out, String type, byte[] data)
            throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}

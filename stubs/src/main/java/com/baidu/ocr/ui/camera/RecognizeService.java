/* Replacement for the OCR SDK's recognition service: the cloud OCR service cannot be had here,
 * so the picture is handed to Debian's tesseract (chi_sim+eng) and the answer is built in the
 * service's JSON form (words_result[].words, words_result_num). Written for this app from its
 * callers; not the original. */
package com.baidu.ocr.ui.camera;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class RecognizeService {

    public interface ServiceListener {
        /** The service's JSON, or "" when recognition failed. */
        void onResult(String result);
    }

    /** Recognises the text in the picture off the main thread, as a network call would. */
    public static void recGeneralBasic(Context ctx, final String filePath,
            final ServiceListener listener) {
        new Thread("RecognizeService") {
            @Override
            public void run() {
                listener.onResult(recognize(filePath));
            }
        }.start();
    }

    private static String recognize(String filePath) {
        try {
            Process process = new ProcessBuilder("tesseract", filePath, "stdout", "-l",
                    "chi_sim+eng").redirectError(ProcessBuilder.Redirect.INHERIT).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), "UTF-8"));
            JSONArray words = new JSONArray();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    words.put(new JSONObject().put("words", line.trim()));
                }
            }
            if (process.waitFor() != 0) {
                return "";
            }
            return new JSONObject().put("log_id", System.currentTimeMillis())
                    .put("words_result_num", words.length()).put("words_result", words)
                    .toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}

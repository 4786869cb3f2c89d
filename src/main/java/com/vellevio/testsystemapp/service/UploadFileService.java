package com.vellevio.testsystemapp.service;

import android.os.Handler;

import java.util.List;
import java.util.Map;

public interface UploadFileService {
    /**
     * Uploads one local file of an allowed type, with form parameters, to the url, and reports back through the handler.
     */
    void uploadFile(Handler handler, String filePath, List<String> fileTypes, Map<String, String> params, String url);
}

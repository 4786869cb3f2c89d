package com.vellevio.testsystemapp.service;

import android.os.Handler;

import java.util.List;
import java.util.Map;

public interface UploadFileService {
    /**
     * Takes a list of local file paths plus form parameters, and reports back through the handler.
     */
    void uploadFile(Handler handler, String path, List<String> filePathList, Map<String, String> params, String fileName);
}

package com.tallario.video.paike.upload.controller;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.HashMap;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Base for controllers that send one file plus text fields as a multipart form.
 */
public abstract class OKUploadController<Listener> extends OKHttpController<Listener> {


    public OKUploadController() {
    }

    public OKUploadController(Listener listener) {
        setListener(listener);
    }


    /**
     * if the upload file has some parameters, or image or media file, you can use this LoadTask
     */
    protected abstract class BaseUpLoadTask<Output> extends LoadTask<File, Output> {
        /**
         * A null or missing file is skipped without error, and the request then carries only the
         * parameters.
         */
        @Override
        protected RequestBody postBody(File file) {

            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            //add the post file
            if (null != file && file.exists()) {
                String fileName = file.getName();
                // The file is sent under the form name "file", with a MIME type guessed from its
                // name.
                builder.addFormDataPart("file", fileName, RequestBody.create(MediaType.parse(guessMimeType(fileName)), file));
            }

            //add the post parameters
            HashMap<String, String> params = new HashMap<String, String>();
            // Subclasses fill the map. HashMap iteration order is unspecified, so the parts go out
            // in no fixed order.
            addParams(params);
            if (null != params && !params.isEmpty()) {
                for (String key : params.keySet()) {
                    builder.addPart(Headers.of("Content-Disposition", "form-data; name=\"" + key + "\""), RequestBody.create(null, params.get(key)));
                }
            }
            return builder.build();
        }


        /**
         * Try to guess the MIME type from the file extension.
         */
        private String guessMimeType(String filename) {
            FileNameMap fileNameMap = URLConnection.getFileNameMap();
            String contentType = fileNameMap.getContentTypeFor(filename);
            // Extensions missing from the JDK file-name map fall back to the generic binary type.
            if (contentType == null) {
                contentType = "application/octet-stream";
            }
            return contentType;
        }

        /**
         * add some parameters for the request
         */
        protected abstract void addParams(HashMap<String, String> params);

    }
}

package app.core;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The upload callback that the app gives to StatTracker: POSTs each batch of analytics JSON to the
 * backend without waiting for the result.
 */
public class BoxLogUploader implements UploadCallback {

    public static final String UPLOAD_URL = "http://api.example/statistics/upload";

    @Override
    public void onUpload(String results) {
        // Nothing waits for the result: success is ignored and a failure is only logged, so a
        // failed batch is not resent from here. results is sent as the JSON body exactly as given.
        RetrofitHttpManager.post(UPLOAD_URL)
                .requestBody(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), results))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.log("BoxLogUploader", "upload failed: " + e.getMessage());
                    }
                });
    }
}

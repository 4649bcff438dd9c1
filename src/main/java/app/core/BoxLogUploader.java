package app.core;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * 应用交给 BoxTracker2 的上报回调：把每批统计 JSON POST 到后台。
 * 在上报线程里等待结果，成功时返回 true，队列随后删除这批记录。
 */
public class BoxLogUploader implements UploadCallback {

    public static final String UPLOAD_URL = "http://api.example/statistics/upload";

    @Override
    public boolean onUpload(String results) {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicBoolean success = new AtomicBoolean(false);
        RetrofitHttpManager.post(UPLOAD_URL)
                .requestBody(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), results))
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onSuccess(String s) {
                        success.set(true);
                        done.countDown();
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.log("BoxLogUploader", "upload failed: " + e.getMessage());
                        done.countDown();
                    }
                });
        try {
            done.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return success.get();
    }
}

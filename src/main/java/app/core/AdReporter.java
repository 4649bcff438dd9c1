/*
 * Builds signed JSON reports and posts them to one of two server endpoints, then hands the
 * server's reply or the error message to a caller-supplied callback. Both report methods take the
 * same steps: put the device id at the top level, fill a nested data object, hash the data
 * object's text followed by the device id and a fixed suffix with MD5, store that hash as sign,
 * and post the whole object as UTF-8 JSON. The request is asynchronous, so results arrive only
 * through ResultCallback.
 */
package app.core;

import com.alibaba.fastjson.JSONObject;
import com.melneza.baseutils.MD5Util;
import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class AdReporter {
    private static AdReporter instance;

    /**
     * Creates the shared instance on first use; later calls return the same object.
     */
    public static AdReporter getInstance() {
        if (instance == null)
            instance = new AdReporter();
        return instance;
    }

    /**
     * Reports a video event to the reward-save URL; ad_id is fixed at "1001" and if_video at 1,
     * and the other data fields come from the arguments.
     */
    public void reportVideo(String deviceId, int deleve, String status, String videoType, final ResultCallback callback) {

        // fastjson's JSONObject(true) keeps insertion order, so the body serializes as device_id,
        // data, sign in that order.
        JSONObject rootObj = new JSONObject(true);

        try {
            rootObj.put("device_id", deviceId);

            // The sign is computed from this object's own toString, the same text that is embedded
            // in the body, so a field added to dataObj after the signing step would not be covered
            // by the hash.
            JSONObject dataObj = new JSONObject();
            dataObj.put("deleve", deleve);
            dataObj.put("ad_id", "1001");
            dataObj.put("status", status);
            dataObj.put("if_video", 1);
            dataObj.put("video_type", videoType);

            rootObj.put("data", dataObj);

            // Signature input is the data text, then the device id, then the suffix; for data
            // {"a":1} and device "d1", the hashed string starts with {"a":1}d1.
            String waitStr = dataObj.toString() + deviceId + "SIGN_SALT_PLACEHOLDER";
            String md5String = MD5Util.md5(waitStr);
            Logger.log("wp_md5", "md5String = " + md5String);

            rootObj.put("sign", md5String);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), rootObj.toString());
        RetrofitHttpManager
                .post(ServerConfig.rewardSaveUrl)
                .requestBody(requestBody)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {
                        // Failures reach the same onResult as successes, carrying the exception
                        // message instead of a server reply.
                        if (callback != null)
                            callback.onResult(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Object o) {
                        // The success payload is cast to String and passed through unchanged as
                        // the raw response text.
                        notifyResult((String) o);
                    }

                    public void notifyResult(String appsInfoStr) {
                        if (callback != null)
                            callback.onResult(appsInfoStr);
                    }
                });
    }

    /**
     * Reports an ad event to the user-stat URL with the same signing scheme; here the data holds
     * ad_id, deleve, times and status.
     */
    public void reportAd(String deviceId, int deleve, String adId, int times, String status, final ResultCallback callback) {

        JSONObject rootObj = new JSONObject(true);

        try {
            rootObj.put("device_id", deviceId);

            // JSONObject(false) gives an unordered map, like the no-argument constructor used in
            // reportVideo.
            JSONObject dataObj = new JSONObject(false);
            dataObj.put("ad_id", adId);
            dataObj.put("deleve", deleve);
            dataObj.put("times", times);
            dataObj.put("status", status);

            rootObj.put("data", dataObj);

            String waitStr = dataObj.toString() + deviceId + "SIGN_SALT_PLACEHOLDER";
            String md5String = MD5Util.md5(waitStr);
            Logger.log("wp_md5", "md5String = " + md5String);

            rootObj.put("sign", md5String);
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), rootObj.toString());
        RetrofitHttpManager
                .post(ServerConfig.userStatUrl)
                .requestBody(requestBody)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onError(ApiException e) {
                        if (callback != null)
                            callback.onResult(e.getMessage());
                    }

                    @Override
                    public void onSuccess(Object o) {
                        notifyResult((String) o);
                    }

                    public void notifyResult(String appsInfoStr) {
                        if (callback != null)
                            callback.onResult(appsInfoStr);
                    }
                });
    }

    /**
     * Receives either the server's response text or an error message.
     */
    public interface ResultCallback {
        void onResult(String jsonStr);
    }
}

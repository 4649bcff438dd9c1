/*
 * JsonClient built on HttpURLConnection that works synchronously on the calling thread. openUrl
 * requests a URL and discards the reply. postJson sends a JSON body, reads a 200 reply, and then
 * calls either onSuccess with a JSONObject or onError with a message. Both the Accept header and
 * the way the reply is parsed depend on SdkContext's useJson flag.
 */
package app.core;

import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

class UrlJsonClient implements JsonClient {


    @Override
    public void openUrl(String url) {
        try {
            URL urlobj = new URL(url);
            // Opening and closing the input stream is enough to send the request; the body is
            // never read.
            urlobj.openConnection().getInputStream().close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postJson(String url, JSONObject data, JsonCallback callback) {
        // When useJson is false the reply is parsed by StreamUtils and passed on without the
        // "error" check.
        boolean json=SdkContext.getInstance().useJson;
        SdkUtils.logDebug(data.toString());
        HttpURLConnection conn=null;
        DataOutputStream dos=null;
        InputStream inputStream=null;
        try{
            URL urlobj = new URL(url);
            conn= (HttpURLConnection) urlobj.openConnection();
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("User-Agent", "sgsdk.tgsdklib");
            conn.setRequestProperty("Content-Type", "application/json");
            // Asks for JSON or XML to match how the reply will be parsed below.
            conn.setRequestProperty("Accept", json?"application/json":"text/xml");
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            dos=new DataOutputStream(conn.getOutputStream());
            dos.write(data.toString().getBytes("UTF-8"));
            dos.flush();
            dos.close();
            // Only status 200 counts as success; any other code, including other 2xx values, is
            // reported to onError with the code appended.
            if(conn.getResponseCode()==200){
                inputStream=conn.getInputStream();
            }else{
                callback.onError("网络请求错误:"+conn.getResponseCode());
                return;
            }
            String text= StreamUtils.readStreamToString(inputStream);
            SdkUtils.logDebug(text);
            if(!TextUtils.isEmpty(text)){
                if(!json){
                    callback.onSuccess(StreamUtils.parseJson(text));
                }else{
                    JSONObject object=null;
                    try{
                        object=new JSONObject(text);
                        // getString throws if "error" is absent, which lands in the JSONException
                        // handler and is reported as a parse error; an "error" that is present but
                        // empty means success.
                        if(TextUtils.isEmpty(object.getString("error"))){
                            callback.onSuccess(object);
                        }else{
                            callback.onError(object.getString("error"));
                        }
                        // Returning here keeps the parse-error callback below from firing after a
                        // result has been delivered.
                        return;
                    }catch (JSONException ex){
                        ex.printStackTrace();
                    }
                    callback.onError("数据解析错误");
                }
            }else{
                callback.onError("数据解析错误");
            }
        }catch (IOException e){
            e.printStackTrace();
            callback.onError("网络请求错误");
        }finally {
            try{
                if(dos!=null){
                    dos.close();
                }
                if(inputStream!=null){
                    inputStream.close();
                }
            }catch (IOException e){
                e.printStackTrace();
            }
            if(conn!=null){
                conn.disconnect();
            }
        }

    }
}

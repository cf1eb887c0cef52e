/*
 * Runs one HTTP request off the main thread, picking a plain GET or one of four POST styles by the
 * type code given at construction. execute keeps the parameter listener, interrupts any unfinished
 * earlier request, then starts a WeakAsyncTask whose background step calls doInBack and whose
 * string result goes to the AsyncTaskResultListener. doInBack checks the URL and network, asks the
 * listener for name/value pairs at that moment, builds the request object for the type and keeps
 * it in a field. interruptRequest uses that field and the same type code to abort the request
 * before cancelling the task.
 */
package com.vallavex.guancha.asynctask;

import android.content.Context;
import android.text.TextUtils;

import com.vallavex.guancha.errors.ErrorMG;
import com.vallavex.guancha.tools.HttpTool;
import com.vallavex.guancha.tools.L;
import com.vallavex.guancha.tools.Utils;
import com.vallavex.guancha.utils.CommonTool;

import java.util.List;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;

/**
 * 网络请求执行类
 */
public class HttpExecute {

    /**
     * Asked on the background thread for parameters on each run; when null, nvps keeps whatever an
     * earlier run left, null at first.
     */
    private ExecuteListener listener;

    private List<NameValuePair> nvps;
    /**
     * Type codes that select the branch in both doInBack and interruptRequest; any other value
     * sends no request and yields a null result.
     */
    public static final int GET = 0;
    public static final int POST_FILE = 1;
    public static final int POST_TEXT = 2;
    public static final int POST_WITH_POSTMETHOD = 3;
    public static final int POST_WITH_CONTENTBODY = 4;

    public interface ExecuteListener {
        List<NameValuePair> setNVPParameter();
    }

    private String url;

    /**
     * The current task; null before the first execute and after interruptRequest cancels it.
     */
    private WeakAsyncTask<String, String, String, Context> wat = null;
    private HttpGet httpget = null;
    private HttpPost httppost = null;
    private int httpType;

    private String uploadfilename; // 上传的文件的名字:POST_WITH_POSTMETHOD
    private String uploadfile;// 上传的文件或文件数组:POST_WITH_POSTMETHOD
    private PostMethod postmethod = null; // POST_WITH_POSTMETHOD

    /**
     * uploadfile is read by POST_FILE, POST_WITH_POSTMETHOD and POST_WITH_CONTENTBODY, uploadname
     * only by the last two; GET and POST_TEXT ignore both.
     */
    public HttpExecute(int httpType, String url, String uploadname, String uploadfile) {
        this.url = url;
        this.uploadfilename = uploadname;
        this.uploadfile = uploadfile;
        this.httpType = httpType;
    }

    public void execute(Context context, ExecuteListener listener, AsyncTaskProgressListener atpl,
                        AsyncTaskResultListener<String> atrl) {
        this.listener = listener;
        // Must run before wat is replaced: afterwards no field would reach the earlier task or its
        // request to abort them.
        interruptRequest();
        wat = new WeakAsyncTask<String, String, String, Context>(context, atpl, atrl) {
            @Override
            public String executeInBackground(Context weakTarget, String... p) throws Exception {
                String result = null;
                // An empty URL ends the task with a null result and no error, so doInBack's own
                // empty check never fires from this path.
                if (TextUtils.isEmpty(url) == false) {
                    result = doInBack(weakTarget, httpType);
                }
                return result;
            }
        };

        wat.execute();
    }

    private String doInBack(Context context, int httpType) throws Exception {

        if (TextUtils.isEmpty(url)) {
            // 显示无数据
            throw ErrorMG.throwError(context, "HD_10002");
        }

        boolean bh = CommonTool.checkNetWorkStatus(context);
        if (bh == false) {
            // 显示无网络连接
            throw ErrorMG.throwError(context, "HD_10006");
        }

        // Parameters are taken here, just before the request, so setNVPParameter runs on the
        // background thread.
        if (listener != null) {
            nvps = listener.setNVPParameter();
        }

        String result = null;
        // Each branch stores its request object in a field before the blocking send, which is what
        // lets interruptRequest abort it mid-transfer.
        switch (httpType) {
            case GET:
                // The encoded URL is kept apart from the url field, so a later GET on the same
                // instance starts again from the plain URL.
                String getUrl = Utils.encodeUrl(url, nvps);
                L.d("\ufffd\ufffd\ufffd\ufffd\u00b7\ufffd\ufffd\ufffd\ufffd", getUrl);
                httpget = new HttpGet(getUrl);
                result = HttpTool.get(context, httpget);
                break;
            case POST_FILE:
                httppost = new HttpPost(url);
                result = HttpTool.post_file(context, nvps, uploadfile, httppost);
                break;
            case POST_TEXT:
                httppost = new HttpPost(url);
                result = HttpTool.post_text(context, nvps, httppost);
                break;
            case POST_WITH_POSTMETHOD:
                postmethod = new PostMethod(url);
                result = HttpTool.post_with_postMethod(context, uploadfile, uploadfilename, nvps, postmethod);
                break;
            case POST_WITH_CONTENTBODY:
                httppost = new HttpPost(url);
                result = HttpTool.post_with_contentBody(context, uploadfile, uploadfilename, nvps, httppost);
                break;
            default:
                break;
        }
        return result;
    }

    public void interruptRequest() {
        if (wat != null && wat.getStatus() != android.os.AsyncTask.Status.FINISHED) {
            switch (httpType) {
                case GET:
                    if (httpget != null) {
                        httpget.abort();
                        httpget = null;
                    }
                    break;
                case POST_FILE:
                    if (httppost != null) {
                        httppost.abort();
                        httppost = null;
                    }
                    break;
                case POST_TEXT:
                    if (httppost != null) {
                        httppost.abort();
                        httppost = null;
                    }
                    break;
                case POST_WITH_POSTMETHOD:
                    if (postmethod != null) {
                        // For the commons-httpclient PostMethod, releaseConnection hands the
                        // connection back to its manager after the abort.
                        postmethod.abort();
                        postmethod.releaseConnection();
                        postmethod = null;
                    }
                    break;
                case POST_WITH_CONTENTBODY:
                    if (httppost != null) {
                        httppost.abort();
                        httppost = null;
                    }
                    break;
                default:
                    break;
            }
            // Nulling wat makes later interruptRequest calls do nothing until the next execute.
            wat.cancel(true);
            wat = null;
        }
    }
}

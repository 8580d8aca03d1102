/*
 * Runs one form POST off the main thread through HttpHandler and hands the outcome back on the
 * main thread. onPreExecute can show a loading dialog, and both onPostExecute and onCancelled
 * dismiss it. doInBackground picks post1 for five fixed URLs and post for every other URL, then
 * blocks on the returned Future until HttpHandler's executor has run the request. A subclass gets
 * CorrectResult only for a 200 response with content; every other outcome calls doNOResult.
 */
package cn.daldevik.latte.sso;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import cn.daldevik.latte.widget.AppConfig;
import cn.daldevik.latte.widget.NetLoadDialog;

import java.util.List;
import java.util.concurrent.Future;

import org.apache.http.HttpStatus;

/**
 * 统一管理AsyncTask，更好的控制AsyncTask的执行状况
 */
@SuppressLint("NewApi")
public abstract class DaldevikTask extends AsyncTask<List<String[]>, Integer, HttpResponseWrapper> {
    private String url;
    private Context mContext;
    /**
     * 是否展示加载Dialog
     */
    private boolean isShowDialog = false;
    
    /**
     * With this constructor url stays null and isShowDialog stays false, so no dialog is shown.
     */
    public DaldevikTask(Context mcontext) {
		super();
		this.mContext = mcontext;
	}
    
    public DaldevikTask(Context mcontext,String murl,boolean isShowDialog) {
    	super();
    	this.mContext = mcontext;
    	this.isShowDialog = isShowDialog;
    	this.url = murl;
    }
    
    /**
     * AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the dialog has to be
     * dismissed here as well.
     */
    @Override   
    protected void onCancelled() {
    	super.onCancelled();
    	NetLoadDialog.dismiss(mContext);
    }
    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	Log.d("test", "onPreExecute");
    	if (isShowDialog) {
    		NetLoadDialog.show(mContext);
        }
    }

    @Override
    protected HttpResponseWrapper doInBackground(List<String[]>... params) {
    	Log.d("test", "doInBackground");
        List<String[]> strlist = null;
        HttpResponseWrapper result = null;
        try {
			Future<HttpResponseWrapper> future = null;
        	// These five URLs read params[0] without a length check and go through post1, which
        	// sends AppConfig.CODE_COOKIE as the Cookie header instead of the cookie stored for
        	// the SSO URL.
        	if ("https://app.example/app/app/user/validateimgcode.do".equals(url)
        			|| "https://app.example/app/app/user/validatemsgcode.do".equals(url)
        			|| "https://app.example/app/app/user/add.do".equals(url)
        			|| "https://app.example/app/app/user/validatephone.do".equals(url)
        			|| "https://app.example/app/app/user/getbackpassword.do".equals(url)) {
        		strlist = params[0];
        		future = HttpHandler.post1(mContext, url, AppConfig.SSO_SYNC_COOKIE_URL, strlist);
        	} else {
        		// Other URLs accept execute() with no arguments; strlist then stays null and the
        		// POST is sent without a body.
        		if (params != null && params.length > 0) {
        			strlist = params[0];
        		}
        		future = HttpHandler.post(mContext, url, AppConfig.SSO_SYNC_COOKIE_URL, strlist);
        	} 
			if (future == null) {
				result = null;
			} else {
				// get() holds this background thread until the single-thread executor has run the
				// request. Any failure, including one thrown inside the request, is caught below,
				// and result stays null.
				result = future.get();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        return result;
    }
    
    @Override
    protected void onPostExecute(HttpResponseWrapper result) {
    	super.onPostExecute(result);
    	NetLoadDialog.dismiss(mContext);
    	// A null wrapper, null content and any status other than 200 all lead to doNOResult; for
    	// example, a 404 that is still 404 after HttpHandler's one retry ends up here.
    	if(result == null || result.getContent() == null || result.getStatusCode() != HttpStatus.SC_OK) {
    		doNOResult();
    	} else {
    		CorrectResult(result);
    	}
    }
    @Override
    protected void onProgressUpdate(Integer... values) {
    	super.onProgressUpdate(values);
    }
    
    /**
     * Receives the HttpResponseWrapper as an Object on the main thread, so implementations have to
     * cast it to read the status or content.
     */
    public abstract void CorrectResult(Object result);
    public abstract void doNOResult();
}

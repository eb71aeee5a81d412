/*
 * Bound Android service that lets its clients send HTTP calls. onBind hands out a binder, and the
 * binder's getService returns this instance; the caller then calls get, post and the other
 * methods, which forward to HttpUtils with a JSON response handler. The GET methods join the path
 * and the query text and treat null as empty, while the POST methods pass their arguments on
 * unchanged.
 */
package com.dalvitec.tseven.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RemoteService extends Service {

    private static final String TAG = RemoteService.class.getName();

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made for each bind, but every binder's getService returns the same
        // service instance.
        return new RemoteServiceBinder();
    }
    
    public class RemoteServiceBinder extends Binder {

        public RemoteService getService() {
            return RemoteService.this;
        }
    }
    
    public void get(String action, String args, BaseJsonHttpResponseHandler jsonHttpResponseHandler){
        // No RequestParams are sent, so any query must already be in args: action "list?" and args
        // "page=2" become "list?page=2", which HttpUtils then appends to BASE_URL.
        HttpUtils.get((action==null?"":action)+(args==null?"":args), null, jsonHttpResponseHandler);
    }
    
    public void getRaw(String full, String args, BaseJsonHttpResponseHandler jsonHttpResponseHandler){
        HttpUtils.getRaw((full==null?"":full)+(args==null?"":args), null, jsonHttpResponseHandler);
    }
    
    public void post(String action, RequestParams args, BaseJsonHttpResponseHandler jsonHttpResponseHandler){
    	// Unlike get, a null action is not replaced by an empty string here; it goes to HttpUtils
    	// as null.
    	HttpUtils.post(action, args, jsonHttpResponseHandler);
    }
    
    public void postMoney(String action, RequestParams args, BaseJsonHttpResponseHandler jsonHttpResponseHandler){
        HttpUtils.postMoney(action, args, jsonHttpResponseHandler);
    }
    
    public void postRaw(String full, RequestParams args, BaseJsonHttpResponseHandler jsonHttpResponseHandler){
        HttpUtils.postRaw(full, args, jsonHttpResponseHandler);
    }
    
    
}

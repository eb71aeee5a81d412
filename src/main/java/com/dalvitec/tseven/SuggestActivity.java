/*
 * Collects a suggestion of up to 250 characters and posts it to the server once the remote service
 * is connected. A text watcher refreshes the "n/250" counter on every change and trims input past
 * the limit. The submit tap runs through animateClickView: empty text produces a prompt, and
 * otherwise the text is posted as the "suggest" form field. The response handler closes the screen
 * on code 200 and shows the decoded server error on code 400, leaving the screen open.
 */
package com.dalvitec.tseven;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.service.LaggingConnectionServiceListener;
import com.dalvitec.tseven.service.RemoteService;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class SuggestActivity extends BaseActivity implements View.OnClickListener,LaggingConnectionServiceListener {
    RemoteService myRemoteService;
    EditText suggestEdit;
    TextView suggestTagTxt;
    /**
     * Holds the text read at the last submit tap.
     */
    String suggestStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "SuggestActivity", this);
        setContentView(R.layout.activity_suggest);
        titleBar.setTitleTxt("建议");
        findViewById(R.id.activity_suggest_submit).setOnClickListener(this);
        suggestEdit = (EditText) findViewById(R.id.activity_suggest_inputbox);
        suggestTagTxt = (TextView) findViewById(R.id.activity_suggest_inputboxSize);
        suggestEdit.addTextChangedListener(new TextWatcher() {
            // Captured in beforeTextChanged and read in afterTextChanged for the length check.
            private CharSequence temp;
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                temp = charSequence;
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Shows the current length against the 250 limit, for example "12/250".
                suggestTagTxt.setText(charSequence.length() + "/250");
            }

            @Override
            public void afterTextChanged(Editable editable) {
                editStart = suggestEdit.getSelectionStart();
                editEnd = suggestEdit.getSelectionEnd();
                // Past the limit, the character just before the cursor, plus any selected range,
                // is deleted and the text is set again; setText fires this watcher once more with
                // the trimmed text.
                if (temp.length() > 250) {
                    toast("字数超过限制", Toast.LENGTH_SHORT);
                    editable.delete(editStart - 1, editEnd);
                    int tempSelection = editStart;
                    suggestEdit.setText(editable);
                    suggestEdit.setSelection(tempSelection);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The submit logic runs inside the callback handed to animateClickView, not directly in
        // this listener.
        animateClickView(view, new ClickAnimation() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.activity_suggest_submit:
                        suggestStr = suggestEdit.getText().toString();
                        // TextUtils.isEmpty treats only null or zero length as empty, so text made
                        // only of spaces is still submitted.
                        if (TextUtils.isEmpty(suggestStr)) {
                            toast("请输入您的建议", Toast.LENGTH_SHORT);
                        } else {
                            // Before the service connects, a tap with text does nothing and shows
                            // no message.
                            if (myRemoteService != null) {
                                showProgressDialog("数据提交中");
                                try {
                                    RequestParams params = new RequestParams();
                                    params.add("suggest", suggestStr);
                                    myRemoteService.post("/act=seller_account&op=suggest_add",params, suggestJsonHttpResponseHandler);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onServiceConnected(RemoteService mRemoteService) {
        // Only stores the reference; submitting depends on it being set.
        myRemoteService = mRemoteService;
    }


    /**
     * parseResponse returns null, so the handler reads the raw body and branches on its "code"
     * field.
     */
    private BaseJsonHttpResponseHandler<Gson> suggestJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Gson response) {
            dismissProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(rawJsonResponse);
                int successCode = jsonObject.optInt("code");
                if (successCode == 200) {
                    toast("提交成功，感谢您的支持", Toast.LENGTH_LONG);
                    finish();
                } else if (successCode == 400) {
                    // Here the error sits at datas.error, not in datas itself; if "datas" is not
                    // an object, getJSONObject throws and the generic toast below is shown.
                    String msg = jsonObject.getJSONObject("datas").optString("error");
                    try {
                        msg = URLDecoder.decode(msg,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The screen stays open after an error so the user can edit the text and
                    // submit again.
                    toast(msg, Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                toast("数据获取有问题", Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Gson errorResponse) {
            dismissProgressDialog();
            // A network failure leaves the screen and the text in place, unlike a code-200
            // success.
            toast("网络错误",Toast.LENGTH_SHORT);
        }

        @Override
        protected Gson parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            return null;
        }
    };
}

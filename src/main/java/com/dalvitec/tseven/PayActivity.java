/*
 * Shows an order fetched from a URL passed in the launching intent, then hands that order to an
 * external payment app and reacts to the app's result. onCreate reads the URL and binds the views.
 * When onServiceConnected fires, getOrderInfo sends the request, and the response handler parses
 * the order into payOrderDao and fills the views through setView. A tap on the pay row builds an
 * explicit intent from payOrderDao and starts it for a result. onActivityResult either opens
 * PaySuccessActivity with the order number or shows the app's reason text. payOrderDao is the
 * shared state and stays null until a code-200 response has been parsed.
 */
package com.dalvitec.tseven;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.dalvitec.tseven.base.BaseActivity;
import com.dalvitec.tseven.model.LaLResult;
import com.dalvitec.tseven.model.PayOrderDao;
import com.dalvitec.tseven.service.LaggingConnectionServiceListener;
import com.dalvitec.tseven.service.RemoteService;
import com.dalvitec.tseven.utils.TimeUtils;
import com.dalvitec.tseven.utils.Utils;
import com.dalvitec.tseven.view.OrderStatusView;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends BaseActivity implements View.OnClickListener,LaggingConnectionServiceListener {
    LinearLayout orderListLayout;
    TextView orderName;
    TextView orderNo;
    TextView orderTime;
    TextView orderPrice;
    String payOrderUrl;
    LinearLayout payZhifubao;
    private ImageView zhifubaoCb;
    RemoteService myremoteService;
    PayOrderDao payOrderDao;
    private static final int EPOSREQUEST = 109;
    /**
     * Holds the transaction detail parsed from the payment app's "txndetail" extra after a
     * successful payment; it stays at its previous value if that parse fails.
     */
    LaLResult mLalResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity passes itself as the listener; it implements the connection interface whose
        // onServiceConnected starts the order query.
        super.onCreate(savedInstanceState, "PayActivity", this);
        setContentView(R.layout.activity_order_pay);
        titleBar.setLeftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PayActivity.this.finish();
            }
        });
        initBundle();
        initView();
    }

    /**
     * payOrderUrl stays null when the intent has no extras or no "bundle_payOrderUrl" key.
     */
    private void initBundle() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                payOrderUrl = bundle.getString("bundle_payOrderUrl");
            }
        }
    }

    private void initView() {
        orderName = (TextView) findViewById(R.id.tv_order_Name);
        orderNo = (TextView) findViewById(R.id.tv_order_No);
        orderTime = (TextView) findViewById(R.id.tv_order_Time);
        orderPrice = (TextView) findViewById(R.id.tv_order_price);
        orderListLayout = (LinearLayout) findViewById(R.id.tv_order_totalContentLayout);
        zhifubaoCb = (ImageView) findViewById(R.id.ll_pay_order_zhifubao_cb);
        zhifubaoCb.setVisibility(View.GONE);
        payZhifubao = (LinearLayout) findViewById(R.id.ll_pay_zhifubao_ll);
        payZhifubao.setOnClickListener(this);
        payZhifubao.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the header fields and one OrderStatusView row per goods item from payOrderDao; an
     * empty add time shows "无". Existing rows are removed before rows are added, so a repeated
     * response does not duplicate them. An empty or null goods list leaves any existing rows in
     * place.
     */
    private void setView() {
        if (payOrderDao != null) {
            if (!Utils.isStringEmpty(payOrderDao.getAddTime())) {
                orderTime.setText(payOrderDao.getAddTime());
            } else {
                orderTime.setText("无");
            }
            orderName.setText(payOrderDao.getGoodsName());
            orderNo.setText(payOrderDao.getOrderSn());
            orderPrice.setText(getString(R.string.money_sign) + payOrderDao.getTotalprice());
            if (payOrderDao.getList() != null && !payOrderDao.getList().isEmpty()) {
                if (orderListLayout.getChildCount() > 0) {
                    orderListLayout.removeAllViews();
                }
                for (int i = 0; i < payOrderDao.getList().size(); i++) {
                    OrderStatusView orderStatusView = new OrderStatusView(this);
                    orderStatusView.setStatusViewTxt(payOrderDao.getList().get(i).getGoodsName(), "x " + payOrderDao.getList().get(i).getOrderNum(),
                            "数量", R.color.A333333);
                    orderListLayout.addView(orderStatusView);
                }
            }
        }
    }

    /**
     * Converts a price string to an integer by multiplying by 100 and truncating, for example
     * "12.5" gives 1250; parseDouble throws on null or non-numeric input.
     */
    private int getMoney(String totalPrice) {
        double money = Double.parseDouble(totalPrice);
        return (int) (money * 100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_pay_zhifubao_ll:
                // Passes pay type "0" and processing code "000000" into the payment bundle.
                LaKaLaPay("0","000000");
                break;
            default:
                break;
        }
    }

    /**
     * Starts the payment activity by explicit component. Amount and order number come from
     * payOrderDao, so a tap before the order has loaded throws inside the try and a toast says so.
     * The same holds when the payment app is not installed.
     */
    public void LaKaLaPay(String payType,String proccd) {
        try {
            ComponentName component = new ComponentName("com.lkl.cloudpos.payment",
                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            Intent intent = new Intent();
            intent.setComponent(component);
            Bundle bundle = new Bundle();

            bundle.putString("msg_tp", "0200"); //消息类型
            bundle.putString("pay_tp", payType);  //支付类型
            bundle.putString("proc_tp", "00"); //处理码
            bundle.putString("proc_cd", proccd);  //交易处理码

            // The amount is sent as the order's totalprice string exactly as the server returned
            // it.
            bundle.putString("amt", payOrderDao.getTotalprice());   //交易金额
            bundle.putString("order_no", payOrderDao.getOrderSn());           //订单号
            bundle.putString("appid", "com.dalvitec.zmyouorderscan");        //调用方id
            bundle.putString("time_stamp", TimeUtils.getTimeyyyyMMddHHmmss(System.currentTimeMillis()));       //时间戳。格式为yyyyMMddHHmmss
            bundle.putString("order_info", "订单商品明细单价等    xxxxxx");   //订单内容

            // Each goods item adds one "name count" line under the header; when there are no
            // items, the whole text is replaced by "无".
            String printStr = "订单明细\n";
            if (payOrderDao.getList() != null && !payOrderDao.getList().isEmpty()) {
                for (int i = 0; i < payOrderDao.getList().size(); i++) {
                    printStr += payOrderDao.getList().get(i).getGoodsName() + " " + payOrderDao.getList().get(i).getOrderNum() + " \n";
                }
            } else {
                printStr = "无";
            }
            bundle.putString("print_info", printStr);
            intent.putExtras(bundle);
            // Uses request code 1. onActivityResult switches only on resultCode, so the request
            // code is not checked.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException e) {
            toast("未安装支付应用", Toast.LENGTH_SHORT);
        } catch (Exception e) {
            toast("订单还未加载", Toast.LENGTH_SHORT);
        }
    }

    @Override

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // -2 is a further code returned by the payment app. Both RESULT_CANCELED and -2 show the
        // app's "reason" text when it is present.
        switch (resultCode) {

            case RESULT_OK:              // 支付成功
                // On success the result intent is read without a null check; the extra is a JSON
                // string describing the transaction.
                String detail = data.getExtras().getString("txndetail");
                toast("支付成功!", Toast.LENGTH_SHORT);
                Bundle bundle = new Bundle();
                bundle.putString("successOrder", payOrderDao.getOrderSn());
                // The success screen is opened and this activity finished before the detail is
                // parsed; the parse below still runs within this call.
                IntentToActivity(this, PaySuccessActivity.class, bundle);
                finish();
                try {
                    Gson gson = new Gson();
                    JsonObject detailObject = gson.fromJson(detail, JsonObject.class);
                    // Parses in two steps, first into a generic JsonObject and then into
                    // LaLResult; any failure is only printed.
                    mLalResult = gson.fromJson(detailObject, LaLResult.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case RESULT_CANCELED:
                // Backing out of the payment app returns no data.
                String reason = data == null ? null : data.getExtras().getString("reason");
                if (reason != null) {
                    toast(reason, Toast.LENGTH_SHORT);
                }
                break;

            case -2:
                // Unlike the cancel branch, this branch reads the extras without a null check on
                // data.
                String reasonfail = data.getExtras().getString("reason");
                if (reasonfail != null) {
                    toast(reasonfail, Toast.LENGTH_SHORT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onServiceConnected(RemoteService mRemoteService) {
        // Keeps the service reference, then starts the order query at once, so the query runs only
        // after the connection exists.
        myremoteService = mRemoteService;
        getOrderInfo();
    }

    private void getOrderInfo() {
        // The progress dialog is dismissed in both handler callbacks.
        showProgressDialog("订单查询中，请稍后...");
        try {
            mRemoteService.getRaw(payOrderUrl, null, getOrderJsonHttpResponseHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * parseResponse returns null, so the typed response argument is always null; both callbacks
     * work from the raw string instead.
     */
    private BaseJsonHttpResponseHandler<Gson> getOrderJsonHttpResponseHandler = new BaseJsonHttpResponseHandler<Gson>() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Gson response) {
            dismissProgressDialog();
            try {
                JSONObject jsonObject = new JSONObject(rawJsonResponse);
                // optInt returns 0 when "code" is missing, which matches neither branch, so the
                // dialog closes and the screen stays without order data.
                int successCode = jsonObject.optInt("code");
                if (successCode == 200) {
                    String successDatas = jsonObject.getString("datas");
                    Log.d("pay", successDatas);
                    Gson gson = new Gson();
                    JsonObject datasObject = gson.fromJson(successDatas, JsonObject.class);
                    // Maps the "datas" object onto PayOrderDao; setView runs only when the result
                    // is non-null.
                    payOrderDao = gson.fromJson(datasObject,PayOrderDao.class);
                    if (payOrderDao != null) {
                        setView();
                    } else {
                        toast("响应数据解析为空", Toast.LENGTH_SHORT);
                        finish();
                    }
                } else if (successCode == 400) {
                    // For code 400, "datas" is a URL-encoded message string; decoding turns, for
                    // example, "a%20b" or "a+b" into "a b".
                    String msg = jsonObject.optString("datas");
                    try {
                        msg = URLDecoder.decode(msg, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    toast(msg, Toast.LENGTH_SHORT);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                toast("数据获取有问题", Toast.LENGTH_SHORT);
                finish();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Gson errorResponse) {
            // Any network or HTTP failure closes the screen, because the page has nothing to show
            // without the order.
            dismissProgressDialog();
            toast("网络错误，请检查网络是否通畅", Toast.LENGTH_SHORT);
            finish();
        }

        @Override
        protected Gson parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
            return null;
        }
    };

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}

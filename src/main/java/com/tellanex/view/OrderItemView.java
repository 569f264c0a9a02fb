/*
 * Binds one order's data into an inflated row layout and lets the user cancel that order through a
 * confirmation dialog. setData fills the text views and stores the order id. showPromDL opens a
 * two-button dialog whose right button leads through updateUI to cancelOrder, which posts the id
 * on a background thread and hands the outcome back to a Handler. On success the hosting
 * MainOrderListActivity is told to drop the order, so the view's context must be that activity.
 */
package com.tellanex.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellanex.R;
import com.tellanex.activity.CustomAlertDialog;
import com.tellanex.activity.MainOrderListActivity;
import com.tellanex.activity.SysPromitDialog;
import com.tellanex.bean.OrderModle;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 自定义普通订单Item类.
 */
@EViewGroup(R.layout.order_item)
public class OrderItemView extends LinearLayout {

    /**
     * Context passed to the constructor; used for resources, dialogs, toasts and the HTTP call,
     * and cast to MainOrderListActivity after a successful cancel.
     */
    Context mcontext;
    @ViewById(R.id.order_item_tv_title)
    protected TextView mname;
    @ViewById(R.id.order_item_tv_pepol)
    protected TextView mpepol;
    @ViewById(R.id.order_item_tv_time)
    protected TextView mtime;
    @ViewById(R.id.order_item_tv_date)
    protected TextView mdate;
    @ViewById(R.id.order_item_tv_status)
    protected TextView mstatus;
    @ViewById(R.id.order_item_tv_sertime)
    protected TextView msertime;
    @ViewById(R.id.order_item_tv_hospital)
    protected TextView mhospital;

    @ViewById(R.id.order_item_tv_phone)
    protected TextView mphone;

    /**
     * Holds the dialog from showPromDL until updateUI dismisses it and sets it back to null, so
     * updateUI must only run while a dialog is open.
     */
    private CustomAlertDialog alertDialog = null;
    /**
     * Order id saved by setData and reused by updateUI when the user confirms the cancel.
     */
    private String orderId = "";


    public OrderItemView(Context context) {
        super(context);
        mcontext = context;
    }

    public void setData(OrderModle orderModle) {
        //隐藏第二行的内容,
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_body2);
        linearLayout.setVisibility(View.GONE);
        //设置订单号码名称
        TextView orderColum = (TextView) findViewById(R.id.order_item_tv_phone_label);
        // The phone slot is relabelled to show the order number, which is written into mphone
        // further down.
        orderColum.setText("订单号码:");

        orderId = orderModle.getOrderId();
        //客户名称
        mname.setText(orderModle.getCustomername());

        long l = StringUtils.toLong(orderModle.getStime());
        mdate.setText(StringUtils.longToDateTime(l, "yyyy年MM月dd日     HH:mm"));
        // The time field is cleared because the formatted date string already holds hours and
        // minutes.
        mtime.setText("");
        //医院名称

        mhospital.setText(orderModle.getHname());

        Resources resource = mcontext.getResources();
        ColorStateList csl;
        //订单状态
        switch (orderModle.getOrderSta()) {
            // Statuses 0 to 6 each set a label and a colour, and several share a colour resource;
            // any other value leaves the status text and colour as they were.
            case 0:
                mstatus.setText("派单中");
                csl = resource.getColorStateList(R.color.order_status_paisongzhong);
                if (csl != null) {
                    mstatus.setTextColor(csl);
                }
                break;
            case 1:
                mstatus.setText("预定成功");
                csl = resource.getColorStateList(R.color.order_status_yiqiangdai);
                if (csl != null) {
                    mstatus.setTextColor(csl);
                }
                break;
            case 2:
                mstatus.setText("服务中");
                csl = resource.getColorStateList(R.color.order_status_fuwuzhong);
                if (csl != null) {
                    mstatus.setTextColor(csl);
                }
                break;
            case 3:
                mstatus.setText("已完成");
                csl = resource.getColorStateList(R.color.order_status_yiqiangdai);
                if (csl != null) {
                    mstatus.setTextColor(csl);
                }
                break;
            case 4:
                mstatus.setText("客户取消");
                csl = resource.getColorStateList(R.color.order_status_cancel);
                if (csl != null) {
                    mstatus.setTextColor(csl);
                }
                break;
            case 5:
                mstatus.setText("自动关闭");
                csl = resource.getColorStateList(R.color.order_status_yiqiangdai);
                if (csl != null) {
                    mstatus.setTextColor(csl);
                }
                break;
            case 6:
                mstatus.setText("未成交");
                csl = resource.getColorStateList(R.color.order_status_cancel);
                if (csl != null) {
                    mstatus.setTextColor(csl);
                }
                break;
            default:
                break;
        }
        mphone.setText(orderId);

        //剩余时间
        long sertime = orderModle.getTimestate();
        // A negative remaining time is shown as expired instead of being broken into parts.
        if (sertime < 0) {
            msertime.setText("订单已过期");
        } else {
            // The value is split as seconds into days, hours and minutes; for 93784 this gives 1天
            // (93784/86400), 2小时 (7384/3600) and 3分 (184/60), and leftover seconds are dropped.
            String sim = sertime / 24 / 3600 + "天" + (sertime % (24 * 3600) / (3600)) + "小时" + (sertime % (24 * 3600) % (3600) / 60) + "分";
            msertime.setText(sim);
        }

    }

    /**
     * 弹出取消订单提示框
     *
     * @param title
     * @param msg
     * @param buttonLeftName
     * @param buttonRightName
     */

    public void showPromDL(String title, String msg, String buttonLeftName, String buttonRightName, boolean vis) {

        // The left button only closes the dialog; the right button confirms and triggers the
        // cancel request through updateUI(true).
        alertDialog = new CustomAlertDialog(mcontext, R.style.alert_dialog_style, title, msg, new CustomAlertDialog.LeaveMyDialogListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.button_left:
                        updateUI(false);
                        break;
                    case R.id.button_right:
                        updateUI(true);
                        break;
                }
            }
        });
        alertDialog.show();
        alertDialog.setLeftbuttonName(buttonLeftName);
        alertDialog.setRightbuttonName(buttonRightName);
        // When vis is true the left button is made INVISIBLE, so it keeps its space in the layout
        // but is not shown.
        if (vis) {
            alertDialog.setLeftbuttonVis(View.INVISIBLE);
        }
    }

    public void updateUI(boolean isOK) {

        if (isOK) {
            cancelOrder(orderId);
        }
        // The dialog is closed for both buttons; the request started by cancelOrder goes on by
        // itself.
        alertDialog.dismiss();
        alertDialog = null;
    }


    /**
     * 取消订单
     *
     * @param id
     */
    private void cancelOrder(final String id) {

        // Created on the calling thread, so messages from the worker thread are handled there;
        // what is 1 for a 200 result code, 0 for any other response and -1 when the worker threw.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 失败时 msg.obj 为异常对象，不是字符串
                String res = msg.what == -1 ? "" : (String) msg.obj;
                // An empty server message is replaced with a default text naming the order and
                // the outcome.
                if (res.isEmpty()) {
                    // For example, id 123 with what 1 gives "订单号123取消成功".
                    res = "订单号" + id + (msg.what == 1 ? "取消成功" : "取消失败");
                }

                if (msg.what == 1) {//成功.
                    // On success the order is removed from the activity's list and a system notice
                    // repeats the message.
                    UIHelper.ToastMessage(mcontext, res);
                    ((MainOrderListActivity) mcontext).delOrder(id);
                    new SysPromitDialog(mcontext, R.style.alert_dialog_style,
                            "系统提示", res).show();
                } else if (msg.what == 0) {
                    new SysPromitDialog(mcontext, R.style.alert_dialog_style,
                            "系统提示", res).show();
                } else if (msg.what == -1) {//失败
                    UIHelper
                            .ToastMessage(mcontext, msg.obj + "");
                }
            }
        };
        // Network work runs off the calling thread, and the result comes back only through the
        // handler.
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    NameValuePair pair = new BasicNameValuePair(
                            "orderid", id);

                    String responseStr = new String();
                    try {
                        // A failure inside the post is only logged, which leaves responseStr empty
                        // so the outcome falls through to the what 0 branch.
                        responseStr = HttpUtil
                                .postByHttpClient(
                                        mcontext,
                                        "http://api.service.example/epz/api/custom/CancelOrder?",
                                        pair);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!responseStr.isEmpty()
                            && DecodeJson.instance(mcontext).readResCode(responseStr).equals("200")) {
                        msg.what = 1;

                        msg.obj = DecodeJson.instance(mcontext).readRetInfo(responseStr);
                    } else {
                        msg.what = 0;
                        msg.obj = DecodeJson.instance(mcontext).readRetInfo(responseStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception, for instance from decoding the response, ends in what
                    // -1 with the exception itself as obj.
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();


    }
}

/*
 * Books an escort appointment: the screen gathers a city and hospital, a service time, the
 * customer's name, phone, age and sex, and a preferred nurse sex into one OrderBaseModle. It
 * validates that model, shows a summary for confirmation and posts it as JSON on a worker thread.
 * Picker screens and the contacts app return their choices through onActivityResult, keyed by the
 * APPOINT_ request codes. A tips text is fetched at startup, cached and shown shortened, and the
 * cached copy is used when offline. A failed commit whose result code is "404" sets doType, and
 * the reply then opens a top-up prompt that leads to ChargeActivity.
 */
package com.tellanex.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.bean.CustomModle;
import com.tellanex.bean.HosModle;
import com.tellanex.bean.JudgeDate;
import com.tellanex.bean.OrderBaseModle;
import com.tellanex.bean.ScreenInfo;
import com.tellanex.bean.WheelMain;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@EActivity(R.layout.activity_now_appoint)
public class NowAppointActivity extends BaseActivity {

    //页面请求码
    public static final int APPOINT_FRIENDPROM = 1;
    public static final int APPOINT_SERVERTIME = 2;
    public static final int APPOINT_COMMONHOSPITAL = 3;

    public static final int APPOINT_SELCITY = 4;
    public static final int APPOINT_SELHOSPITAL = 5;
    public static final int APPOINT_ADDCLIENT = 6;
    public static final int APPOINT_CLENTNAME = 7;
    public static final int APPOINT_CLENTPHONE = 8;
    public static final int APPOINT_CLENTOLD = 9;
    public static final int APPOINT_CHONGZHI = 10;

    //发送数据类型
    public static final int TYPE_COMMMIT = 1;
    public static final int TYPE_ADD_HOS = 2;
    public static final int TYPE_ADD_CUSTOMER = 3;

    @ViewById(R.id.tv_appoint_freprom)
    protected TextView tvFreProm;
    @ViewById(R.id.tv_order_server_other)
    protected TextView tvSerOther;

    @ViewById(R.id.tv_appoint_city)
    protected TextView tvCity;
    @ViewById(R.id.tv_appoint_hospital)
    protected TextView tvHos;

    @ViewById(R.id.tv_now_appoint_time)
    protected TextView tvSerTime;

    @ViewById(R.id.tv_appoint_client_name)
    protected TextView tvCustomName;

    @ViewById(R.id.tv_appoint_client_phone)
    protected TextView tvCustomPhone;

    @ViewById(R.id.tv_appoint_client_old)
    protected TextView tvCustomAge;

    @ViewById(R.id.appoint_client_men)
    protected RadioButton rbtmen;
    @ViewById(R.id.appoint_client_women)
    protected RadioButton rbtwomen;

    @ViewById(R.id.appoint_server_men)
    protected RadioButton rbtsermen;
    @ViewById(R.id.appoint_server_women)
    protected RadioButton rbtserwomen;
    @ViewById(R.id.appoint_server_all)
    protected RadioButton rbtserall;

    @ViewById(R.id.now_appoint_commit)
    protected Button btCommit;

    /**
     * The single order being built: onActivityResult and getCustomInfo write into it, and
     * getJsonString(TYPE_COMMMIT) serialises it field by field.
     */
    private OrderBaseModle mappointData;

    /**
     * Written by commit's worker thread and read by its Handler once the message arrives; it is
     * reset to 0 at the start of each commit and after the user accepts the top-up prompt.
     */
    private int doType = 0;//0 发送数据  1 提示充值

    private CustomAlertDialog alertDialog = null;
    private CustomAlertDialog alertchongzhiDialog = null;

    AgeSelectDialog ageDialog = null;

    /**
     * Kept so closedialog can dismiss the picker from either button's listener.
     */
    TimeSelectActivity timedl = null;

    /**
     * Filled only by mhandler when the tips request made in initView returns the normal result
     * code; it holds the raw response text.
     */
    private String resFromServer = null;

    private final DecodeJson decodejson = DecodeJson.instance(this);

    @AfterInject
    public void init() {
        resFromServer = null;
        mappointData = new OrderBaseModle();
        if (!((App) getApplication()).isLogin()) {
            ((App) getApplication()).loginAgain(this);
        }

        loadData("http://api.appointment.example/epz/api/custom/tips?");
    }

    @AfterViews
    public void initView() {
        ((TextView) findViewById(R.id.login_title)).setText("立即预约");
        // Makes "any" the default nurse sex, so onCommit always finds one of the three nurse-sex
        // radios checked unless the user changes it.
        rbtserall.setChecked(true);
        resFromServer = null;
        // Starts a second tips request on a plain thread; its reply reaches mhandler on the main
        // thread, not this method.
        getInfoFromServer("http://api.appointment.example/epz/api/custom/tips?", mhandler);
        if (!StringUtils.isEmpty(resFromServer))
            tvFreProm.setText(decodejson.readAppointTips(resFromServer));
    }

    /**
     * With a network, the fetch runs in the background and getResult handles the reply. Offline,
     * the progress dialog is closed, a toast is shown, and the last good response stored under
     * "appointActivity" is replayed through the same getResult path.
     */
    private void loadData(final String url) {
        if (hasNetWork()) {
            loadfromserver(url);
        } else {
            dismissProgressDialog();
            showShortToast(getString(R.string.not_network));
            // 无网络时读取缓存
            String result = getCacheStr("appointActivity");
            if (!StringUtils.isEmpty(result)) {
                getResult(result);
            }
        }
    }

    @Background
    void loadfromserver(String url) {
        try {
            // Runs off the main thread because of @Background; any failure is only printed, so the
            // tips line keeps its previous text.
            String result = HttpUtil.getByHttpClient(this, url);
            getResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @UiThread
    public void getResult(String result) {
        DecodeJson decodejson = DecodeJson.instance(this);

        if (decodejson != null) {
            String ReCode = decodejson.readResCode(result);
            if (ReCode != null && ReCode.equals(getString(R.string.nomoral_return_code))) {
                String strtips = decodejson.readAppointTips(result);
                // Only responses with the normal code are cached, so the offline replay in
                // loadData always shows the last successful tips text.
                setCacheStr("appointActivity", result);
                // Keeps at most 10 characters and always appends "...": a 14-character tip
                // "abcdefghijklmn" becomes "abcdefghij...", and "hello" becomes "hello...".
                tvFreProm.setText((strtips.length() > 10 ? strtips.substring(0, 10) : strtips) + "...");
            } else {
                // Any other code, including null, is turned into a readable message by
                // UIHelper.getErrMSG.
                showShortToast(UIHelper.getErrMSG(ReCode));
            }
        }
    }

    @Click(R.id.appoint_friend_prom)
    public void onFriendProm() {
        // PromptActivity reads "title" and "type" to know which tips page to show.
        Bundle bundle = new Bundle();

        bundle.putString("title", getString(R.string.appoint_tips));
        bundle.putInt("type", PromptActivity.TYPE_APPOINT_TRPS);

        openActivity(PromptActivity_.class, bundle, 0);
    }

    /**
     * Age labels in display order; the index of each label matches the age code that getCustomInfo
     * assigns to it.
     */
    private List<String> getData() {
        List<String> dataList = new ArrayList<String>();
        dataList.add(getString(R.string.age_20));
        dataList.add(getString(R.string.age_20_30));
        dataList.add(getString(R.string.age_30_40));
        dataList.add(getString(R.string.age_40_50));
        dataList.add(getString(R.string.age_60));

        return dataList;
    }

    /**
     * Builds a wheel date-time picker seeded with the current Beijing time and shows it in a
     * dialog. Confirming copies the wheel's text into tvSerTime, which onCommit later parses and
     * compares with the clock.
     */
    private void selectSerTime() {

        String dateFormat = "yyyy年MM月dd日    hh时mm分";
        String time = dateFormat;
        String timeformat = "yyyyMMddHHmm";
        boolean hasTime = true;

        DateFormat sdateFormat = new SimpleDateFormat(dateFormat);
        LayoutInflater inflater = LayoutInflater.from(NowAppointActivity.this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(NowAppointActivity.this);
        final WheelMain wheelMain = new WheelMain(timepickerview, hasTime);
        wheelMain.screenheight = screenInfo.getHeight();

        Calendar calendar = Calendar.getInstance();
        if (JudgeDate.isDate(time, dateFormat)) {
            try {
                calendar.setTime(sdateFormat.parse(time));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //当前北京时间（格式为yyyyMMddHHmm）
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(timeformat);
        // Formats in GMT+8 whatever the device zone is; a device showing 23:15 UTC gets 07:15 of
        // the next day here.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));//北京时间为GMT+8
        String bjTime = sdf.format(now);

        // Cuts the yyyyMMddHHmm string by position: characters 0 to 4 are the year, 4 to 6 the
        // month (1 to 12 as formatted), then day, hour and minute. An unparsable piece becomes 0.
        int year = StringUtils.toInt(bjTime.substring(0, 4), 0);
        int month = StringUtils.toInt(bjTime.substring(4, 6), 0);
        int day = StringUtils.toInt(bjTime.substring(6, 8), 0);
        int hour = StringUtils.toInt(bjTime.substring(8, 10), 0);
        int min = StringUtils.toInt(bjTime.substring(10, 12), 0);

        if (hasTime) {
            wheelMain.initDateTimePicker(year, month, day, hour, min);
        } else
            wheelMain.initDateTimePicker(year, month, day);

        timedl = new TimeSelectActivity.Builder(this)
                .setTitle("北京时间")
                .setView(timepickerview)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The wheel's text becomes the displayed time that onCommit reads;
                                // its layout must suit StringUtils.getTime once "00秒" is appended.
                                tvSerTime.setText(wheelMain.getTime());
                                closedialog();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                closedialog();
                            }
                        })
                .show();

    }

    /**
     * Shared by both dialog buttons; clearing timedl lets a new picker be built on the next tap.
     */
    public void closedialog() {
        timedl.dismiss();
        timedl = null;
    }

    @Click(R.id.appoint_server_time)
    public void onServerTime() {
        selectSerTime();
    }

    @Click(R.id.tv_appoint_often_hos)
    public void onSelectOftenHos() {
        openActivityForResult(CommonHosListActivity_.class, APPOINT_COMMONHOSPITAL);
    }

    @Click(R.id.one_city)
    public void onSelectCity() {
        openActivityForResult(ChooseCityActivity_.class, APPOINT_SELCITY);
    }

    @Click(R.id.one_hospital)
    public void onSelectHos() {
        // The hospital picker receives the currently chosen city name and id. Its reply comes back
        // under APPOINT_SELHOSPITAL and is handled together with common-hospital picks.
        Bundle bundle = new Bundle();
        bundle.putString("cityname", mappointData.getCityName());
        bundle.putString("cityid", mappointData.getCityId());

        openActivity(ChooseHospitalActivity_.class, bundle, APPOINT_SELHOSPITAL);
    }

    @Click(R.id.tv_appoint_often_client)
    public void onSelectOftenCustom() {
        openActivityForResult(CommonCustomListActivity_.class, APPOINT_ADDCLIENT);
    }

    @Click(R.id.appoint_client_name)
    public void onEnterCustonName() {
        // Opens the system contacts picker. The chosen contact URI comes back in onActivityResult,
        // and both the name and the phone code fill name and phone together.
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        openActivityForResult(intent, null, APPOINT_CLENTNAME);
    }

    @Click(R.id.appoint_client_phone)
    public void onEnterPhone() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        openActivityForResult(intent, null, APPOINT_CLENTPHONE);
    }

    @Click(R.id.appoint_client_old)
    public void onSelectAge() {
        // Each row maps to an age code from "0" to "5"; updateUI(String) shows the matching label
        // and closes the dialog. The label text is what getCustomInfo later turns back into a
        // code.
        ageDialog = new AgeSelectDialog(NowAppointActivity.this, R.style.alert_dialog_style,
                new AgeSelectDialog.LeaveMyDialogListener() {
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.line_20:
                                updateUI("0");
                                break;
                            case R.id.line_20_30:
                                updateUI("1");
                                break;
                            case R.id.line_30_40:
                                updateUI("2");
                                break;
                            case R.id.line_40_50:
                                updateUI("3");
                                break;
                            case R.id.line_50_60:
                                updateUI("4");
                                break;
                            case R.id.line_60:
                                updateUI("5");
                                break;
                            default:
                                break;
                        }

                    }
                });
        ageDialog.show();
    }

    /**
     * Different from updateUI(boolean), which handles the confirm dialog; both are reached from
     * dialog listeners.
     */
    public void updateUI(String agecode) {
        tvCustomAge.setText(UIHelper.getAge(agecode));
        ageDialog.dismiss();
        ageDialog = null;
    }

    /**
     * Re-login is requested if needed. The form is then validated and copied into mappointData,
     * sex and remark are read, the chosen time is checked to lie in the future, and a summary
     * dialog is shown. Nothing is sent until the user confirms in that dialog.
     */
    @Click(R.id.now_appoint_commit)
    public void onCommit() {
        if (!((App) getApplication()).isLogin())
            ((App) getApplication()).loginAgain(this);
        if (getCustomInfo()) {
            // Sex is set only when a radio is checked; otherwise the value from a common-customer
            // pick, if any, stays in the model.
            if (rbtmen.isChecked())
                mappointData.setSex("1");
            if (rbtwomen.isChecked())
                mappointData.setSex("2");
            if (rbtsermen.isChecked())
                mappointData.setNurseSex("1");
            if (rbtserwomen.isChecked())
                mappointData.setNurseSex("2");
            if (rbtserall.isChecked())
                mappointData.setNurseSex("0");
            mappointData.setRemark(tvSerOther.getText().toString());

            if (StringUtils.isEmpty(tvSerTime.getText() + ""))
                new SysPromitDialog(this, R.style.alert_dialog_style,
                        getString(R.string.system_promt_title), "请选择时间")
                        .show();
            else {
                //所选服务时间与当前北京时间比较
                String time = StringUtils.getTime(tvSerTime.getText() + "00秒");
                mappointData.setSTime(time);
                Date now = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
                sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));//北京时间为GMT+8
                String bjTime = sdf.format(now);

                String nowstime = StringUtils.getTime(bjTime);

                // The difference is treated as seconds. If it is zero or negative, the user must
                // pick again and no summary is shown.
                long second = StringUtils.toLong(time) - StringUtils.toLong(nowstime);
                if (second <= 0)
                    new SysPromitDialog(this, R.style.alert_dialog_style,
                            getString(R.string.system_promt_title), "时间已过，重新选择时间！")
                            .show();
                else {
                    // Splits the seconds into days, hours and minutes and drops the leftover
                    // seconds; 93784 gives 1天2小时3分, since 93784 = 86400 + 7200 + 180 + 4.
                    String str = (second / (24 * 3600)) + "天"
                            + (second % (24 * 3600) / 3600) + "小时"
                            + (second % 3600 / 60) + "分";

                    String sertime = "\n" + tvSerTime.getText() + "\n距离服务时间还有" + str;
                    String nursex = "\n预定服务员性别："
                            + UIHelper.getSex(mappointData.getNurseSex())
                            + "\n客人信息：" + mappointData.getCustomerName()
                            + "\n年龄：" + UIHelper.getAge(mappointData.getAge())
                            + "\n手机号码：" + mappointData.getPhone();

                    String strInfo = "您的预定信息如下：\n"
                            + mappointData.getCityName() + mappointData.getHName()
                            + sertime + nursex;

                    // The right button ("确认提交") calls updateUI(true), which builds the JSON and
                    // starts commit; the left button only closes the dialog.
                    showPromDL("预定信息",
                            strInfo,
                            "稍后提交", "确认提交", false);
                }
            }
        }
    }

    /**
     * Checks fields in order: the hospital selection, the customer name, the phone (present and
     * exactly 11 characters), then the age label. The first failure shows a toast and returns
     * false. Passing values are written into mappointData as it goes, so a later failure can leave
     * earlier fields already set.
     */
    private boolean getCustomInfo() {
        // An id of "0" or an empty name counts as "nothing chosen" for both the city and the
        // hospital.
        if (mappointData.getCityId().equals("0")
                || mappointData.getCityName().equals("")
                || mappointData.getHId().equals("0")
                || mappointData.getHName().equals(""))
            UIHelper.ToastMessage(NowAppointActivity.this, "请选择医院");
        else if (tvCustomName.getText().toString().isEmpty()) {
            tvCustomName.setFocusable(true);
            UIHelper.ToastMessage(NowAppointActivity.this, "请输入需陪诊人姓名");
        } else {
            mappointData.setCustomerName(tvCustomName.getText().toString());
            if (tvCustomPhone.getText().toString().isEmpty()) {
                tvCustomPhone.setFocusable(true);
                UIHelper.ToastMessage(NowAppointActivity.this, "请输入需陪诊人电话号码");
            } else if (tvCustomPhone.getText().toString().length() != 11) {
                tvCustomPhone.setFocusable(true);
                UIHelper.ToastMessage(NowAppointActivity.this, "请输入正确的需陪诊人电话号码");
            } else {
                mappointData.setPhone(tvCustomPhone.getText().toString());
                // Turns the displayed label back into the age code "0" to "5", the reverse of the
                // mapping in onSelectAge.
                if (tvCustomAge.getText().equals(getString(R.string.age_20)))
                    mappointData.setAge("0");
                else if (tvCustomAge.getText().equals(getString(R.string.age_20_30)))
                    mappointData.setAge("1");
                else if (tvCustomAge.getText().equals(getString(R.string.age_30_40)))
                    mappointData.setAge("2");
                else if (tvCustomAge.getText().equals(getString(R.string.age_40_50)))
                    mappointData.setAge("3");
                else if (tvCustomAge.getText().equals(getString(R.string.age_50_60)))
                    mappointData.setAge("4");
                else if (tvCustomAge.getText().equals(getString(R.string.age_60)))
                    mappointData.setAge("5");
                else {
                    UIHelper.ToastMessage(NowAppointActivity.this, "请选择需配诊人年龄段！");
                    return false;
                }
                // The customer ID is always cleared before a valid return, so the order is sent
                // without an ID even when the customer came from the common list.
                mappointData.setCustomerID("");

                return true;
            }
        }
        return false;
    }

    /**
     * Posts jsonStr as the form field "json" on a new thread, then reports back through a Handler
     * with what = 1 (normal result code), 0 (any other reply or none) or -1 (exception). Messages
     * depend on itype; only TYPE_COMMMIT success leaves the screen.
     */
    private void commit(final int itype, final String jsonStr, final String url) {

        // Created on the calling thread, so handleMessage runs there; commit is reached from a
        // dialog click, which is on the main thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    switch (itype) {
                        case TYPE_COMMMIT:
                            Bundle bundle = new Bundle();
                            bundle.putString("prromit", (String) msg.obj);
                            // The server's message, or the default success text, is passed on
                            // under "prromit", and this screen finishes so Back does not return to
                            // the filled form.
                            openActivity(MainOrderListActivity_.class, bundle, 1);
                            NowAppointActivity.this.finish();
                            break;
                        default:
                            UIHelper.ToastMessage(NowAppointActivity.this, (String) msg.obj);
                            break;
                    }
                } else if (msg.what == 0) {
                    switch (itype) {
                        case TYPE_COMMMIT:
                            // doType was set by the worker before sendMessage, so it shows whether
                            // this failure was the "404" code that leads to the top-up prompt.
                            if (doType == 1)
                                showPromChongzhiDL("系统提示",
                                        (String) msg.obj,
                                        "稍后充值", "立即充值", false);
                            else
                                new SysPromitDialog(NowAppointActivity.this, R.style.alert_dialog_style,
                                        getString(R.string.system_promt_title), (String) msg.obj)
                                        .show();
                            break;
                        default:
                            UIHelper.ToastMessage(NowAppointActivity.this, (String) msg.obj);
                            break;
                    }

                } else if (msg.what == -1) {
                    //有异常，弹出错误消息
                    UIHelper.ToastMessage(NowAppointActivity.this, String.valueOf(msg.obj));
                }
            }
        };
        new Thread() {
            public void run() {
                Message msg = new Message();
                try {
                    String Res = null;
                    // Reset before each request so a previous "404" does not change how this reply
                    // is shown.
                    doType = 0;
                    // A null or empty body returns without sending any Message, so the Handler
                    // never runs; getJsonString has already shown why.
                    if (jsonStr == null || jsonStr.isEmpty())
                        return;
                    NameValuePair body = new BasicNameValuePair("json", jsonStr);
                    try {
                        if (url != null)
                            Res = HttpUtil.postByHttpClient(NowAppointActivity.this, url, body);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Success requires a non-empty reply whose result code equals the normal
                    // return code; everything else falls into the failure branch.
                    if (Res != null && !Res.isEmpty()
                            && DecodeJson.instance(NowAppointActivity.this)
                            .readResCode(Res)
                            .equals(getString(R.string.nomoral_return_code))) {
                        msg.what = 1;
                        switch (itype) {
                            case TYPE_COMMMIT:
                                String retInfo = DecodeJson.instance(NowAppointActivity.this).readRetInfo(Res);
                                if (retInfo == null || retInfo.isEmpty())
                                    retInfo = getString(R.string.appoint_tips_commit_suc);
                                msg.obj = retInfo;
                                break;
                            case TYPE_ADD_HOS:
                                msg.obj = "添加常用医院成功";
                                break;
                            case TYPE_ADD_CUSTOMER:
                                msg.obj = "添加常用需陪诊人成功";
                                break;
                        }

                    } else {
                        msg.what = 0;
                        switch (itype) {
                            case TYPE_COMMMIT:
                                String retInfo = DecodeJson.instance(NowAppointActivity.this).readRetInfo(Res);
                                if (retInfo == null || retInfo.isEmpty())
                                    retInfo = getString(R.string.appoint_tips_commit_fail);
                                msg.obj = retInfo;

                                // The result code "404" is the one case that switches the failure
                                // display to the top-up dialog.
                                if (DecodeJson.instance(NowAppointActivity.this).readResCode(Res).equals("404"))
                                    doType = 1;
                                break;
                            case TYPE_ADD_HOS:
                                msg.obj = "添加常用医院失败";
                                break;
                            case TYPE_ADD_CUSTOMER:
                                msg.obj = "添加常用需陪诊人失败";
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The exception object itself is sent; the Handler shows it with
                    // String.valueOf.
                    msg.what = -1;//异常
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Builds the request body. It returns null after showing a toast when a required value is
     * missing, and commit then sends nothing.
     */
    private String getJsonString(int type) {
        String strjosn = null;
        switch (type) {
            case TYPE_COMMMIT:
                try {
                    // JSONObject quotes and escapes each value, and every order field is sent,
                    // with empty values included as they stand.
                    strjosn = new JSONObject().put("cityname", mappointData.getCityName())
                            .put("cityid", mappointData.getCityId())
                            .put("hname", mappointData.getHName())
                            .put("hid", mappointData.getHId())
                            .put("stime", mappointData.getSTime())
                            .put("customername", mappointData.getCustomerName())
                            .put("customerid", mappointData.getCustomerID())
                            .put("phone", mappointData.getPhone())
                            .put("sex", mappointData.getSex())
                            .put("age", mappointData.getAge())
                            .put("nursesex", mappointData.getNurseSex())
                            .put("remark", mappointData.getRemark()).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case TYPE_ADD_HOS:
                HosModle hosModle = mappointData.getHosModle();
                if (hosModle.getCityId().isEmpty()) {
                    UIHelper.ToastMessage(NowAppointActivity.this, "请选择城市！");
                    break;
                } else if (hosModle.getHId().isEmpty()) {
                    UIHelper.ToastMessage(NowAppointActivity.this, "请选择医院！");
                    break;
                } else {
                    // Built by hand: cityid and hid are written without quotes, so with ids 12 and
                    // 305 the body is {"cityname":"X","cityid":12,"hname":"Y","hid":305}.
                    strjosn = "{\"cityname\":\"" + hosModle.getCityName() + "\""
                            + ",\"cityid\":" + hosModle.getCityId()
                            + ",\"hname\":\"" + hosModle.getHName() + "\"" +
                            ",\"hid\":" + hosModle.getHId() + "}";
                }
                break;
            case TYPE_ADD_CUSTOMER:
                String name = tvCustomName.getText().toString();
                String phone = tvCustomPhone.getText().toString();
                // If neither sex radio is checked, sex stays null and is written as the bare JSON
                // literal null.
                String sex = null;
                if (name == null || name.isEmpty()) {
                    UIHelper.ToastMessage(NowAppointActivity.this, "请输入需配诊人姓名！");
                    break;
                } else {
                    if (phone == null || phone.isEmpty()) {
                        UIHelper.ToastMessage(NowAppointActivity.this, "请输入需配诊人联系电话！");
                        // Returning null here has the same effect as the breaks in the other
                        // branches: strjosn is still null and commit sends nothing.
                        return null;
                    } else {
                        if (rbtmen.isChecked())
                            sex = "1";
                        if (rbtwomen.isChecked())
                            sex = "2";
                        String age;
                        if (tvCustomAge.getText().equals(getString(R.string.age_20)))
                            age = "0";
                        else if (tvCustomAge.getText().equals(getString(R.string.age_20_30)))
                            age = "1";
                        else if (tvCustomAge.getText().equals(getString(R.string.age_30_40)))
                            age = "2";
                        else if (tvCustomAge.getText().equals(getString(R.string.age_40_50)))
                            age = "3";
                        else if (tvCustomAge.getText().equals(getString(R.string.age_60)))
                            age = "4";
                        else {
                            UIHelper.ToastMessage(NowAppointActivity.this, "请选择需配诊人年龄段！");
                            break;
                        }
                        strjosn = "{\"customername\":\"" + name + "\""
                                + ",\"phone\":\"" + phone + "\""
                                + ",\"sex\":" + sex
                                + ",\"age\":" + age + "}";
                    }
                }
                break;
        }
        return strjosn;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each case catches its own exceptions, so a cancelled picker (null data, which makes
        // getExtras throw) leaves the model and views as they were.
        switch (requestCode) {
            case APPOINT_ADDCLIENT: {
                try {
                    // A common customer fills name, ID, phone, sex and age in both the model and
                    // the views, but getCustomInfo later re-reads name, phone and age from the
                    // views.
                    CustomModle cus = (CustomModle) data.getExtras().getSerializable("cusmodle");
                    mappointData.setCustomerName(cus.getCustomerName());
                    mappointData.setCustomerID(cus.getCustomerID());
                    mappointData.setPhone(cus.getPhone());
                    tvCustomName.setText(cus.getCustomerName());
                    tvCustomPhone.setText(cus.getPhone());
                    mappointData.setSex(cus.getSex());
                    // Only the codes "1" and "2" move the radios; any other sex value leaves them
                    // unchanged while still being stored in the model.
                    if (cus.getSex().equals("1"))
                        rbtmen.setChecked(true);
                    if (cus.getSex().equals("2"))
                        rbtwomen.setChecked(true);
                    mappointData.setAge(cus.getAge());
                    tvCustomAge.setText(UIHelper.getAge(cus.getAge()));

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case APPOINT_COMMONHOSPITAL:
            // Both the common-hospital list and the hospital picker return a HosModle under
            // "hosmodle", so they share this branch.
            case APPOINT_SELHOSPITAL: {
                try {
                    HosModle hos = (HosModle) data.getExtras().getSerializable("hosmodle");

                    mappointData.setCityName(hos.getCityName());
                    mappointData.setCityId(hos.getCityId());
                    mappointData.setHName(hos.getHName());
                    mappointData.setHId(hos.getHId());

                    tvCity.setText(hos.getCityName());
                    tvHos.setText(hos.getHName());

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case APPOINT_SELCITY: {
                try {
                    // The city picker returns plain string extras instead of a model; only city
                    // fields are updated here.
                    String cityname = data.getStringExtra("cityname");
                    String cityid = data.getStringExtra("cityid");

                    mappointData.setCityName(cityname);
                    mappointData.setCityId(cityid);
                    tvCity.setText(cityname);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case APPOINT_CLENTNAME:
            // Both contact requests use the same lookup, so picking for either field fills name
            // and phone together.
            case APPOINT_CLENTPHONE: {
                try {
                    getPhoneNUmAndCustomerName(data, mappointData, tvCustomName, tvCustomPhone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case APPOINT_CHONGZHI: {
                try {
                    // ChargeActivity reports a completed top-up with result code 1; any other code
                    // shows nothing.
                    if (resultCode == 1)
                        new SysPromitDialog(NowAppointActivity.this, R.style.alert_dialog_style,
                                getString(R.string.system_promt_title), "充值成功！")
                                .show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default:
                break;
        }

    }

    /**
     * Reads the picked contact's id, queries that contact's phone rows, and takes the first row
     * with a non-null number. "+86" and dashes are stripped, so "+86138-0000-0000" becomes
     * "13800000000". Both cursors are closed in finally whatever happens.
     */
    private void getPhoneNUmAndCustomerName(Intent data, OrderBaseModle modle, View viewName, View viewPhone) {
        if (data == null)
            return;
        Cursor c = null, phones = null;
        try {
            c = getContentResolver().query(data.getData(), null, null, null, null);

            if (c != null) {
                c.moveToFirst();
                // The picked URI points at a Contacts row; its _ID is the key that phone data rows
                // refer to through CONTACT_ID.
                int contactId = c.getInt(c.getColumnIndex(ContactsContract.Contacts._ID));
                phones = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                        null,
                        null
                );

                String strPhoneNum = null;
                String strPhoneName = null;
                if (phones.getCount() > 0) {
                    // 取第一个有号码的联系人记录
                    for (int i = 0; i < phones.getCount(); i++) {
                        phones.moveToPosition(i);
                        String tmpPhoneNum = phones.getString(
                                phones.getColumnIndex("data1"));
                        String tmpPhoneName = phones.getString(phones.getColumnIndex("display_name"));
                        if (tmpPhoneNum != null) {
                            strPhoneName = tmpPhoneName;
                            strPhoneNum = tmpPhoneNum.replace("+86", "");
                            strPhoneNum = strPhoneNum.replaceAll("-", "");
                            // Turns the literal text "null" into an empty string, which then fails
                            // getCustomInfo's empty check.
                            if (strPhoneNum.equals("null"))
                                strPhoneNum = "";
                            break;
                        }
                    }
                }

                // Views and model are changed only when a value was found, so a contact without a
                // phone number leaves the earlier entries untouched.
                if (strPhoneName != null) {
                    ((TextView) viewName).setText(strPhoneName);
                    modle.setCustomerName(strPhoneName);
                }
                if (strPhoneNum != null) {
                    ((TextView) viewPhone).setText(strPhoneNum);
                    modle.setPhone(strPhoneNum);
                }
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            if (phones != null)
                phones.close();
            if (c != null)
                c.close();
        }

    }

    /**
     * Receives the tips reply from getInfoFromServer on the main thread. Only a normal result code
     * stores the raw text in resFromServer; other codes, an empty reply and errors show a toast.
     */
    final Handler mhandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {//成功获取数据

                String ReCode = decodejson.readResCode(msg.obj.toString());
                if (ReCode != null && ReCode.equals(getString(R.string.nomoral_return_code))) {
                    resFromServer = msg.obj.toString();
                } else {

                    UIHelper.ToastMessage(NowAppointActivity.this, UIHelper.getErrMSG(ReCode));
                }
            } else if (msg.what == 0) {
                UIHelper.ToastMessage(NowAppointActivity.this, msg.obj.toString());
            } else if (msg.what == -1) {
                //有异常，弹出错误消息
                UIHelper.ToastMessage(NowAppointActivity.this, msg.obj.toString());
            }
        }
    };

    /**
     * A failed request leaves regResp empty, so network errors and empty replies both reach the
     * handler as what = 0 with the busy message; what = -1 is never sent from here.
     */
    private void getInfoFromServer(final String url, final Handler handler) {
        new Thread() {
            public void run() {
                Message msg = new Message();
                String regResp = new String();
                try {
                    regResp = HttpUtil.getByHttpClient(NowAppointActivity.this, url);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (!regResp.isEmpty()) {
                    msg.what = 1;
                    msg.obj = regResp;
                } else {
                    msg.what = 0;
                    msg.obj = "网路繁忙！请稍后再试！";
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Shows the order summary with two buttons routed to updateUI(boolean). With iscom true, the
     * left button is hidden and keepDialogOpen is applied; onCommit passes false.
     */
    public void showPromDL(String Title, String cont,
                           String leftName, String rightName, boolean iscom) {

        alertDialog = new CustomAlertDialog(NowAppointActivity.this, R.style.alert_dialog_style,
                Title, cont,
                new CustomAlertDialog.LeaveMyDialogListener() {
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.button_left:
                                updateUI(false);
                                break;
                            case R.id.button_right:
                                updateUI(true);
                                break;
                            default:
                                break;
                        }

                    }
                });
        alertDialog.show();
        alertDialog.setLeftbuttonName(leftName);
        alertDialog.setRightbuttonName(rightName);
        if (iscom) {
            alertDialog.setLeftbuttonVis(View.INVISIBLE);
            keepDialogOpen(alertDialog);
        }
    }

    /**
     * Dismisses the summary in both cases. On confirm, commit has only started its thread, so the
     * reply arrives later through commit's Handler.
     */
    public void updateUI(boolean isOK) {
        if (isOK) {
            String jsonstr = getJsonString(TYPE_COMMMIT);
            commit(TYPE_COMMMIT, jsonstr, "http://api.appointment.example/epz/api/custom/AddOrder?");
        }
        alertDialog.dismiss();
        alertDialog = null;
    }

    /**
     * Same pattern as showPromDL, routed to updatechongzhiUI and kept in its own field, so the
     * summary and top-up dialogs do not overwrite each other.
     */
    public void showPromChongzhiDL(String Title, String cont,
                                   String leftName, String rightName, boolean iscom) {

        alertchongzhiDialog = new CustomAlertDialog(NowAppointActivity.this, R.style.alert_dialog_style,
                Title, cont,
                new CustomAlertDialog.LeaveMyDialogListener() {
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.button_left:
                                updatechongzhiUI(false);
                                break;
                            case R.id.button_right:
                                updatechongzhiUI(true);
                                break;
                            default:
                                break;
                        }

                    }
                });
        alertchongzhiDialog.show();
        alertchongzhiDialog.setLeftbuttonName(leftName);
        alertchongzhiDialog.setRightbuttonName(rightName);
        if (iscom) {
            alertchongzhiDialog.setLeftbuttonVis(View.INVISIBLE);
            keepDialogOpen(alertchongzhiDialog);
        }
    }

    public void updatechongzhiUI(boolean isOK) {
        if (isOK) {
            // Cleared before opening the top-up screen; its result comes back in onActivityResult
            // under APPOINT_CHONGZHI.
            doType = 0;
            openActivityForResult(ChargeActivity_.class, APPOINT_CHONGZHI);
        }
        alertchongzhiDialog.dismiss();
        alertchongzhiDialog = null;
    }

    /**
     * getDeclaredField searches only the direct superclass of the dialog's class, so if "mShowing"
     * is declared higher up, the lookup throws and the exception is only printed.
     */
    private void keepDialogOpen(CustomAlertDialog dialog) {
        try {
            Field field = dialog.getClass()
                    .getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            // 将mShowing变量设为false，表示对话框已关闭
            field.set(dialog, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // The analytics calls in onResume and onPause are paired so the library can time each
        // visit to this screen.
        super.onResume();
        //友盟
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟
        MobclickAgent.onPause(this);
    }
}

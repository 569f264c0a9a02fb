/*
 * Lets a logged-in user add a common hospital or edit an existing one, posts it to the server and
 * hands the saved model back to the caller. The launching intent picks the mode: type 1 loads an
 * existing HosModle to edit, and any other type starts from a blank one. City and hospital are
 * chosen in picker activities, and their results are copied into the single shared hosModle that
 * the commit path later serialises. The network calls run on a worker thread, which reports
 * through a Handler on the UI thread; on success that handler returns the model with result code 1
 * and finishes.
 */
package com.tellanex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.bean.HosModle;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.UIHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@EActivity(R.layout.activity_add_my_hospital)
public class AddCommonHosActivity extends BaseActivity {

    @ViewById(R.id.tv_add_city)
    protected TextView mcityname;
    @ViewById(R.id.tv_add_hospital)
    protected TextView mhosname;
    @ViewById(R.id.login_title)
    protected TextView mTitle;

    /**
     * Id of the hospital being edited, set only in type 1 and used to delete the old entry before
     * the new one is added.
     */
    private String editHosid;
    /**
     * Mode from the launching intent: 1 edits and 3 adds. It stays 0 when there are no extras,
     * which also starts from a blank model and keeps the layout's own title.
     */
    private int itype = 0;
    private HosModle hosModle;

    /**
     * Runs before the views are bound, so the model and mode are ready when initView reads them.
     * The blank model gives add mode a non-null object to fill, and type 1 replaces it with the
     * serialised "edithos" extra. A failure while reading extras is logged and leaves the blank
     * model in place.
     */
    @AfterInject
    public void init(){
        if (!((App) getApplication()).isLogin()) {
            ((App) getApplication()).loginAgain(this);        }

        hosModle = new HosModle("","","","");

        try {
            if(getIntent().getExtras() != null){
                itype = getIntent().getExtras().getInt("type");
                if(itype == 1){
                    hosModle = (HosModle) getIntent().getExtras()
                        .getSerializable("edithos");
                    editHosid = hosModle.getHId() ;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only types 1 and 3 change the title, and type 1 also shows the stored city and hospital
     * names.
     */
    @AfterViews
    public void initView(){

        if(itype == 1){//编辑
            mTitle.setText("编辑医院");
            mcityname.setText(hosModle.getCityName());
            mhosname.setText(hosModle.getHName());
        }
        if(itype == 3){//添加
            mTitle.setText("添加医院");
        }
    }

    /**
     * Passes the currently chosen city to the hospital picker; before a city is picked, both
     * values are the blank strings from init. The reply arrives in onActivityResult under ADD_HOS.
     */
    @Click(R.id.tv_add_hospital)
    public void onEnterHos() {
        Bundle bundle = new Bundle();
        bundle.putString("cityname", hosModle.getCityName());
        bundle.putString("cityid", hosModle.getCityId());
        openActivity(ChooseHospitalActivity_.class, bundle, ADD_HOS);
    }

    /**
     * Request codes that onActivityResult switches on to tell the city picker's reply from the
     * hospital picker's.
     */
    final static int ADD_CITY = 1;
    final static int ADD_HOS = 2;

    @Click(R.id.tv_add_city)
    public void onEnterCity() {
        openActivityForResult(ChooseCityActivity_.class,ADD_CITY);
    }

    @Click(R.id.savehospital_commit)
    public void onEnterCommit(){
        commit(hosModle);
    }
    /**
     * Sends the model on a worker thread and reports back through the handler. msg.what is 1 for a
     * normal server code, 0 for any other response and -1 when building or sending the request
     * throws.
     */
    private void commit(final HosModle modle){
        // Created on the UI thread from the click handler, so it binds to the main looper and
        // handleMessage may touch views and finish the activity.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String res = (String) msg.obj;
                // Tested first, so an empty response shows the generic add-failure toast whatever
                // msg.what holds. For example, an HTTP exception leaves Res empty with what 0.
                if (res.isEmpty()) {
                    UIHelper.ToastMessage(AddCommonHosActivity.this,
                            getString(R.string.appoint_tips_add_fail));
                } else if (msg.what == 1) {// 正式返回
                    // Success shows the server's message, returns the model under "hosmodle" with
                    // result code 1 and closes.
                    UIHelper.ToastMessage(AddCommonHosActivity.this,
                            DecodeJson.instance(AddCommonHosActivity.this).readRetInfo(res));
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("hosmodle", modle);
                    intent.putExtras(bundle);
                    //通过intent对象返回结果
                    setResult(1,intent);
                    finish();

                }  else if (msg.what == 0) {
                    UIHelper.ToastMessage(AddCommonHosActivity.this, getString(R.string.msg_login_fail)+","+
                            UIHelper.getErrMSG(res));
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(AddCommonHosActivity.this, getString(R.string.msg_login_fail) + msg.obj);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Names are escaped with JSONObject.quote, but ids are inserted unquoted and
                    // appear as JSON numbers: cityid "12" gives ,"cityid":12.
                    String strJson = "{\"cityname\":" + JSONObject.quote(hosModle.getCityName())
                            + ",\"cityid\":" + hosModle.getCityId()
                            + ",\"hname\":" + JSONObject.quote(hosModle.getHName())
                            + ",\"hid\":" + hosModle.getHId()
                            + "}";
                    NameValuePair body = new BasicNameValuePair("json", strJson);
                    String Res = new String();

                    // Exceptions from the HTTP calls are logged here and leave Res empty, which
                    // the check below turns into what 0.
                    try {
                        // 编辑时先删除旧医院，再重新添加
                        if(itype == 1 && !editHosid.isEmpty()){
                            NameValuePair body1 = new BasicNameValuePair("hid", editHosid);
                            Res = HttpUtil.postByHttpClient(AddCommonHosActivity.this, "http://api.escort.example/epz/api/custom/CommonHospitalDel?", body1);
                            // The add is sent only when the delete returned the normal code.
                            // Otherwise Res keeps the delete response and is reported as a failure
                            // below.
                            if(!Res.isEmpty() && DecodeJson.instance(AddCommonHosActivity.this).readResCode(Res).equals(getString(R.string.nomoral_return_code))) {
                                Res = HttpUtil.postByHttpClient(AddCommonHosActivity.this, "http://api.escort.example/epz/api/custom/CommonHospitalAdd?", body);
                            }
                        }else{
                            Res = HttpUtil.postByHttpClient(AddCommonHosActivity.this, "http://api.escort.example/epz/api/custom/CommonHospitalAdd?", body);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Only a non-empty response whose result code equals the nomoral_return_code
                    // string counts as success.
                    if (!Res.isEmpty() && DecodeJson.instance(
                            AddCommonHosActivity.this).readResCode(Res).equals(
                            AddCommonHosActivity.this.getString(R.string.nomoral_return_code))) { //正式返回

                        msg.what = 1;
                        msg.obj = Res;
                    } else {
                        msg.what = 0;
                        msg.obj = Res;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any other exception is reported with what -1 and its message, or with the
                    // add-failure text when the message is null.
                    msg.what = -1;
                    msg.obj = e.getMessage() != null ? e.getMessage() : getString(R.string.appoint_tips_add_fail);
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Matches on requestCode only and ignores resultCode. A cancelled picker delivers null data;
     * the resulting exception is caught, and the model and labels keep their previous values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case ADD_CITY:
                try{
                    String cityname = data.getStringExtra("cityname");
                    String cityid = data.getStringExtra("cityid");
                    // The city is written into the shared model so that a later hospital pick and
                    // the commit both use it.
                    hosModle.setCityName(cityname);
                    hosModle.setCityId(cityid);
                    mcityname.setText(cityname);
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case ADD_HOS:
                try{
                    // All four fields are copied into the existing model rather than replacing it,
                    // keeping the same object that commit serialises and returns.
                    HosModle hos = (HosModle) data.getExtras()
                            .getSerializable("hosmodle");
                    hosModle.setCityName(hos.getCityName());
                    hosModle.setCityId(hos.getCityId());
                    hosModle.setHName(hos.getHName());
                    hosModle.setHId(hos.getHId());

                    mcityname.setText(hos.getCityName());
                    mhosname.setText(hos.getHName());
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

}

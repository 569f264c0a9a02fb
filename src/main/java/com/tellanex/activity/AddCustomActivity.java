/*
 * Lets a logged-in user add or edit a customer record (name, phone, sex, age band) and posts it to
 * the server. The launching intent's type chooses the mode, and type 1 loads an existing
 * CustomModle to prefill the form. Name and phone can be typed or filled from a picked contact,
 * and the age band comes from AgeSelectDialog. onCommit copies the form into the shared model
 * before commit sends it on a worker thread. The worker reports through a Handler on the UI
 * thread, which on success returns the model with result code 1 and finishes.
 */
package com.tellanex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tellanex.App;
import com.tellanex.R;
import com.tellanex.bean.CustomModle;
import com.tellanex.http.HttpUtil;
import com.tellanex.http.json.DecodeJson;
import com.tellanex.utils.StringUtils;
import com.tellanex.utils.UIHelper;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@EActivity(R.layout.activity_add_custom)
public class AddCustomActivity extends BaseActivity {

    @ViewById(R.id.tv_add_client_name)
    protected EditText customName;
    @ViewById(R.id.tv_add_client_phone)
    protected EditText customPhone;
    @ViewById(R.id.add_client_men)
    protected RadioButton customSex_men;
    @ViewById(R.id.add_client_women)
    protected RadioButton customSex_women;
    @ViewById(R.id.tv_add_client_old)
    protected TextView customAge;

    @ViewById(R.id.login_title)
    protected TextView mTitle;
    private String editcustomid;
    /**
     * Held so updateUI can dismiss the dialog that delivered the choice. It is reset to null
     * afterwards and rebuilt on every tap.
     */
    private AgeSelectDialog ageDialog = null;

    private CustomModle cusModle;

    /**
     * Mode from the intent: 1 edits and 3 adds. It is 0 when there are no extras.
     */
    private int itype ;

    /**
     * Runs before the views are bound. Add mode starts from a blank five-field model, while type 1
     * swaps in the serialised "editcus" extra and keeps its id for the delete that follows a
     * successful add. Failures while reading extras are logged and leave the blank model.
     */
    @AfterInject
    public void init(){
        if (!((App) getApplication()).isLogin()) {
            ((App) getApplication()).loginAgain(this);
        }

        itype = 0;
        cusModle = new CustomModle("", "", "", "", "");

        try {
            if(getIntent().getExtras() != null){
                itype = getIntent().getExtras().getInt("type");
                if(itype == 1){
                    cusModle = (CustomModle) getIntent().getExtras()
                            .getSerializable("editcus");
                    editcustomid = cusModle.getCustomerID();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 注解驱动控件
     */
    @AfterViews
    public void initView(){
        if(itype == 1){//编辑
            mTitle.setText("编辑需陪诊客人");
            customName.setText(cusModle.getCustomerName());
            customPhone.setText(cusModle.getPhone());
            // Sex code "1" checks the men button, and any other value checks women.
            if (cusModle.getSex().equals("1")) {
                customSex_men.setChecked(true);
            } else {
                customSex_women.setChecked(true);
            }
            // Age is stored as a band code from 0 to 5. A non-numeric value becomes -1 and, like
            // any code outside 0 to 5, leaves the age label unset.
            switch (StringUtils.toInt(cusModle.getAge(), -1)) {
                case 0:
                    customAge.setText(getString(R.string.age_20));
                    break;
                case 1:
                    customAge.setText(getString(R.string.age_20_30));
                    break;
                case 2:
                    customAge.setText(getString(R.string.age_30_40));
                    break;
                case 3:
                    customAge.setText(getString(R.string.age_40_50));
                    break;
                case 4:
                    customAge.setText(getString(R.string.age_50_60));
                    break;
                case 5:
                    customAge.setText(getString(R.string.age_60));
                    break;
            }
        }
        if(itype == 3){//添加
            mTitle.setText("添加需陪诊客人");
        }
    }

    @Click(R.id.tv_add_client_old)
    public void onEnterage() {
        // Each tap builds a new dialog whose listener maps the six row ids to band codes "0" to
        // "5". Other ids are ignored and leave the dialog open.
        ageDialog = new AgeSelectDialog(this,
                R.style.alert_dialog_style, new AgeSelectDialog.LeaveMyDialogListener() {
            @Override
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
     * Only the label is updated, not the model. onCommit later recovers the code by matching this
     * text against the age string resources, so a label that matches none leaves the model's age
     * unchanged.
     */
    public void updateUI(String agecode){
        customAge.setText(UIHelper.getAge(agecode));
        ageDialog.dismiss();
        ageDialog = null;
    }

    @Click(R.id.cusomer_commit)
    public void onCommit(){

        cusModle.setCustomerName(customName.getText().toString());
        cusModle.setPhone(customPhone.getText().toString());

        // If neither button is checked, the sex keeps its previous value, which is "" in add mode.
        if (customSex_men.isChecked())
            cusModle.setSex("1");
        if (customSex_women.isChecked())
            cusModle.setSex("2");

        // Turns the displayed band back into its code by comparing it with each resource in turn;
        // for example, the age_30_40 text gives "2". No match leaves the age as it was.
        if (customAge.getText().equals(getString(R.string.age_20)))
            cusModle.setAge("0");
        else if (customAge.getText().equals(getString(R.string.age_20_30)))
            cusModle.setAge("1");
        else if (customAge.getText().equals(getString(R.string.age_30_40)))
            cusModle.setAge("2");
        else if (customAge.getText().equals(getString(R.string.age_40_50)))
            cusModle.setAge("3");
        else if (customAge.getText().equals(getString(R.string.age_50_60)))
            cusModle.setAge("4");
        else if (customAge.getText().equals(getString(R.string.age_60)))
            cusModle.setAge("5");

        commit(cusModle);
    }


    /**
     * Tapping either field also opens the contact picker, and the pick fills both fields.
     */
    @Click(R.id.tv_add_client_name)
    public void onCustomerName(){
        openContent();
    }
    @Click(R.id.tv_add_client_phone)
    public void onCustomerPhone(){
        openContent();
    }
    /**
     * Uses request code 1, the only one onActivityResult handles.
     */
    private void openContent() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        openActivityForResult(intent,null,1);
    }

    /**
     * Fills the name and phone views from the contact chosen in the picker. It reads the contact's
     * _ID from the returned URI, queries the phone table for that contact, and takes the first row
     * with a non-null number together with that row's display name. A view is overwritten only
     * when a value was found for it. Any exception is swallowed, so the form keeps its text.
     */
    private void getPhoneNUmAndCustomerName(Intent data,View viewName, View viewPhone) {
        if (data != null) {
            Cursor c = null;
            try {
                c = getContentResolver().query(data.getData(), null, null, null, null);

                if (c != null) {
                    // Only the first row of the picked URI is read.
                    c.moveToFirst();
                    // 得到联系人ID
                    int contactId = c
                            .getInt(c
                                    .getColumnIndex(ContactsContract.Contacts._ID));
                    // 得到联系人电话号码
                    Cursor phones = getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                    null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                            + " = " + contactId, null, null);
                   String  strPhoneNum = null;
                    String strPhoneName = null;
                    // 联系人可能有多个号码，只要其中一个号码不为空，则跳出循环
                    if (phones.getCount() > 0) {
                        for (int i = 0; i < phones.getCount(); i++) {
                            phones.moveToPosition(i);
                            String phonenum = phones
                                    .getString(phones
                                            .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String phonename = phones.getString(phones
                                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            if (phonenum == null) {
                                continue;
                            } else {
                                strPhoneName = phonename;
                                strPhoneNum = phonenum;
                                break;
                            }
                        }
                    }
                    phones.close();

                    // Normalises the number by removing every "+86" and every hyphen. For example,
                    // "+86 138-0000-0000" becomes " 13800000000" with its leading space kept, and
                    // the literal text "null" becomes empty.
                    if(strPhoneNum != null) {
                        if (strPhoneNum.indexOf("+86") != -1) {
                            strPhoneNum = strPhoneNum.replace("+86", "");
                        }
                        if (strPhoneNum.indexOf("-") != -1) {
                            strPhoneNum = strPhoneNum.replaceAll("-", "");
                        }
                        if (strPhoneNum.equals("null"))
                            strPhoneNum = "";
                    }
                    if(strPhoneName != null){
                        ((TextView) viewName).setText(strPhoneName);
                    }
                    if(strPhoneNum != null){
                        ((TextView) viewPhone).setText(strPhoneNum);
                    }
                }
            } catch (Exception e) {
                e.getMessage();
            } finally {
                // The contact cursor is closed even when reading fails.
                if (c != null) {
                    c.close();
                }
            }
        }
    }

    /**
     * Runs the request on a worker thread and hands a Message back. what is 1 for a normal server
     * result code, 0 for any other response including an empty one, and -1 when building or
     * sending throws.
     */
    private void commit(final CustomModle modle) {
        // Built on the UI thread from the click handler, so it binds to the main looper and may
        // update views and finish the activity.
        final Handler handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                String res = (String) msg.obj;
                // Checked before msg.what, so an empty response always shows the generic
                // add-failure toast.
                if (res.isEmpty()) {
                    UIHelper.ToastMessage(AddCustomActivity.this,
                            getString(R.string.appoint_tips_add_fail));
                } else if (msg.what == 1) {// 正式返回
                    // Success shows the server's message, returns the model under "cusmodle" with
                    // result code 1 and closes.
                    UIHelper.ToastMessage(AddCustomActivity.this,
                            DecodeJson.instance(AddCustomActivity.this)
                                    .readRetInfo(res));
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("cusmodle", modle);
                    intent.putExtras(bundle);

                    //通过intent对象返回结果
                    setResult(1, intent);

                    finish();

                } else if (msg.what == 0) {
                    UIHelper.ToastMessage(AddCustomActivity.this, UIHelper.getErrMSG(res));
                } else if (msg.what == -1) {
                    UIHelper.ToastMessage(AddCustomActivity.this, res);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    // Name and phone are escaped with JSONObject.quote, while sex and age go in
                    // unquoted as JSON numbers: sex "1" and age "2" give ,"sex":1,"age":2.
                    String strJson = "{\"customername\":" + JSONObject.quote(modle.getCustomerName())
                            + ",\"phone\":" + JSONObject.quote(modle.getPhone())
                            + ",\"sex\":" + modle.getSex()
                            + ",\"age\":" + modle.getAge()
                            + "}";
                    NameValuePair body = new BasicNameValuePair("json", strJson);
                    String Res = new String();
                    // HTTP exceptions are logged and leave Res empty, which becomes what 0 below.
                    try {
                        // 编辑时先添加新客人，添加成功后再删除旧客人，提示添加的结果
                        if(itype == 1 && !editcustomid.isEmpty()){
                            NameValuePair body1 = new BasicNameValuePair("customerid", editcustomid);
                            Res = HttpUtil.postByHttpClient(AddCustomActivity.this, "http://api.escort.example/epz/api/custom/CommonCustomerAdd?", body);
                            if(!Res.isEmpty() && DecodeJson.instance(AddCustomActivity.this).readResCode(Res).equals(getString(R.string.nomoral_return_code))) {
                                // The delete's response is discarded, so Res still holds the add
                                // response and the user sees only the add result. A failed add
                                // skips the delete and leaves the old record in place.
                                HttpUtil.postByHttpClient(AddCustomActivity.this, "http://api.escort.example/epz/api/custom/CommonCustomerDel?", body1);
                            }
                        }else{
                            Res = HttpUtil.postByHttpClient(AddCustomActivity.this, "http://api.escort.example/epz/api/custom/CommonCustomerAdd?", body);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Success needs a non-empty response whose result code equals the
                    // nomoral_return_code string.
                    if (!Res.isEmpty() && DecodeJson.instance(
                            AddCustomActivity.this).readResCode(Res).equals(
                            AddCustomActivity.this
                                    .getString(R.string.nomoral_return_code))) { //正式返回
                        msg.what = 1;
                        msg.obj = Res;
                    } else {
                        msg.what = 0;
                        msg.obj = Res;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Other exceptions report what -1 with the exception message, or with the
                    // add-failure text when the message is null.
                    msg.what = -1;
                    msg.obj = e.getMessage() != null ? e.getMessage() : getString(R.string.appoint_tips_add_fail);
                }
                handler.sendMessage(msg);
            }
        }.start();
    }
    /**
     * Only request code 1, the contact picker, is handled, and resultCode is not checked. A
     * cancelled pick passes null data, which getPhoneNUmAndCustomerName skips.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                try{
                    getPhoneNUmAndCustomerName(data,customName,customPhone);
                }catch (Exception e){
                    // 忽略联系人读取失败
                }
                break;
        }
    }

}

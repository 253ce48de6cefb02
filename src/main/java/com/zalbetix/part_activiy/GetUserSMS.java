/*
 * Lets a user recover a password by phone. The send button validates the number and runs
 * CurrentAync to request an SMS code. On response code "0" that task starts a once-per-second
 * countdown that greys out and disables the send button until it resets. The confirm button checks
 * the phone and that a code was typed, then passes both to GetUserSMSqueren and closes this
 * screen. The shared Timer is cancelled in onDestroy.
 */
package com.zalbetix.part_activiy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.palmtrends.app.ShareApplication;
import com.palmtrends.datasource.DNDataSource;
import com.palmtrends.entity.Data;
import com.palmtrends.loadimage.Utils;
import com.daldato.citycommercialarea.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GetUserSMS extends Activity implements
        View.OnClickListener {
    // 所有控件
    private EditText edit_nickName, edit_phone,
            edit_pwd_affirm;
    private TextView send_sms;
    private View btn_return, btn_register;
    /**
     * Set to 1 or 2 by the choose-man and choose-woman cases in onClick.
     */
    private int sex_register = 1;
    String sms_code = "";
    int sex = 1;
    private EditText edit_code;
    /**
     * Seconds left before the send button is re-enabled. The countdown task decrements it and puts
     * it back to 60 when done.
     */
    private int recLen = 60;
    /**
     * One Timer serves every countdown task. It is cancelled when the activity is destroyed.
     */
    Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_sms_register);

        TextView biaoti = (TextView) findViewById(R.id.tishi_text);
        biaoti.setText("输入手机号，获得验证码，验证成功可修改密码");

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        findViewById(R.id.title_btn_right).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_title)).setText("找回密码");

        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any pending countdown ticks once the activity is gone.
        timer.cancel();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        btn_return = findViewById(R.id.title_back);
        btn_register = findViewById(R.id.btn_user_register_accomplish_register);
        edit_phone = ((EditText) findViewById(R.id.editt_user_register_postbox));
        send_sms = (TextView) findViewById(R.id.send_sms);
        // edit_code is the field whose text is read as the SMS code.
        edit_code = (EditText) findViewById(R.id.editt_user_register_nickName);

        send_sms.setOnClickListener(this);
        btn_return.setOnClickListener(this);
        btn_register.setOnClickListener(this);

    }

    // //// 事件处理
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.title_back:

                finish();

                break;
            case R.id.rl_register_choose_man:
                sex_register = 1;
                sex = 1;
                break;
            case R.id.rl_register_choose_woman:
                sex_register = 2;
                sex = 2;
                break;
            case R.id.btn_user_register_accomplish_register:
                //收短信验证码，进入第二界面
                if (edit_phone.getText().toString().equals("")) {
                    Toast.makeText(GetUserSMS.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (isNotNumber(edit_phone.getText().toString())) {
                    Toast.makeText(GetUserSMS.this, "手机号只能为数字", Toast.LENGTH_SHORT).show();
                    break;
                }

                if (!edit_code.getText().toString().trim().equals("")) {
                    Utils.showToast("验证成功，请完成注册信息");
                    Intent it = new Intent();
                    it.setClass(GetUserSMS.this, GetUserSMSqueren.class);
                    // The extra "sms" carries the trimmed phone number, and "codext" carries the
                    // typed code.
                    it.putExtra("sms", edit_phone.getText().toString().trim());
                    it.putExtra("codext", edit_code.getText().toString().trim());
                    startActivity(it);
                    // Finishing here means Back from the next screen does not return to this one.
                    GetUserSMS.this.finish();

                } else {
                    Utils.showToast("验证码错误，请重新输入");
                }

                /*****
                 * 验证码随新密码交给服务器核对（GetUserSMSqueren），本地只要求已填写
                 */
                break;

            case R.id.send_sms:
                if (edit_phone.getText().toString().equals("")) {
                    Toast.makeText(GetUserSMS.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                if (isNotNumber(edit_phone.getText().toString().trim())) {
                    Toast.makeText(GetUserSMS.this, "手机号只能为数字", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Each click creates a new CurrentAync and therefore a new TimerTask. This matters
                // because a cancelled TimerTask cannot be scheduled again.
                new CurrentAync().execute((Void) null);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the text can NOT be parsed as a number.
     */
    public static boolean isNotNumber(String num) {
        boolean notNumber = true;
        try {
            Double.parseDouble(num);
            notNumber = false;
        } catch (NumberFormatException e) {
        }
        return notNumber;
    }


    /******
     * AsyncTask类的使用先记录一下，他的第一个参数。表示启动异步任务时需要的参数类型 第二个参数表示 更新的进度
     * 第三个参数表示异步任务的返回值的类型
     */
    class CurrentAync extends AsyncTask<Void, Void, HashMap<String, Object>> {
        public CurrentAync() {
            super();
        }

        /**
         * One countdown per request. It is only scheduled when the server answers with code "0".
         */
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs this on its own thread, so the view updates are posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The value is decremented before it is shown, so the first tick displays
                        // 59. On the tick where it reaches -1, the button is restored at once,
                        // about 61 seconds after scheduling.
                        recLen--;
                        send_sms.setText("(" + recLen + ")秒后再次发送");
                        send_sms.setBackgroundResource(R.drawable.send_sms_huise);
                        send_sms.setClickable(false);
                        if (recLen < 0) {
                            send_sms.setBackgroundResource(R.drawable.send_sms_btn);
                            send_sms.setText("获取验证码");
                            send_sms.setClickable(true);
                            // Stop this countdown and reset it for the next request
                            recLen = 60;
                            // Inside the Runnable this call resolves to the enclosing TimerTask's
                            // cancel, which stops further ticks.
                            cancel();
                        }
                    }
                });
            }
        };


        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            // Sends the fixed form field type=pengyou with the request.
            param.add(new BasicNameValuePair("type", "pengyou"));

            HashMap<String, Object> mhashmap = null;
            try {
                // 向url发起请求，进行提交信息
                String url = getResources()
                        .getString(R.string.citylife_getuser_sms_url) + edit_phone.getText().toString();
                String json = DNDataSource
                        .list_FromNET(url, param);
                if (ShareApplication.debug) {
                    System.out.println("短信注册返回:" + json);
                }

                // Any parse failure ends in the catch blocks, so onPostExecute receives null.
                Data data = parseJson(json);
                mhashmap = new HashMap<String, Object>();

                // The response code is stored as a string, such as "0" or "2", and onPostExecute
                // compares against those strings.
                mhashmap.put("responseCode", data.obj1);
                mhashmap.put("results", data.obj);
                sms_code = data.obj + "";


            } catch (Resources.NotFoundException err) {
                err.printStackTrace();
                mhashmap = null;
            } catch (Exception err) {
                err.printStackTrace();
                mhashmap = null;
            }
            return mhashmap;
        }

        /**
         * Unlike the seller parser, a nonzero code returns data rather than null, so the code
         * still reaches onPostExecute. "code" is read only when the response reports success.
         */
        public Data parseJson(String json) throws Exception {
            Data data = new Data();
            JSONObject jsonobj = new JSONObject(json);
            if (jsonobj.has("responseCode")) {
                int code = jsonobj.getInt("responseCode");
                if (code != 0) {
                    data.obj1 = jsonobj.getString("responseCode");
                    return data;
                } else {
                    data.obj1 = jsonobj.getString("responseCode");
                }
            }
            if (jsonobj.has("code")) {
                data.obj = jsonobj.getString("code");
            }
            return data;
        }


        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            Utils.dismissProcessDialog();
            // Codes "2" and "3" show a failure toast and code "0" starts the countdown. Other
            // codes apart from "1" show nothing.
            if (result != null && !"1".equals(result.get("responseCode"))) {
                if ("2".equals(result.get("responseCode"))) {

                    Toast.makeText(GetUserSMS.this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
                } else if ("3".equals(result.get("responseCode"))) {
                    Toast.makeText(GetUserSMS.this, "验证码发送失败，请稍后再试", Toast.LENGTH_SHORT).show();
                } else if ("0".equals(result.get("responseCode"))) {

                    Toast.makeText(GetUserSMS.this, "验证码成功，请注意查收", Toast.LENGTH_SHORT).show();
                    // Starts after one second and then repeats every second.
                    timer.schedule(task, 1000, 1000);

                }
            } else {
                // Reached for a null result or code "1". Null shows the send-failure message and
                // "1" shows the existing-user message.
                Toast.makeText(GetUserSMS.this, result == null ? "验证码发送失败，请稍后再试" : "用户名已存在", Toast.LENGTH_SHORT).show();
            }

        }


    }

}

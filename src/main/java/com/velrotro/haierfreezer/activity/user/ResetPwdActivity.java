/*
 * Lets a user set a new password with a verification code sent to the mobile number taken from the
 * launching Intent. initData prepares the header and colours, initUI finds the views and initEvent
 * wires the two buttons to resend and resetPassword. A Timer in mTimer, shared by startCountDown,
 * stopCountDown, the resend success callback and onDestroy, keeps the resend button disabled while
 * a countdown runs. resetPassword checks the input with isValid and then sends the code and new
 * password. On success it closes this screen and ForgetPwdActivity.
 */
package com.velrotro.haierfreezer.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.velrotro.haierfreezer.R;
import com.velrotro.haierfreezer.activity.MyActivityManager;
import com.velrotro.haierfreezer.activity.base.BaseActivity;
import com.velrotro.haierfreezer.constant.Constants;
import com.velrotro.haierfreezer.ui.fragment.MainHeader;
import com.velrotro.haierfreezer.ui.popup.MoreMenuPop;
import com.velrotro.haierfreezer.util.DialogUtil;
import com.velrotro.haierfreezer.util.ToastUtil;
import com.velrotro.haierfreezer.web.WebAPIManager;
import com.velrotro.haierfreezer.web.WebResponse;
import com.velrotro.haierfreezer.web.WebResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 重置密码(包括找回密码和修改密码)
 */
public class ResetPwdActivity extends BaseActivity {

    private MainHeader mMainHeader;//页头
    private String mMobile;//手机号码
    private EditText et_verifycode;//验证码
    private EditText et_new_pwd;// 新密码
    private EditText et_new_pwd_again;//确认密码
    private Button btn_resend;//重发验证码
    private Button btn_ok;//确定
    /**
     * Non-null only while a countdown is running; stopCountDown cancels and clears it, so calling
     * stop twice does nothing the second time.
     */
    private Timer mTimer;//倒计时定时器
    /**
     * Seconds left before resending is allowed again; set to 60 on each start and lowered by one
     * on every tick, always on the UI thread.
     */
    private int mCountDownTime;//倒计时时间
    private int mBlackColor;//黑色
    private int mGrayColor;//灰色
    /**
     * Appended to the remaining seconds, so a tick with 45 left shows 45 followed by this text.
     */
    private String mCountDownTips;//倒计时提示

    @Override
    protected void initData() {
        super.initData();
        mMainHeader = new MainHeader();
        mMainHeader.setType(MainHeader.TYPE_UNSEARCH);
        mMainHeader.setMoreType(MoreMenuPop.TYPE_BEFORE_LOGIN);
        // The value is passed unchanged to both requests, and it is null if the extra is missing.
        mMobile = getIntent().getStringExtra(Constants.KEY_MOBILE);
        mCountDownTips = getString(R.string.resend_after);
        mBlackColor = getResources().getColor(R.color.black);
        mGrayColor = getResources().getColor(R.color.gray_deep);
    }

    @Override
    protected void initUI() {
        super.initUI();
        setContentView(R.layout.reset_pwd_activity);
        
        // The header fragment goes into rl_header, which only exists once reset_pwd_activity has
        // been set as the content view, so this must follow setContentView.
        getSupportFragmentManager().beginTransaction().replace(R.id.rl_header, mMainHeader).commit();
        
        et_verifycode = (EditText) findViewById(R.id.et_verifycode);
        et_new_pwd = (EditText) findViewById(R.id.et_new_pwd);
        et_new_pwd_again = (EditText) findViewById(R.id.et_new_pwd_again);
        btn_resend = (Button) findViewById(R.id.btn_resend);
        btn_ok = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        
        btn_resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resend();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // startCountDown touches btn_resend and the colour fields, so initData and initUI must
        // already have run by the time super.onCreate returns; the resend button is locked from
        // the moment the screen opens.
        startCountDown();// 启动倒计时，限制重复发送
    }

    /**
     * 启动倒计时，限制重复发送
     */
    private void startCountDown() {
        // Cancels any running timer first; otherwise two timers would each lower the same counter
        // and it would count down twice per second.
        stopCountDown();
        mCountDownTime = 60;
        btn_resend.setEnabled(false);
        btn_resend.setTextColor(mGrayColor);
        mTimer = new Timer();
        // Delay 0 and period 1000 ms: the first tick runs at once and takes 60 to 59, so the tick
        // that reaches 0 and re-enables the button comes about 59 seconds after the start.
        mTimer.schedule(new TimerTask() {
            
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, and views may only be changed on the
                // UI thread, so the counter update and button changes are posted there.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        mCountDownTime--;
                        if(mCountDownTime <= 0){
                            btn_resend.setEnabled(true);
                            btn_resend.setText(R.string.resend);
                            btn_resend.setTextColor(mBlackColor);
                            // Cancelling here stops further ticks once the button is usable again,
                            // and it leaves mTimer null for the next start.
                            stopCountDown();
                            return;
                        }
                        btn_resend.setText(mCountDownTime + mCountDownTips);
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * 关闭定时器
     */
    private void stopCountDown() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * 重发验证码
     */
    private void resend() {
        // The dialog is dismissed in onFinish, not in the individual outcome callbacks.
        DialogUtil.showLoadingDialog(ResetPwdActivity.this, R.string.loading);
        
        WebAPIManager.getInstance().getPasswordVerifyCode(mMobile, new WebResponseHandler<Object>(this) {
            @Override
            public void onError(Throwable error) {
                super.onError(error);
                ToastUtil.show(ResetPwdActivity.this, R.string.operation_fail);
            }
            
            @Override
            public void onFailure(WebResponse<Object> response) {
                super.onFailure(response);
                ToastUtil.show(ResetPwdActivity.this, response.getMessage());
            }
            
            @Override
            public void onSuccess(WebResponse<Object> response) {
                super.onSuccess(response);
                ToastUtil.show(ResetPwdActivity.this, R.string.tips_sended_verifycode);
                // The 60-second lock restarts only after the server reports success; on failure or
                // error the button stays enabled, so the user can retry at once.
                startCountDown();
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.dismissDialog();
            }
        });
    }
    
    /**
     * 修改密码(找回密码)
     */
    private void resetPassword() {
        // Invalid input returns before the loading dialog is shown, so there is nothing to
        // dismiss.
        if (!isValid()) {
            return;
        }
        DialogUtil.showLoadingDialog(ResetPwdActivity.this, R.string.loading);

        String tempVerifyCode = et_verifycode.getText().toString();
        // Only the first password is sent. The confirmation field is checked locally in isValid.
        String tempPassword = et_new_pwd.getText().toString();
        WebAPIManager.getInstance().modifyPassword(mMobile, tempVerifyCode, tempPassword, new WebResponseHandler<Object>(this) {
            @Override
            public void onError(Throwable error) {
                super.onError(error);
                ToastUtil.show(ResetPwdActivity.this, R.string.operation_fail);
            }
            
            @Override
            public void onFailure(WebResponse<Object> response) {
                super.onFailure(response);
                ToastUtil.show(ResetPwdActivity.this, response.getMessage());
            }
            
            @Override
            public void onSuccess(WebResponse<Object> response) {
                super.onSuccess(response);
                ToastUtil.show(ResetPwdActivity.this, R.string.operation_success);
                
                // This screen is closed first and then ForgetPwdActivity through
                // MyActivityManager, so neither remains after a successful change.
                finish();
                //修改密码完成后，移除自己和上一屏
                MyActivityManager.getInstance().finish(ForgetPwdActivity.class);
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtil.dismissDialog();
            }
        });
    }

    /**
     * 验证输入
     * 
     * @return 输入是否有效
     */
    private boolean isValid() {
        String tempPassword = et_new_pwd.getText().toString();
        String tempPwdAgain = et_new_pwd_again.getText().toString();
        String tempVerifyCode = et_verifycode.getText().toString();

        // 0 stands for no message; checks run in order and only the first failing one is shown.
        // For example, password "abcd" with an empty confirmation reports only that the password
        // is too short.
        int tipsId = 0;
        if (tempPassword.length() == 0) {
            tipsId = R.string.tips_pwd_is_null;
        } else if (tempPassword.length() < 5) {
            tipsId = R.string.tips_pwd_too_short;
        } else if (tempPwdAgain.length() == 0) {
            tipsId = R.string.tips_pwd_again_null;
        } else if (!tempPwdAgain.equals(tempPassword)) {
            tipsId = R.string.tips_pwd_again_wrong;
        } else if (tempVerifyCode.length() == 0) {
            tipsId = R.string.tips_verifycode_null;
        }

        if (tipsId != 0) {
            ToastUtil.show(this, tipsId);
            return false;
        }
        return true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its thread stops posting ticks to a destroyed screen.
        stopCountDown();
    }
}

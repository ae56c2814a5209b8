/*
 * Lets the user type a bike code by hand instead of scanning it, then sends the code on according
 * to the "activity" extra. From "main" it opens the riding record screen with the code as
 * "bike_qr". From "unlock", "illegal" or "repair" it passes the code to that screen's static
 * instance and closes. The input view reports a finished entry through a listener that stores the
 * code and turns the confirm button orange, and the delete key clears it. The camera is held only
 * to drive the torch: it is opened at start or after permission is granted, reopened in onResume
 * if null, and released in onPause, which also resets the torch state.
 */
package com.az.kycfdc.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.az.kycfdc.view.BickView;

/**
 * 扫码-手动输入页面页
 */
public class ManualActivity extends BaseActivity {
    /**
     * Code from the input view; empty until the finish listener fires, and set back to empty by
     * the delete key.
     */
    private String manualString;
    private BickView bickView;
    private Button buttonOk;
    /**
     * Caller tag from the "activity" extra; it picks the button label and where the confirm button
     * sends the code.
     */
    private String whereActivity;
    private ImageView imgManual;
    private ImageView imageBack;
    /**
     * Whether the torch is on; it flips on each tap of the flash icon and is forced back to false
     * when the camera is released.
     */
    private Boolean isLamp = false;
    /**
     * Held only for the flash mode; null until permission is granted and the camera is opened, and
     * null again after onPause.
     */
    private Camera mCamera;
    private Camera.Parameters mParameters;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual);
        initView();
    }

    // 初始化设置
    private void initView(){
        manualString = "";
        whereActivity = "";
        // Callers must pass the "activity" extra, because equals is later called on this value.
        whereActivity = getIntent().getStringExtra("activity");
        bickView = (BickView) findViewById(R.id.bick_view);
        buttonOk = (Button) findViewById(R.id.button_ok);
        imgManual = (ImageView) findViewById(R.id.img_manual);
        imageBack = (ImageView) findViewById(R.id.image_back);
        /**扫码-手动输入的输入框*/
        bickView.initStyle(R.drawable.edit_num_bg, 11, 1, R.color.orange, R.color.black, 20);
        bickView.setShowPwd(false);
        buttonOk.setOnClickListener(this);
        imgManual.setOnClickListener(this);
        imageBack.setOnClickListener(this);
        if (whereActivity.equals("main")){
            buttonOk.setText("立即开锁");
        }else {
            buttonOk.setText("确定");
        }
        // The listener fires once the view reports the entry complete; the orange background shows
        // that confirming will now submit the stored code.
        bickView.setOnTextFinishListener(new BickView.OnTextFinishListener() {
            @Override
            public void onFinish(String s) {
                buttonOk.setBackgroundResource(R.color.orange);
                manualString = s;
            }
        });
        // From Android 6.0 the camera permission is checked at runtime; a missing grant is
        // requested with code 1, and the camera opens later in onRequestPermissionsResult. Below
        // 6.0 the install-time grant is enough.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                this.requestPermissions(new String[]{Manifest.permission.CAMERA},1);
            }else {
                mCamera = Camera.open();
            }
        }else {
            mCamera = Camera.open();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // 扫码页面返回
            case R.id.image_back:
                finish();
                break;
            // 手动输入下准确按钮
            case R.id.button_ok:
                // Only the "main" path rejects an empty code with a toast; the other callers
                // receive manualString as it is, even when empty.
                if (whereActivity.equals("main")){
                    if (!manualString.equals("")){
                        Intent intent = new Intent(ManualActivity.this,GetRidingRecordActivity.class);
                        intent.putExtra("bike_qr",manualString);
                        startActivity(intent);
                        finish();
                    }else {
                        Toast.makeText(this,"请将信息填写完整后再试",Toast.LENGTH_SHORT).show();
                    }
                }else if (whereActivity.equals("unlock")){
                    // The target screen is reached through its static field; if that field is null
                    // nothing happens and this page stays open.
                    if (UnlockActivity.unlockActivity != null){
                        UnlockActivity.unlockActivity.setUnlockView(manualString);
                        finish();
                    }
                }else if (whereActivity.equals("illegal")){
                    if (IllegalParkingActivity.illegalParkingActivity != null){
                        IllegalParkingActivity.illegalParkingActivity.setillegalParkingView(manualString);
                        finish();
                    }
                }else if (whereActivity.equals("repair")){
                    if (RepairActivity.repairActivity != null){
                        RepairActivity.repairActivity.setrepairView(manualString);
                        finish();
                    }
                }
                break;
            // 手动输入页面- 闪光灯响应事件
            case R.id.img_manual:
                // Devices without a flash get a toast, and the torch state does not change.
                if (!(getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH))){
                    Toast.makeText(this,"您的设备没有闪光灯!",Toast.LENGTH_SHORT).show();
                    return;
                }
                // If the camera was never opened, for example because permission was denied, the
                // tap does nothing; otherwise isLamp, the icon and the flash mode change together.
                if (mCamera != null){
                    if (isLamp){
                        isLamp = false;
                        imgManual.setBackgroundResource(R.drawable.img_manual_lamp);
                        setLamp("off");
                    } else {
                        isLamp = true;
                        imgManual.setBackgroundResource(R.drawable.img_manual_lamp_close);
                        setLamp("torch");
                    }
                }

                break;
        }
    }

    // 设置闪光灯模式
    private void setLamp(String flashMode){
        // Reads the current parameters, changes only the flash mode and writes them back; callers
        // pass "off" or "torch" and must first make sure mCamera is not null.
        mParameters = mCamera.getParameters();
        mParameters.setFlashMode(flashMode);
        mCamera.setParameters(mParameters);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the request made in initView; a grant opens the camera so the flash icon
        // starts working without leaving the page.
        if(requestCode == 1){
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)  {
                mCamera = Camera.open();
            } else {
                Toast.makeText(this, "无此权限将无法打开闪光灯，如需此功能请到手机设置中心打开！",Toast.LENGTH_LONG).show();
            }
        }
    }

    // 手动输入页面删除时设置准确键为灰色
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The delete key event is consumed here and never reaches super, so the button greys and
        // the stored code is cleared; all other keys get default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
                buttonOk.setBackgroundResource(R.color.gray);
                manualString = "";
                return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    // 回到本页时重新打开相机（onCreate 已打开时不重复）
    @Override
    protected void onResume() {
        super.onResume();
        // The permission check keeps the camera closed until access has been granted.
        if (mCamera == null && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            mCamera = Camera.open();
        }
    }

    // 离开本页即释放相机（连同闪光灯），扫码页才能再次打开
    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // Releasing the camera also turns the torch off, so isLamp and the icon are reset to
            // match.
            mCamera.release();
            mCamera = null;
            isLamp = false;
            imgManual.setBackgroundResource(R.drawable.img_manual_lamp);
        }
    }

}

/*
 * Reads a bike code from the camera preview. onResume opens the camera when permission is held,
 * and onPause releases it. startPreview runs the preview only once both the camera and the surface
 * exist, so surfaceCreated and onResume each try it. Every preview frame goes to onPreviewFrame,
 * which runs the QR reader on it. The first decoded text goes to setBikeCode, which routes it by
 * the extra and finishes.
 */
package com.az.kycfdc.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.az.kycfdc.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫码页: the camera's preview frames are searched for a QR code, whose text is the bike's code.
 * The extra "activity" says where the code goes, as on the manual entry page: "main" unlocks the
 * bike, "unlock", "illegal" and "repair" hand it to that report page. The camera is held only
 * while the page is in front.
 */
public class ScanningActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Destination from the extra "activity"; setBikeCode compares it, and the manual entry page
     * receives it.
     */
    private String whereActivity;
    private SurfaceHolder holder;
    /**
     * True between surfaceCreated and surfaceDestroyed; the preview can only be attached while it
     * holds.
     */
    private boolean surfaceReady;
    private Camera camera;
    private final QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);
        whereActivity = getIntent().getStringExtra("activity");
        holder = ((SurfaceView) findViewById(R.id.surface_scanning)).getHolder();
        holder.addCallback(this);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.button_manual).setOnClickListener(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 is the one onRequestPermissionsResult checks. Without the grant,
            // onResume opens no camera and the page offers only manual entry and back.
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Camera.open throws a RuntimeException when the camera is busy or unavailable.
                // camera is then cleared, so onPause skips the release and startPreview does
                // nothing.
                camera = Camera.open();
                // Rotates the on-screen preview for a portrait layout; the frame bytes handed to
                // onPreviewFrame are not rotated.
                camera.setDisplayOrientation(90);
                camera.setPreviewCallback(this);
                startPreview();
            } catch (RuntimeException e) {
                camera = null;
                Toast.makeText(this, "无法打开相机，请手动输入车辆编号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is removed before stopping and releasing, so no frame arrives for a
            // released camera. camera is cleared so the next onResume opens it again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera != null && surfaceReady) {
            try {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            } catch (IOException e) {
                Toast.makeText(this, "无法打开相机，请手动输入车辆编号", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceReady = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        try {
            // The whole frame is searched. The source reads the leading width×height bytes, the
            // luminance plane of the default NV21 preview format, with no crop and no mirroring.
            String code = reader.decode(new BinaryBitmap(new HybridBinarizer(new PlanarYUVLuminanceSource(data,
                    size.width, size.height, 0, 0, size.width, size.height, false)))).getText();
            // Later frames would decode the same code again, so the callback is detached before
            // the code is handed on.
            cam.setPreviewCallback(null);
            setBikeCode(code);
        } catch (ReaderException e) {
            // no code in this frame: wait for the next one
        } finally {
            // The single reader is reset after every attempt, hit or miss, so the next frame
            // starts fresh.
            reader.reset();
        }
    }

    private void setBikeCode(String code) {
        if (whereActivity.equals("main")) {
            Intent intent = new Intent(ScanningActivity.this, GetRidingRecordActivity.class);
            intent.putExtra("bike_qr", code);
            startActivity(intent);
        } else if (whereActivity.equals("unlock")) {
            // The target page is reached through its static instance; if that page no longer
            // exists, the code is dropped and only this page closes.
            if (UnlockActivity.unlockActivity != null) {
                UnlockActivity.unlockActivity.setUnlockView(code);
            }
        } else if (whereActivity.equals("illegal")) {
            if (IllegalParkingActivity.illegalParkingActivity != null) {
                IllegalParkingActivity.illegalParkingActivity.setillegalParkingView(code);
            }
        } else if (whereActivity.equals("repair")) {
            if (RepairActivity.repairActivity != null) {
                RepairActivity.repairActivity.setrepairView(code);
            }
        }
        // Every branch ends here, an unknown destination included, so a decoded code always closes
        // the scanner.
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_back:
                finish();
                break;
            // 手动输入: the manual entry page takes over, with the same destination
            case R.id.button_manual:
                Intent intent = new Intent(ScanningActivity.this, ManualActivity.class);
                intent.putExtra("activity", whereActivity);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a denial of this page's request shows the long toast; an empty result array, as
        // from a cancelled request, counts as a denial.
        if (requestCode == 1 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(this, "无此权限将无法扫码，请手动输入或到手机设置中心打开！", Toast.LENGTH_LONG).show();
        }
    }
}

package c.l.e.home.activity.torch;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.game.trmoney.R;

import app.core.Logger;

/**
 * Torch: switches the camera flash's torch mode on and off, and the button shows the current state.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG = "Torch";

    private CameraManager cameraManager;
    private String cameraId;
    /**
     * Tracks only switches made here; changes by other apps or the system are not observed.
     */
    private boolean torchOn;
    private Button switchBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_torch);
        switchBtn = (Button) findViewById(R.id.torch_switch_btn);
        cameraManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String id : cameraManager.getCameraIdList()) {
                // The first camera reporting a flash is used. If none does, or listing fails,
                // cameraId stays null and clicks only show a toast.
                Boolean flash = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                if (Boolean.TRUE.equals(flash)) {
                    cameraId = id;
                    break;
                }
            }
        } catch (Exception e) {
            Logger.debug(TAG, "camera list failed " + e);
        }
        switchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraId == null) {
                    Toast.makeText(MainActivity.this, "设备没有闪光灯", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // setTorchMode needs API 23. torchOn flips only after the call succeeds, so a
                    // failure leaves the button and the state unchanged.
                    cameraManager.setTorchMode(cameraId, !torchOn);
                    torchOn = !torchOn;
                    switchBtn.setText(torchOn ? "关闭手电筒" : "打开手电筒");
                } catch (Exception e) {
                    Logger.debug(TAG, "torch failed " + e);
                    Toast.makeText(MainActivity.this, "闪光灯不可用", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}

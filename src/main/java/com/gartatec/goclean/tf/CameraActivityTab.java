/*
 * Hosts the camera tab inside an ActivityGroup. On creation it sets the layout, wires three radio
 * buttons split across two groups, stores itself and a vibrator in static fields, and checks the
 * camera permission. When the permission is held, or the check throws, it starts DetectorActivity
 * as child "tab1" and replaces its own content with that child's decor view. When the permission
 * is not held, it asks the parent to request it and sets awaitingPermission, so onResume repeats
 * the check after the dialog or settings screen. mTabNum is 0 from creation and becomes 1 once the
 * detector is shown.
 */
package com.gartatec.goclean.tf;

import android.Manifest;
import android.app.ActivityGroup;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.gartatec.goclean.R;

public class CameraActivityTab extends ActivityGroup {
    public static CameraActivityTab CameraTabGroup;
    public static int mTabNum;
    public static Vibrator mVibrator;

    /**
     * True while a permission dialog or the settings screen may change the grant; onResume reads
     * it to decide whether to check again.
     */
    boolean awaitingPermission = false;                // 권한 체크 이동 유무
    /**
     * Created on the first touch with four or more fingers, then reused for later ones.
     */
    private Toast igToast = null;         // 이스터 에그 토스트
    RadioGroup mRadioGroup1;
    RadioGroup mRadioGroup2;
    RadioButton aiRadioButton;
    RadioButton eleRadioButton;
    RadioButton infRadioButton;

    public void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.tfe_od_activity_camera);
        setUpRadioButtons();

        /*CameraActivityTab 인스턴스를 static으로 보관*/
        mRadioGroup1.check(R.id.aiRadioButton);
        // Must stay before checkCameraPermission(), which reads CameraTabGroup and would fail on
        // null the first time.
        CameraTabGroup = this;
        mTabNum = 0;

        /*진동효과*/
        mVibrator = (Vibrator) getParent().getSystemService(VIBRATOR_SERVICE);

        checkCameraPermission(); // 페이지 시작시 권한 체크

        /*터치 이벤트 관리자*/
        getParent().getWindow().getDecorView().setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                /*이스터 에그 : 손가락 4개 이상 동시 터치시 토스트*/
                if (event.getPointerCount() >= 4)
                {
                    if (igToast == null)
                        igToast = Toast.makeText(getApplicationContext(), "bluefinch", Toast.LENGTH_SHORT);
                    igToast.show();
                }
                // Returning false leaves every event to normal dispatch.
                return false;
            }});
    }

    /*이 부분이 중요한 기능*/
    /*액티비티 그룹에 실행되는 액티비티를 변경시켜주는 함수*/
    public void replaceView(View v) {
        // checkCameraPermission passes the detector child's decor view here, which replaces the
        // camera layout entirely.
        setContentView(v);
    }

    /*BACK 버튼 눌렀을 시, 부모 액티비티에 BACK 처리를 넘김*/
    @Override
    public void onBackPressed() {
        // Back handling is delegated to the hosting activity through the static instance.
        CameraTabGroup.getParent().onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resuming checks again only after a request or a settings visit.
        if(awaitingPermission)
            checkCameraPermission();             // 권한 확인 또는 설정 창 이동 후 돌아왔을 때 다시 체크
    }

    private void setUpRadioButtons() {
        mRadioGroup1 = findViewById(R.id.cameraRadioButtonGroup);
        mRadioGroup2 = findViewById(R.id.cameraRadioButtonGroup2);

        aiRadioButton = findViewById(R.id.aiRadioButton);
        eleRadioButton = findViewById(R.id.eleRadioButton);
        infRadioButton = findViewById(R.id.infRadioButton);

        mRadioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Both buttons are reset first and then only the checked one is highlighted; after
                // clearCheck the id is -1, so neither matches and both stay reset.
                aiRadioButton.setTextColor(Color.parseColor("#ffffff"));
                eleRadioButton.setTextColor(Color.parseColor("#ffffff"));

                if(checkedId == aiRadioButton.getId()) {
                    aiRadioButton.setTextColor(Color.parseColor("#9ff726"));
                }
                if(checkedId == eleRadioButton.getId()) {
                    eleRadioButton.setTextColor(Color.parseColor("#9ff726"));
                }
            }
        });

        mRadioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                infRadioButton.setTextColor(Color.parseColor("#ffffff"));

                if(checkedId == infRadioButton.getId()) {
                    infRadioButton.setTextColor(Color.parseColor("#9ff726"));
                }
            }
        });

        aiRadioButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                // The two RadioGroups do not exclude each other, so clearing the other group keeps
                // at most one of the three buttons checked.
                mRadioGroup2.clearCheck();

                mRadioGroup1.check(R.id.aiRadioButton);
                openAppSettings();
            }
        });
        eleRadioButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mRadioGroup2.clearCheck();

                mRadioGroup1.check(R.id.eleRadioButton);
                openAppSettings();
            }
        });
        infRadioButton.setOnClickListener(new Button.OnClickListener() {
            public void onClick(View v) {
                mRadioGroup1.clearCheck();

                mRadioGroup2.check(R.id.infRadioButton);
                openAppSettings();
            }
        });
    }

    private void openAppSettings() {
        // 권한 설정 창으로 이동
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
        startActivity(intent);
        // Set after launching settings, so the next onResume, on return, runs
        // checkCameraPermission again.
        awaitingPermission = true;
    }

    private void checkCameraPermission() {
        try {
            if (getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {     // 권한 요청
                // The request goes to the parent activity with code 1233; no result callback is
                // handled in this class, so the outcome is picked up through onResume.
                ActivityCompat.requestPermissions(CameraTabGroup.getParent(), new String[]{Manifest.permission.CAMERA}, 1233);

                awaitingPermission = true;
            }
            else {
                // 권환 동의
                awaitingPermission = false;
                mTabNum = 1;
                Intent intent1 = new Intent(CameraActivityTab.this, DetectorActivity.class);
                // The child activity is started under id "tab1", and its window's decor view
                // becomes this group's content.
                CameraTabGroup.replaceView(CameraTabGroup.getLocalActivityManager().startActivity("tab1", intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
            }
        } catch (Exception e) {
            // Any exception skips the permission request and shows the detector anyway; the flag
            // is cleared so onResume does not retry.
            e.printStackTrace();

            // 예외가 발생한 경우 = 권한 설정 창을 띄우지 않고 넘어가는 경우
            awaitingPermission = false;
            mTabNum = 1;
            Intent intent1 = new Intent(CameraActivityTab.this, DetectorActivity.class);
            CameraTabGroup.replaceView(CameraTabGroup.getLocalActivityManager().startActivity("tab1", intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView());
        }
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public void back() {
    }
}

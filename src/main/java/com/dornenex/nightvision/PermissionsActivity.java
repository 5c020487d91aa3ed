/*
 * Requests the camera permission as soon as the screen opens, and again on each tap of the allow
 * button. On a grant it starts MainActivity and finishes itself, so back does not return here. A
 * refusal leaves the screen in place for another try.
 */
package com.dornenex.nightvision;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Asks for the camera permission that MainActivity needs, and goes back to it once granted.
 */
public class PermissionsActivity extends AppCompatActivity {

    /**
     * The request code that onRequestPermissionsResult checks, tying the result to this request.
     */
    private final static int CAMERA_REQUEST = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        findViewById(R.id.btnAllowCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCamera();
            }
        });
        requestCamera();
    }

    private void requestCamera() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which Android delivers when a request is cancelled, is treated as
        // not granted.
        if (requestCode == CAMERA_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }
}

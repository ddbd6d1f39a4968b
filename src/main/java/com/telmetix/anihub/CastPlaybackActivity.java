/*
 * Shows a Cast device picker for the operation named by the "operationId" intent extra, using the
 * controller that NativeCastController.get returns for it. The activity registers itself with the
 * Cast session manager, ends with RESULT_OK when a session starts or resumes, and ends with no
 * result when a session fails or ends. If a session is already connected it reports success at
 * once without building any UI, and onDestroy removes the listener again.
 */
package com.telmetix.anihub;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.mediarouter.app.MediaRouteButton;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;

public class CastPlaybackActivity extends AppCompatActivity implements SessionManagerListener<CastSession> {
    private NativeCastController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        controller = NativeCastController.get(getIntent().getStringExtra("operationId"));
        // An unknown or missing operation id gives no controller, so the activity closes without
        // building UI; the null check in onDestroy covers this path.
        if (controller == null) {
            finish();
            return;
        }
        controller.attachPicker(this);
        controller.context.getSessionManager().addSessionManagerListener(this, CastSession.class);
        // Already connected, so report success straight away and skip the picker.
        if (controller.isConnected()) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        setTitle(R.string.cast_choose_tv);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        TextView hint = new TextView(this);
        hint.setText(R.string.cast_network_hint);
        hint.setGravity(Gravity.CENTER);
        content.addView(hint);
        MediaRouteButton routeButton = new MediaRouteButton(this);
        routeButton.setContentDescription(getString(R.string.cast_choose_tv));
        // Keeps the button visible even before any Cast routes have been discovered.
        routeButton.setAlwaysVisible(true);
        CastButtonFactory.setUpMediaRouteButton(this, routeButton);
        content.addView(routeButton);
        Button returnButton = new Button(this);
        returnButton.setText(R.string.cast_return_here);
        returnButton.setOnClickListener(view -> finish());
        content.addView(returnButton);
        setContentView(content);
        // Posting defers the dialog until the view is attached, and the checks stop a dialog
        // fragment from being shown while finishing or after state is saved.
        routeButton.post(() -> {
            if (!isFinishing()
                    && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)
                    && !getSupportFragmentManager().isStateSaved()) {
                routeButton.showDialog();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (controller != null) {
            controller.context.getSessionManager().removeSessionManagerListener(this, CastSession.class);
        }
        super.onDestroy();
    }

    @Override
    public void onSessionStarting(CastSession session) {
        setTitle(R.string.cast_connecting);
    }

    @Override
    public void onSessionStarted(CastSession session, String sessionId) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSessionStartFailed(CastSession session, int error) {
        // No setResult call here, so the caller sees the default RESULT_CANCELED.
        finish();
    }

    @Override
    public void onSessionEnding(CastSession session) {
    }

    @Override
    public void onSessionEnded(CastSession session, int error) {
        // Ends without a result, so the caller sees RESULT_CANCELED.
        finish();
    }

    @Override
    public void onSessionResuming(CastSession session, String sessionId) {
    }

    @Override
    public void onSessionResumed(CastSession session, boolean wasSuspended) {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSessionResumeFailed(CastSession session, int error) {
        // Ends without a result, so the caller sees RESULT_CANCELED.
        finish();
    }

    @Override
    public void onSessionSuspended(CastSession session, int reason) {
    }
}

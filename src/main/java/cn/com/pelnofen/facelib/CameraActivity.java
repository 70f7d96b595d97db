/*
 * Streams camera preview frames, each with the UserInfo from the starting intent, to the face
 * service through AraFaceAuthLib, and returns the service's first comparison result as this
 * activity's result. onResume binds the service and opens camera 0, and onPause undoes both. The
 * preview starts only in surfaceCreated, which needs the camera already open. Frames reach the lib
 * from the start, but recognition is switched on only after the service connects.
 */
package cn.com.pelnofen.facelib;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import cn.com.pelnofen.faceservice.IFaceAuthServiceCallback;
import cn.com.pelnofen.faceservice.UserInfo;

import java.io.IOException;

/**
 * Hands every camera preview frame to the face service with the UserInfo from MainActivity, and
 * returns the service's comparison result to it.
 */
public class CameraActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback
{
	// 比对阈值
	private static final float THRESHOLD = 0.9f;
	// 比对失败次数
	private static final int FAIL_COUNT = 10;

	private Logger logger;

	private AraFaceAuthLib mAraFaceAuthLib;

	private SurfaceView sv_preview;
	private Camera mCamera;
	private int iWidth;
	private int iHeight;
	private UserInfo objInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);
		logger = new Logger();
		logger.setTag(CameraActivity.class.getSimpleName());

		mAraFaceAuthLib = new AraFaceAuthLib(this);

		// The photo tap starts this activity with no UserInfo.
		objInfo = getIntent().getParcelableExtra("objInfo");
		if (objInfo == null) {
			objInfo = new UserInfo();
		}
		sv_preview = findViewById(R.id.sv_preview);
		sv_preview.getHolder().addCallback(this);
	}

	//绑定，打开相机
	@Override
	protected void onResume() {
		super.onResume();
		mAraFaceAuthLib.bind();
		mAraFaceAuthLib.setStatusListener(new MyStatusListener());

		// Opened on every resume and released on every pause, so the camera is never held while
		// the activity is in the background.
		mCamera = Camera.open(0);
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		iWidth = size.width;
		iHeight = size.height;
		mCamera.setPreviewCallback(this);
	}

	//释放相机，解绑
	@Override
	protected void onPause() {
		super.onPause();
		// The callback is cleared first, so no frame reaches the lib after the camera is released.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;

		// Unregistering comes before unbind, while the connection still stands; once unbound the
		// lib refuses it.
		mAraFaceAuthLib.unregisterCallback();
		mAraFaceAuthLib.cleanListeners();
		mAraFaceAuthLib.unbind();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			logger.e("setPreviewDisplay() IOException:" + e.getMessage());
		}
		mCamera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	// Frames are NV21 at the preview size.
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Called for every frame, also before the service connects; while unbound the lib reports
		// false.
		mAraFaceAuthLib.setCameraPreviewFrame(data, iWidth, iHeight, objInfo);
	}

	//状态监听
	private class MyStatusListener implements FaceAuthListeners.StatusListener {
		@Override
		public void onServiceConnected() {
			logger.d("onServiceConnected");
			// Registration only works on a bound service, so it happens here and not in onResume.
			// Recognition is switched on last, so the threshold and fail count are in place before
			// the first comparison.
			mAraFaceAuthLib.registerCallback(mCallback);
			mAraFaceAuthLib.setThreshold(THRESHOLD);
			mAraFaceAuthLib.setiFailCount(FAIL_COUNT);
			mAraFaceAuthLib.setbStartRec(true);
		}

		@Override
		public void onServiceDisConnected() {
			logger.d("onServiceDisConnected");
		}
	}

	// 比对结果回调：关闭比对，保存现场照，结果交回 MainActivity
	private IFaceAuthServiceCallback mCallback = new IFaceAuthServiceCallback.Stub() {
		@Override
		public void onCompareResult(final UserInfo result) {
			// The service calls back on a binder thread; setResult and finish run on the UI
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Stops comparisons for frames that still arrive before the activity is gone.
					mAraFaceAuthLib.setbStartRec(false);
					mAraFaceAuthLib.saveCaptureJPG(result.getStrIDCode(), result.getStrScore(), result.getStrBase64JPGCapture());
					Bundle bundle = new Bundle();
					bundle.putParcelable("objInfo", result);
					Intent data = new Intent();
					data.putExtra("bundle", bundle);
					setResult(RESULT_OK, data);
					finish();
				}
			});
		}
	};
}

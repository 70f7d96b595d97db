/*
 * Binds to a face-authentication service in another app and forwards each call to its Binder
 * proxy. bind() sends an explicit intent. The ServiceConnection stores the proxy on connect and
 * clears it on disconnect, and tells the optional status listener in both cases. Each forwarding
 * method catches RemoteException and any other exception, logs it, and returns a fallback value
 * where it has a result instead of throwing. Calls are meant to come after onServiceConnected:
 * until then the proxy is null, and every call ends in the generic catch.
 */
package cn.com.pelnofen.facelib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import cn.com.pelnofen.faceservice.FaceRect;
import cn.com.pelnofen.faceservice.IFaceAuthService;
import cn.com.pelnofen.faceservice.IFaceAuthServiceCallback;
import cn.com.pelnofen.faceservice.UserInfo;

public class AraFaceAuthLib {
    /**
     * Per-instance logger, tagged with the class's simple name in the constructor.
     */
    private Logger mLogger;

    /**
     * Library-side version; getVersion() joins it with the version the service reports.
     */
    private static final String VERSION = "v1.0.0.1";

    /**
     * Single optional receiver of connect and disconnect events; while it is null, events are
     * dropped.
     */
    private FaceAuthListeners.StatusListener statusListener;
    /**
     * Remote proxy. It is null until onServiceConnected and null again after
     * onServiceDisconnected, and every forwarding method dereferences it.
     */
    private IFaceAuthService mFaceAuthService = null;
    /**
     * True only while a bindService call has been accepted and not yet undone, so unbind() knows
     * whether there is anything to release.
     */
    private boolean mBound = false;
    /**
     * Context used for both bindService and unbindService.
     */
    private Context mContext = null;

    public AraFaceAuthLib(Context context) {
        this.mContext = context;

        mLogger = new Logger();
        mLogger.setTag(AraFaceAuthLib.class.getSimpleName());
    }

    /**
     * Android calls these methods on the main thread after bind() succeeds; they swap the proxy in
     * or out and then notify the listener.
     */
    private ServiceConnection mFaceAuthConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mLogger.d("onServiceDisConnected");
            // Cleared before notifying, so a listener that reacts to the disconnect never reaches
            // the old proxy through this class.
            mFaceAuthService = null;
            notifyOnServiceDisConnect();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mLogger.d("onServiceConnected");
            // asInterface wraps the raw IBinder in the generated IPC proxy, or returns the local
            // object if the service runs in the same process.
            mFaceAuthService = IFaceAuthService.Stub.asInterface(service);
            notifyOnServiceConnect();
        }
    };

    /**
     * Returns the service's answer, or false if the argument is null, the proxy is not connected
     * yet, or the remote call throws.
     */
    public boolean registerCallback(IFaceAuthServiceCallback mFaceAuthServiceCallback) {
        mLogger.d("registerCallback");
        boolean ret = false;

        // Checked here so a null callback never crosses the IPC boundary.
        if ( mFaceAuthServiceCallback == null) {
            mLogger.e("mFaceAuthServiceCallback = null");
            return ret;
        }

        try {
            ret = mFaceAuthService.registerCallback( mFaceAuthServiceCallback );
        } catch (RemoteException ex) {
            mLogger.e("registerCallback() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("registerCallback() Exception:" + e.getMessage());
        }
        return ret;
    }

    /**
     * Takes no argument, so the service decides which callback to drop; returns false when
     * anything throws, including a null proxy.
     */
    public boolean unregisterCallback() {
        mLogger.d("unregisterCallback");
        boolean ret = false;

        try {
            ret = mFaceAuthService.unregisterCallback();
        } catch (RemoteException ex) {
            mLogger.e("unregisterCallback() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("unregisterCallback() Exception:" + e.getMessage());
        }
        return ret;
    }

    /**
     * Set debug value
     *
     * true = Enable Debug
     * false = Disable Debug
     */
    public void setDebug(boolean status) {
        // Static field, so the flag applies to the whole process rather than to this instance. It
        // is set before the remote call, so it changes even when the service is unreachable.
        Logger.debug = status;

        mLogger.d("initFaceEngine");

        try {
            mFaceAuthService.setDebug(status);
        } catch (RemoteException ex) {
            mLogger.e("setDebug() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("setDebug() Exception:" + e.getMessage());
        }
    }

    public void bind() {
        mLogger.d("+++ bind +++");

        // Explicit intent: the action selects the service, and setPackage limits resolution to
        // that one app. Android requires explicit service intents from API 21 onward.
        Intent mIntent = new Intent();
        mIntent.setAction("cn.com.pelnofen.faceservice.AraFaceAuthService");
        mIntent.setPackage("cn.com.pelnofen.faceservice");
        // BIND_AUTO_CREATE starts the service if it is not running. A true result only means the
        // request was accepted; the proxy arrives later through onServiceConnected.
        boolean ret = mContext.bindService(
                mIntent,
                mFaceAuthConnection, Context.BIND_AUTO_CREATE);
        // Stored even when false, so after a failed attempt unbind() does nothing.
        mBound = ret;
        if (!ret) {
            mLogger.e("bindService fail");
        }
    }

    /**
     * Skipped while not bound, that is, before bind() or after a failed bindService.
     */
    public void unbind() {
        mLogger.d("+++ unbind +++");

        if (!mBound) {
            return;
        }

        // Cleared before unbindService, so a second unbind() returns early instead of unbinding
        // twice.
        mBound = false;
        mContext.unbindService(mFaceAuthConnection);
    }

    public void setStatusListener(FaceAuthListeners.StatusListener listener) {
        // Replaces any earlier listener, because only one is kept.
        this.statusListener = listener;
    }

    public void cleanListeners() {
        // After this, connection events reach no one until a new listener is set.
        this.statusListener = null;
    }

    private void notifyOnServiceConnect() {
        // Null-checked because the listener is optional and can be cleared between events.
        if (statusListener != null) {
            statusListener.onServiceConnected();
        }
    }

    private void notifyOnServiceDisConnect() {
        if (statusListener != null) {
            statusListener.onServiceDisConnected();
        }
    }

    /**
     * 1.初始化人脸检测引擎
     */
    public int initFaceEngine(int iCamera_Ori) {
        try {
            // Passes the camera orientation through unchanged and returns the service's code, or
            // ARA_FAIL (-1) if the call throws.
            return mFaceAuthService.initFaceEngine(iCamera_Ori);
        } catch (RemoteException ex) {
            mLogger.e("initFaceEngine() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("initFaceEngine() Exception:" + e.getMessage());
        }

        return AraErrorCode.ARA_FAIL;
    }

    /**
     * 2.释放人脸检测引擎
     */
    public int releaseFaceEngine() {
        try {
            // ARA_FAIL here can mean either a remote failure or that no service was connected.
            return mFaceAuthService.releaseFaceEngine();
        } catch (RemoteException ex) {
            mLogger.e("releaseFaceEngine() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("releaseFaceEngine() Exception:" + e.getMessage());
        }

        return AraErrorCode.ARA_FAIL;
    }

    /**
     * 3.保存身份证照片 strBase64 为base64编码的JPG图片
     */
    public void saveIDCardBase64JPG(String strIDCard, String strBase64) {
        try {
            // Returns nothing, so a failed delivery shows up only in the log and the caller never
            // learns of it.
            mFaceAuthService.saveIDCardBase64JPG(strIDCard, strBase64);
        } catch (RemoteException ex) {
            mLogger.e("saveIDCardBase64JPG() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("saveIDCardBase64JPG() Exception:" + e.getMessage());
        }
    }

    /**
     * 4.保存身份证照片 bpJPG 为 JPG 格式文件流
     */
    public void saveIDCardJPG(String strIDCard, byte[] bpJPG) {
        try {
            // The whole byte array is copied into the IPC transaction; a failure is only logged.
            mFaceAuthService.saveIDCardJPG(strIDCard, bpJPG);
        } catch (RemoteException ex) {
            mLogger.e("saveIDCardJPG() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("saveIDCardJPG() Exception:" + e.getMessage());
        }
    }

    /**
     * 5.保存身份证原始信息字段数据 bpIDCard 身份证二进制数据
     */
    public void saveIDCardInfo(String strIDCard, byte[] bpIDCard) {
        mLogger.d("saveIDCardInfo");

        try {
            // Forwards the raw ID-card bytes unchanged; this side does no parsing or validation.
            mFaceAuthService.saveIDCardInfo(strIDCard, bpIDCard);
        } catch (RemoteException ex) {
            mLogger.e("saveIDCardInfo() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("saveIDCardInfo() Exception:" + e.getMessage());
        }
    }

    /**
     * 6.保存本次人脸对比后摄像头照片 strBase64 为base64编码的JPG图片
     */
    public void saveCaptureJPG(String strIDCard, String strScore,
                               String strBase64) {
        mLogger.d("saveCaptureJPG");

        try {
            // The score is passed as a string, exactly as the caller formats it.
            mFaceAuthService.saveCaptureJPG(strIDCard, strScore, strBase64);
        } catch (RemoteException ex) {
            mLogger.e("saveCaptureJPG() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("saveCaptureJPG() Exception:" + e.getMessage());
        }
    }

    /**
     * 7.设置相机数据
     */
    public boolean setCameraPreviewFrame(byte[] bp, int width, int height,
                                         UserInfo objUserInfo) {
        try {
            // False covers both a refusal by the service and a thrown exception, so callers cannot
            // tell the two apart.
            return mFaceAuthService.setCameraPreviewFrame(bp, width, height, objUserInfo);
        } catch (RemoteException ex) {
            mLogger.e("setCameraPreviewFrame() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("setCameraPreviewFrame() Exception:" + e.getMessage());
        }

        return false;
    }


    /**
     * 8.人脸检测
     */
    public int FaceDetect(Bitmap RGBbitmap) {
        try {
            // The Bitmap is parceled to the service. A transaction that is too large throws
            // TransactionTooLargeException, a RemoteException, which ends here as ARA_FAIL.
            return mFaceAuthService.faceDetect(RGBbitmap);
        } catch (RemoteException ex) {
            mLogger.e("FaceDetect() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("FaceDetect() Exception:" + e.getMessage());
        }

        return AraErrorCode.ARA_FAIL;
    }

    public int setThreshold(float gThre) {
        mLogger.d("setThreshold");

        try {
            // No range check on this side; any float, including NaN or a negative value, is sent
            // as is.
            return mFaceAuthService.setThreshold(gThre);
        } catch (RemoteException ex) {
            mLogger.e("setThreshold() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("setThreshold() Exception:" + e.getMessage());
        }

        return AraErrorCode.ARA_FAIL;
    }

    /**
     * 9.验证两个特征值
     */
    public int verify(byte[] fea1, byte[] fea2) {
        mLogger.d("verify");

        try {
            // Both arrays are passed unchecked; null or mismatched lengths are left to the
            // service.
            return mFaceAuthService.verify(fea1, fea2);
        } catch (RemoteException ex) {
            mLogger.e("verify() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("verify() Exception:" + e.getMessage());
        }

        return AraErrorCode.ARA_FAIL;
    }

    /**
     * 10.获取特征值
     */
    public byte[] getFeature(Bitmap bmp) {
        mLogger.d("getFeature");

        // Starts as null, so every failure path returns null; callers should check for null before
        // using the result, for example in verify().
        byte[] ret = null;

        try {
            ret = mFaceAuthService.getFeature(bmp);
        } catch (RemoteException ex) {
            mLogger.e("getFeature() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("getFeature() Exception:" + e.getMessage());
            // The only method that also prints the stack trace for the generic exception.
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * 11.获取库版本信息
     */
    public String getVersion() {
        mLogger.d("getVersion");

        try {
            return "Jar version: " + VERSION + " , Service version: " + mFaceAuthService.getVersion();
        } catch (RemoteException ex) {
            mLogger.e("getVersion() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("getVersion() Exception:" + e.getMessage());
        }

        return "";
    }

    /**
     * 12.设置给算法对比开关
     *
     * @param bStartRec true：启动对比 false：关闭对比
     */
    public void setbStartRec(boolean bStartRec) {
        mLogger.d("setbStartRec");

        try {
            // Turns comparison on the service side on or off; this class keeps no copy of the
            // flag.
            mFaceAuthService.setbStartRec(bStartRec);
        } catch (RemoteException ex) {
            mLogger.e("setbStartRec() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("setbStartRec() Exception:" + e.getMessage());
        }
    }

    /**
     * 13.设置失败次数
     */
    public void setiFailCount(int iFailCount) {
        mLogger.d("setiFailCount");

        try {
            // Sends the count without checking it; zero or negative values reach the service
            // unchanged.
            mFaceAuthService.setiFailCount(iFailCount);
        } catch (RemoteException ex) {
            mLogger.e("setiFailCount() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("setiFailCount() Exception:" + e.getMessage());
        }
    }

    /**
     * 14.获取人脸矩形位置
     */
    public FaceRect getObjRect() {
        mLogger.d("getObjRect");

        try {
            // Returns the service's rectangle, or null if the call fails, so callers must check
            // for null.
            return mFaceAuthService.getObjRect();
        } catch (RemoteException ex) {
            mLogger.e("getObjRect() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("getObjRect() Exception:" + e.getMessage());
        }

        return null;
    }

    /**
     * 15.获取当前水平方向分辨率
     */
    public int getiWidth() {
        mLogger.d("getiWidth");

        try {
            // 0 on failure, which cannot be told apart from a service that reports a width of
            // zero.
            return mFaceAuthService.getiWidth();
        } catch (RemoteException ex) {
            mLogger.e("getiWidth() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("getiWidth() Exception:" + e.getMessage());
        }

        return 0;
    }

    /**
     * 16.获取当前垂直方向分辨率
     */
    public int getiHeight() {
        mLogger.d("getiHeight");

        try {
            // Same fallback as getiWidth(): 0 means either a failure or a real zero height.
            return mFaceAuthService.getiHeight();
        } catch (RemoteException ex) {
            mLogger.e("getiHeight() RemoteException:" + ex.getMessage());
        } catch (Exception e) {
            mLogger.e("getiHeight() Exception:" + e.getMessage());
        }

        return 0;
    }
}

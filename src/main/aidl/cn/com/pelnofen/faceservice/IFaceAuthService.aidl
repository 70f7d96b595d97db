package cn.com.pelnofen.faceservice;

import android.graphics.Bitmap;
import cn.com.pelnofen.faceservice.FaceRect;
import cn.com.pelnofen.faceservice.IFaceAuthServiceCallback;
import cn.com.pelnofen.faceservice.UserInfo;

/** The remote face service that AraFaceAuthLib binds. */
interface IFaceAuthService {
    boolean registerCallback(IFaceAuthServiceCallback callback);
    boolean unregisterCallback();
    void setDebug(boolean status);
    int initFaceEngine(int iCamera_Ori);
    int releaseFaceEngine();
    void saveIDCardBase64JPG(String strIDCard, String strBase64);
    void saveIDCardJPG(String strIDCard, in byte[] bpJPG);
    void saveIDCardInfo(String strIDCard, in byte[] bpIDCard);
    void saveCaptureJPG(String strIDCard, String strScore, String strBase64);
    boolean setCameraPreviewFrame(in byte[] bp, int width, int height, in UserInfo objUserInfo);
    int faceDetect(in Bitmap RGBbitmap);
    int setThreshold(float gThre);
    int verify(in byte[] fea1, in byte[] fea2);
    byte[] getFeature(in Bitmap bmp);
    String getVersion();
    void setbStartRec(boolean bStartRec);
    void setiFailCount(int iFailCount);
    FaceRect getObjRect();
    int getiWidth();
    int getiHeight();
}

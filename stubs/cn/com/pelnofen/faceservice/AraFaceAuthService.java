/*
 * Stand-in for the face service, another app that AraFaceAuthLib binds. Its engine is a plain
 * one computed from its input, not a face recogniser: the face in a grey image is the bounding
 * box of the pixels clearly unlike the median grey of the image's border, its feature is that box
 * resampled to a GRID x GRID grey grid, and the similarity of two features is 1 less their mean
 * absolute difference over 255.
 */
package cn.com.pelnofen.faceservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import cn.com.pelnofen.facelib.AraErrorCode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class AraFaceAuthService extends Service {
    private static final String TAG = "AraFaceAuthService";
    private static final String VERSION = "stand-in 1.0";
    private static final int GRID = 16;
    // How far a grey level must lie from the border's median to count as part of the face.
    private static final int CONTRAST = 40;

    private IFaceAuthServiceCallback mCallback;
    private boolean bDebug;
    private boolean bReady;
    private boolean bStartRec;
    private float fThreshold = 0.8f;
    private int iFailCount = 10;
    private int iFailed;
    private float fBest;
    private FaceRect objRect = new FaceRect();
    private int iWidth;
    private int iHeight;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private final IFaceAuthService.Stub mBinder = new IFaceAuthService.Stub() {
        @Override
        public boolean registerCallback(IFaceAuthServiceCallback callback) {
            mCallback = callback;
            return true;
        }

        @Override
        public boolean unregisterCallback() {
            mCallback = null;
            return true;
        }

        @Override
        public void setDebug(boolean status) {
            bDebug = status;
        }

        @Override
        public int initFaceEngine(int iCamera_Ori) {
            bReady = true;
            return AraErrorCode.ARA_OK;
        }

        @Override
        public int releaseFaceEngine() {
            bReady = false;
            return AraErrorCode.ARA_OK;
        }

        @Override
        public void saveIDCardBase64JPG(String strIDCard, String strBase64) {
            save(strIDCard + ".jpg", Base64.decode(strBase64, Base64.DEFAULT));
        }

        @Override
        public void saveIDCardJPG(String strIDCard, byte[] bpJPG) {
            save(strIDCard + ".jpg", bpJPG);
        }

        @Override
        public void saveIDCardInfo(String strIDCard, byte[] bpIDCard) {
            save(strIDCard + ".txt", bpIDCard);
        }

        @Override
        public void saveCaptureJPG(String strIDCard, String strScore, String strBase64) {
            save(strIDCard + "_" + strScore + ".jpg", Base64.decode(strBase64, Base64.DEFAULT));
        }

        /**
         * The Y plane of the NV21 frame is its grey image. While comparison is on, a frame whose
         * score reaches the threshold, or the last of iFailCount frames below it, ends it.
         */
        @Override
        public boolean setCameraPreviewFrame(byte[] bp, int width, int height, UserInfo objUserInfo)
                throws RemoteException {
            if (!bReady) {
                return false;
            }
            int[] grey = new int[width * height];
            for (int i = 0; i < grey.length; i++) {
                grey[i] = bp[i] & 0xFF;
            }
            FaceRect rect = detect(grey, width, height);
            objRect = rect == null ? new FaceRect() : rect;
            iWidth = width;
            iHeight = height;
            if (rect == null || !bStartRec || objUserInfo.getPbFeature() == null) {
                return rect != null;
            }
            float score = similarity(hex2bytes(objUserInfo.getPbFeature()), feature(grey, width, rect));
            if (bDebug) {
                Log.d(TAG, "score " + score);
            }
            fBest = Math.max(fBest, score);
            if (score >= fThreshold) {
                sendResult(objUserInfo, bp, score, 1);
            } else if (++iFailed >= iFailCount) {
                sendResult(objUserInfo, bp, fBest, 0);
            }
            return true;
        }

        @Override
        public int faceDetect(Bitmap RGBbitmap) {
            FaceRect rect = bReady ? detect(grey(RGBbitmap), RGBbitmap.getWidth(), RGBbitmap.getHeight()) : null;
            if (rect == null) {
                return AraErrorCode.ARA_FAIL;
            }
            objRect = rect;
            iWidth = RGBbitmap.getWidth();
            iHeight = RGBbitmap.getHeight();
            return AraErrorCode.ARA_OK;
        }

        @Override
        public int setThreshold(float gThre) {
            fThreshold = gThre;
            return AraErrorCode.ARA_OK;
        }

        @Override
        public int verify(byte[] fea1, byte[] fea2) {
            return bReady && similarity(fea1, fea2) >= fThreshold ? AraErrorCode.ARA_OK : AraErrorCode.ARA_FAIL;
        }

        @Override
        public byte[] getFeature(Bitmap bmp) {
            if (!bReady) {
                return null;
            }
            int[] grey = grey(bmp);
            FaceRect rect = detect(grey, bmp.getWidth(), bmp.getHeight());
            return rect == null ? null : feature(grey, bmp.getWidth(), rect);
        }

        @Override
        public String getVersion() {
            return VERSION;
        }

        @Override
        public void setbStartRec(boolean bStartRec) {
            AraFaceAuthService.this.bStartRec = bStartRec;
            iFailed = 0;
            fBest = 0;
        }

        @Override
        public void setiFailCount(int iFailCount) {
            AraFaceAuthService.this.iFailCount = iFailCount;
        }

        @Override
        public FaceRect getObjRect() {
            return objRect;
        }

        @Override
        public int getiWidth() {
            return iWidth;
        }

        @Override
        public int getiHeight() {
            return iHeight;
        }
    };

    /** Ends the comparison and hands the callback a copy of the UserInfo with the frame and score. */
    private void sendResult(UserInfo objUserInfo, byte[] frame, float score, int result) throws RemoteException {
        bStartRec = false;
        Parcel parcel = Parcel.obtain();
        objUserInfo.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        UserInfo objResult = UserInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        toBitmap(frame, iWidth, iHeight).compress(Bitmap.CompressFormat.JPEG, 90, jpg);
        objResult.setStrBase64JPGCapture(Base64.encodeToString(jpg.toByteArray(), Base64.DEFAULT));
        objResult.setiWidth(iWidth);
        objResult.setiHeight(iHeight);
        objResult.setiLeft(objRect.iLeft);
        objResult.setiRight(objRect.iRight);
        objResult.setiTop(objRect.iTop);
        objResult.setiBottom(objRect.iBottom);
        objResult.setStrScore(String.valueOf(score));
        objResult.setbResult(result);
        mCallback.onCompareResult(objResult);
    }

    private void save(String name, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(new File(getFilesDir(), name))) {
            out.write(data);
        } catch (IOException e) {
            Log.e(TAG, "save " + name + ": " + e.getMessage());
        }
    }

    /** NV21 to colour, full-range BT.601 as in JPEG. */
    private static Bitmap toBitmap(byte[] nv21, int width, int height) {
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int uv = width * height + (y / 2) * width + (x & ~1);
                float luma = nv21[y * width + x] & 0xFF;
                int v = (nv21[uv] & 0xFF) - 128;
                int u = (nv21[uv + 1] & 0xFF) - 128;
                pixels[y * width + x] = Color.rgb(clamp(luma + 1.402f * v), clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    private static int[] grey(Bitmap bmp) {
        int[] pixels = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(pixels, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            pixels[i] = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000;
        }
        return pixels;
    }

    /** The box of the pixels clearly unlike the border's median grey, or null when there are none. */
    private static FaceRect detect(int[] grey, int width, int height) {
        int[] border = new int[2 * width + 2 * height];
        for (int x = 0; x < width; x++) {
            border[2 * x] = grey[x];
            border[2 * x + 1] = grey[(height - 1) * width + x];
        }
        for (int y = 0; y < height; y++) {
            border[2 * width + 2 * y] = grey[y * width];
            border[2 * width + 2 * y + 1] = grey[y * width + width - 1];
        }
        Arrays.sort(border);
        int background = border[border.length / 2];
        int left = width, right = -1, top = height, bottom = -1;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (Math.abs(grey[y * width + x] - background) > CONTRAST) {
                    left = Math.min(left, x);
                    right = Math.max(right, x + 1);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y + 1);
                }
            }
        }
        return right < 0 ? null : new FaceRect(top, bottom, left, right);
    }

    /** The grey level at the centre of each cell of a GRID x GRID grid over the box. */
    private static byte[] feature(int[] grey, int width, FaceRect rect) {
        byte[] feature = new byte[GRID * GRID];
        for (int i = 0; i < GRID; i++) {
            int y = rect.iTop + (2 * i + 1) * (rect.iBottom - rect.iTop) / (2 * GRID);
            for (int j = 0; j < GRID; j++) {
                int x = rect.iLeft + (2 * j + 1) * (rect.iRight - rect.iLeft) / (2 * GRID);
                feature[i * GRID + j] = (byte) grey[y * width + x];
            }
        }
        return feature;
    }

    private static float similarity(byte[] fea1, byte[] fea2) {
        if (fea1 == null || fea2 == null || fea1.length != fea2.length || fea1.length == 0) {
            return 0;
        }
        long diff = 0;
        for (int i = 0; i < fea1.length; i++) {
            diff += Math.abs((fea1[i] & 0xFF) - (fea2[i] & 0xFF));
        }
        return 1 - diff / (255f * fea1.length);
    }

    private static byte[] hex2bytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}

/*
 * Tests AraFaceAuthLib against the face service that Start.bindFaceService binds in-process, and,
 * with nothing bound, checks the fallback each call gives. After bind() the main looper must be
 * idled so the connection is delivered before any call reaches the service. The last test writes a
 * UserInfo and a FaceRect into one parcel and reads both back in the same order.
 */
package cn.com.pelnofen.facelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import cn.com.pelnofen.faceservice.AraFaceAuthService;
import cn.com.pelnofen.faceservice.FaceRect;
import cn.com.pelnofen.faceservice.IFaceAuthService;
import cn.com.pelnofen.faceservice.IFaceAuthServiceCallback;
import cn.com.pelnofen.faceservice.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AraFaceAuthLibTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AraFaceAuthLib lib = new AraFaceAuthLib(app);
    private final Bitmap face = BitmapFactory.decodeFile("stubs/sample/face.jpg");
    private final IFaceAuthServiceCallback callback = new IFaceAuthServiceCallback.Stub() {
        @Override
        public void onCompareResult(UserInfo objUserInfo) {
        }
    };
    /**
     * Bumped by the status listener to count each event.
     */
    private int connected;
    private int disconnected;

    @Test
    public void statusListenerIsToldOfConnectAndDisconnectUntilCleaned() {
        // Kept so the same binder can be handed to the connection again after the listeners are
        // cleaned.
        IBinder binder = Start.bindFaceService().onBind(null);
        lib.setStatusListener(new FaceAuthListeners.StatusListener() {
            @Override
            public void onServiceConnected() {
                connected++;
            }

            @Override
            public void onServiceDisConnected() {
                disconnected++;
            }
        });
        lib.bind();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        // Disconnects by calling the captured connection directly; this is how the test makes the
        // service go away.
        connection.onServiceDisconnected(null);
        assertEquals("1 1", connected + " " + disconnected);

        lib.cleanListeners();
        // With the listener cleaned, this reconnect and disconnect must leave both counts at one.
        connection.onServiceConnected(null, binder);
        connection.onServiceDisconnected(null);
        assertEquals("1 1", connected + " " + disconnected);
    }

    @Test
    public void eachCallReachesTheServiceAndGivesItsResult() throws Exception {
        AraFaceAuthService service = Start.bindFaceService();
        lib.bind();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Jar version: v1.0.0.1 , Service version: " + IFaceAuthService.Stub.asInterface(service.onBind(null)).getVersion(),
                lib.getVersion());
        assertFalse(lib.registerCallback(null));
        assertTrue(lib.registerCallback(callback));
        assertTrue(lib.unregisterCallback());

        // Gives null until initFaceEngine has run on the service.
        assertNull(lib.getFeature(face));
        assertEquals(AraErrorCode.ARA_OK, lib.initFaceEngine(270));
        byte[] feature = lib.getFeature(face);
        assertEquals(AraErrorCode.ARA_OK, lib.setThreshold(0.9f));
        // A feature verified against itself passes the 0.9 threshold.
        assertEquals(AraErrorCode.ARA_OK, lib.verify(feature, feature));
        assertEquals(AraErrorCode.ARA_OK, lib.FaceDetect(face));
        FaceRect rect = lib.getObjRect();
        assertTrue(0 < rect.iLeft && rect.iRight <= lib.getiWidth() && rect.iBottom <= lib.getiHeight());
        // The face as one NV21 frame at its own size.
        assertTrue(lib.setCameraPreviewFrame(Start.nv21(face), face.getWidth(), face.getHeight(), new UserInfo()));

        lib.saveIDCardBase64JPG("1", "AQ==");
        // The ID code names the file, with .jpg added, in the service's files directory.
        assertArrayEquals(new String[] {"1.jpg"}, service.getFilesDir().list());

        assertEquals(AraErrorCode.ARA_OK, lib.releaseFaceEngine());
        // After releaseFaceEngine, detection fails again.
        assertEquals(AraErrorCode.ARA_FAIL, lib.FaceDetect(face));
    }

    @Test
    public void whileUnboundEachCallGivesItsFallback() {
        lib.setDebug(true);
        // setDebug sets the static Logger switch; it is reset so it does not leak into other tests
        // in the same JVM.
        Logger.debug = false;
        lib.saveIDCardJPG("1", new byte[] {1});
        lib.saveIDCardBase64JPG("1", "AQ==");
        lib.saveIDCardInfo("1", new byte[] {1});
        lib.saveCaptureJPG("1", "0.5", "AQ==");
        lib.setbStartRec(true);
        lib.setiFailCount(3);
        lib.unbind();
        // Unbinding a lib that never bound leaves no unbound connection behind.
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());

        assertFalse(lib.registerCallback(callback) || lib.unregisterCallback()
                || lib.setCameraPreviewFrame(new byte[6], 2, 2, new UserInfo()));
        int[] codes = {lib.initFaceEngine(270), lib.releaseFaceEngine(), lib.FaceDetect(face), lib.setThreshold(0.9f),
                lib.verify(new byte[1], new byte[1])};
        // Every int-returning call gives -1 while unbound.
        assertArrayEquals(new int[] {-1, -1, -1, -1, -1}, codes);
        assertNull(lib.getFeature(face));
        assertNull(lib.getObjRect());
        assertEquals(0, lib.getiWidth() + lib.getiHeight());
        assertEquals("", lib.getVersion());
    }

    @Test
    public void userInfoAndFaceRectComeBackWholeFromAParcel() {
        // Each field gets its own value, so a field read into the wrong place fails the equality
        // check.
        UserInfo info = new UserInfo("1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", 12, 13, 14, 15, 16, 17, "18", 19);
        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        new FaceRect(1, 2, 3, 4).writeToParcel(parcel, 0);
        // Rewinds to read from the start; the two objects must come back in the order they were
        // written.
        parcel.setDataPosition(0);
        assertEquals(info, UserInfo.CREATOR.createFromParcel(parcel));
        assertEquals(new FaceRect(1, 2, 3, 4), FaceRect.CREATOR.createFromParcel(parcel));
        parcel.recycle();
    }
}

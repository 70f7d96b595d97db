/*
 * Runs CameraActivity against the in-process face service for a card holder whose feature comes
 * from the sample face. The same face passes on the first frame. A drawn shape fails only once the
 * fail count of 10 frames is used up. compare() starts the activity with the info, feeds frames
 * with Start.feed until it finishes, pauses it and reads the UserInfo from the bundle it set as
 * its result.
 */
package cn.com.pelnofen.facelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Base64;

import cn.com.pelnofen.faceservice.AraFaceAuthService;
import cn.com.pelnofen.faceservice.IFaceAuthService;
import cn.com.pelnofen.faceservice.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    @Test
    public void framesOfTheHolderPassAndOfSomeoneElseFailAfterTheFailCount() throws Exception {
        AraFaceAuthService service = Start.bindFaceService();
        IFaceAuthService face = IFaceAuthService.Stub.asInterface(service.onBind(null));
        // The engine has to be initialized before getFeature gives a feature.
        face.initFaceEngine(270);
        Bitmap holder = BitmapFactory.decodeFile("stubs/sample/face.jpg");
        UserInfo info = new UserInfo();
        info.setStrIDCode("110101199001010011");
        info.setStrName("张三");
        // The feature goes in as hex text, the form pbFeature carries.
        info.setPbFeature(StringUtil.bytes2HexString(face.getFeature(holder)));

        UserInfo passed = compare(info, holder, 1);
        assertEquals(1, passed.getbResult());
        assertEquals("张三", passed.getStrName());
        assertTrue(Float.parseFloat(passed.getStrScore()) >= 0.9f);
        assertTrue(passed.getiLeft() < passed.getiRight() && passed.getiRight() <= passed.getiWidth());
        byte[] jpg = Base64.decode(passed.getStrBase64JPGCapture(), Base64.DEFAULT);
        Bitmap capture = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
        // The capture is the whole frame, at the width and height the result reports.
        assertEquals(passed.getiWidth() + "x" + passed.getiHeight(), capture.getWidth() + "x" + capture.getHeight());
        // saveCaptureJPG names the file with the ID code and the score.
        assertTrue(new File(service.getFilesDir(), "110101199001010011_" + passed.getStrScore() + ".jpg").isFile());

        Bitmap someoneElse = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        someoneElse.eraseColor(Color.WHITE);
        // A default Paint draws black, so this is a filled rectangle on white in the lower half,
        // which scores below the threshold on every frame.
        new Canvas(someoneElse).drawRect(10, 60, 110, 110, new Paint());
        UserInfo failed = compare(info, someoneElse, 10);
        assertEquals(0, failed.getbResult());
        assertTrue(Float.parseFloat(failed.getStrScore()) < 0.9f);
    }

    /** Shows the camera the face until CameraActivity finishes after the given number of frames. */
    private static UserInfo compare(UserInfo info, Bitmap face, int frames) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CameraActivity.class).putExtra("objInfo", info);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class, intent).setup();
        assertEquals(frames, Start.feed(controller.get(), face));
        // Pausing releases the camera and unbinds the service before the next compare starts its
        // own.
        controller.pause();
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        return shadowOf(controller.get()).getResultIntent().getBundleExtra("bundle").getParcelable("objInfo");
    }
}

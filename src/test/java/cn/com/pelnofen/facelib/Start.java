/*
 * Runs the whole flow in Robolectric, given a card file and a face photo as system properties. It
 * starts MainActivity and waits for the card to be read. It then runs the CameraActivity that
 * MainActivity started on frames made from the photo, hands the result back, and prints and draws
 * the main screen. Any step that cannot go on prints why and returns. Its static helpers bind the
 * face service, pump the main looper, feed frames and build NV21, and the other tests use them.
 */
package cn.com.pelnofen.facelib;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import cn.com.pelnofen.faceservice.AraFaceAuthService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app in its host, here Robolectric, on the card file named by -Didcard.file
 * and the face photo named by -Dcamera.photo (see README). It does the host's part only. Its name
 * keeps it out of the plain test run; the tests share its host helpers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class Start {

    @Test
    public void start() throws Exception {
        String photo = System.getProperty("camera.photo");
        // A missing property or an undecodable file leaves face null, and the run stops with the
        // usage line.
        Bitmap face = photo == null ? null : BitmapFactory.decodeFile(photo);
        if (System.getProperty("idcard.file") == null || face == null) {
            System.out.println("Give the card on the reader as -Didcard.file=<card.properties> and the face before the camera as -Dcamera.photo=<face.jpg>.");
            return;
        }
        // Set up before MainActivity starts, so its bind finds the service.
        bindFaceService();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView number = main.get().findViewById(R.id.tv_number);
        if (!runUntil(() -> number.length() > 0)) {
            show(main.get());
            System.out.println("No card could be read from " + System.getProperty("idcard.file") + ".");
            return;
        }
        // One more pass lets work queued after the number was shown start the camera before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadowOf(main.get()).getNextStartedActivityForResult();
        if (started == null) {
            show(main.get());
            System.out.println("No face was found in the card's photo: no comparison.");
            return;
        }
        // Paused as Android pauses it when the camera activity opens, which also unbinds its face
        // service connection.
        main.pause();
        ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, started.intent).setup();
        System.out.println("Camera frames compared: " + feed(camera.get(), face));
        camera.pause();
        // The result goes back under the intent that was started, so MainActivity sees its own
        // request code.
        shadowOf(main.get()).receiveResult(started.intent, shadowOf(camera.get()).getResultCode(),
                shadowOf(camera.get()).getResultIntent());
        // Resumed after the result, since Android delivers onActivityResult before onResume.
        main.resume();
        shadowOf(Looper.getMainLooper()).idle();
        show(main.get());
    }

    /** Prints what the main screen shows and draws it into target/main-screen.png. */
    private static void show(MainActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        int[] ids = {R.id.tv_tips, R.id.tv_name, R.id.tv_sex, R.id.tv_birth, R.id.tv_nation, R.id.tv_address,
                R.id.tv_number, R.id.tv_validay, R.id.tv_authrity, R.id.tv_verify};
        for (int id : ids) {
            TextView view = activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + " (" + view.getHint() + "): " + view.getText());
        }
        View root = activity.getWindow().getDecorView();
        // The decor view's size comes from the qualifiers on this class; the target directory must
        // exist for the file to open.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The main screen is drawn in target/main-screen.png.");
    }

    /** As Android binds the other app's service: the stand-in's binder for AraFaceAuthLib's intent. */
    static AraFaceAuthService bindFaceService() {
        AraFaceAuthService service = Robolectric.setupService(AraFaceAuthService.class);
        Intent intent = new Intent("cn.com.pelnofen.faceservice.AraFaceAuthService").setPackage("cn.com.pelnofen.faceservice");
        // Any bindService with this action and package now connects to the in-process service's
        // binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("cn.com.pelnofen.faceservice", AraFaceAuthService.class.getName()), service.onBind(intent));
        return service;
    }

    /** Runs the main looper while worker threads work, until done or ten seconds have passed. */
    static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // 1000 rounds of 10 ms sleep make the ten seconds, not counting the time spent idling.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /**
     * Creates the preview surface, then hands the camera's preview callback the face as NV21 frames
     * at the preview size until the activity finishes, 100 frames at most. Gives the frames fed.
     */
    static int feed(CameraActivity activity, Bitmap face) {
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView surface = activity.findViewById(R.id.sv_preview);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            // This is what starts the camera preview in CameraActivity.
            callback.surfaceCreated(surface.getHolder());
        }
        // The private field name must match CameraActivity's.
        Camera camera = ReflectionHelpers.getField(activity, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Scaled to the preview size, because CameraActivity passes that size along with every
        // frame.
        byte[] frame = nv21(Bitmap.createScaledBitmap(face, size.width, size.height, true));
        int frames = 0;
        // finish runs on the looper after the result comes back, so isFinishing turns true after
        // an idle; the cap of 100 ends the loop if no result ever comes.
        while (!activity.isFinishing() && frames < 100) {
            shadowOf(camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idle();
            frames++;
        }
        return frames;
    }

    /** The bitmap as a camera gives it: full-range Y, then V and U for each 2x2 block. */
    static byte[] nv21(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        // A Y plane of width*height bytes, then one interleaved chroma row per two pixel rows; for
        // example, 4x2 gives 8 + 4 = 12 bytes.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = pixels[y * width + x];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                // The integer luma weights 0.299, 0.587 and 0.114, scaled by 1000; white gives
                // (299+587+114)*255/1000 = 255.
                nv21[y * width + x] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
                if (y % 2 == 0 && x % 2 == 0) {
                    // Chroma row y/2, column x: for width 4, height 2 and the pixel at x 2, y 0
                    // this is 8 + 0 + 2 = 10, with V at 10 and U at 11.
                    int uv = width * height + y / 2 * width + x;
                    // For grey, r = g = b, so the weights sum to 0 and V is 128; U likewise.
                    nv21[uv] = (byte) (128 + (500 * r - 419 * g - 81 * b) / 1000);
                    nv21[uv + 1] = (byte) (128 + (-169 * r - 331 * g + 500 * b) / 1000);
                }
            }
        }
        return nv21;
    }
}

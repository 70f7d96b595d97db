/*
 * Drives MainActivity through the ID card reader and the face service. The reader reads the card
 * file named by the idcard.file system property, and Start.runUntil keeps the main looper going
 * while work finishes elsewhere. The tests cover opening and closing the reader, showing the card,
 * rereading a card with no name, saving the photo and card text, starting CameraActivity with
 * request code 222, showing a comparison result, the camera tap and hiding the keyboard. tearDown
 * clears the property and tears down any activity still running.
 */
package cn.com.pelnofen.facelib;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelnofen.faceservice.AraFaceAuthService;
import cn.com.pelnofen.faceservice.IFaceAuthService;
import cn.com.pelnofen.faceservice.UserInfo;
import cn.com.pelnofen.idcard.IDCardReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Both paths are relative to the working directory of the test run.
     */
    private static final String SAMPLE_CARD = "stubs/sample/card.properties";
    private static final String SAMPLE_FACE = "stubs/sample/face.jpg";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AraFaceAuthService service;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Bound before each activity starts, so MainActivity's bind finds the service.
        service = Start.bindFaceService();
    }

    @After
    public void tearDown() {
        // System properties are global to the JVM, so a card left here would be read by the next
        // test.
        System.clearProperty("idcard.file");
        if (controller != null) {
            // Pausing, stopping and destroying unbinds the face service and closes the reader
            // before the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void mainScreenOpensTheReaderAndBindsTheFaceService() throws Exception {
        IDCardReader reader = IDCardReader.getInstance();
        // Closing first means the error can only turn to 2 once the activity opens the reader.
        reader.close();
        MainActivity activity = start();
        assertEquals("请刷身份证！", text(R.id.tv_tips));
        // Opened: the reader answers "no card" (2) instead of "not open" (1).
        assertTrue(Start.runUntil(() -> reader.read().error == 2));
        IFaceAuthService face = IFaceAuthService.Stub.asInterface(service.onBind(null));
        // A feature from the service itself shows that MainActivity initialized its face engine;
        // without that, getFeature gives null.
        assertNotNull(face.getFeature(BitmapFactory.decodeFile(SAMPLE_FACE)));

        controller.pause();
        assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
        controller.stop().destroy();
        // Cleared so tearDown does not tear the activity down a second time.
        controller = null;
        // Destroying the activity closes the reader again.
        assertTrue(Start.runUntil(() -> reader.read().error == 1));
    }

    @Test
    public void cardOnTheReaderIsShown() throws Exception {
        System.setProperty("idcard.file", SAMPLE_CARD);
        MainActivity activity = start();
        assertTrue(Start.runUntil(() -> text(R.id.tv_number).length() > 0));
        assertEquals("张三|男|1990.01.01|汉|北京市东城区示例路1号|110101199001010011|2020.01.01 - 2040.01.01|北京市公安局东城分局",
                String.join("|", text(R.id.tv_name), text(R.id.tv_sex), text(R.id.tv_birth), text(R.id.tv_nation),
                        text(R.id.tv_address), text(R.id.tv_number), text(R.id.tv_validay), text(R.id.tv_authrity)));
        Bitmap photo = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
        // The card photo is shown at its decoded size, and the same bitmap also fills iv_picture1.
        assertEquals(102, photo.getWidth());
        assertSame(photo, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_picture1)).getDrawable()).getBitmap());
    }

    @Test
    public void cardReadWithNoNameIsReadAgain() throws Exception {
        // A card with an empty name still clears the tips; once a named card replaces it on the
        // reader, that name is shown.
        card("", true);
        start();
        assertTrue(Start.runUntil(() -> text(R.id.tv_tips).isEmpty()));
        card("李四", true);
        assertTrue(Start.runUntil(() -> "李四".equals(text(R.id.tv_name))));
        // An empty validTo is shown as long-term after the start date.
        assertEquals("2020.01.01 - 长期", text(R.id.tv_validay));
    }

    @Test
    public void cardPhotoIsSavedAndStartsTheComparison() throws Exception {
        System.setProperty("idcard.file", SAMPLE_CARD);
        MainActivity activity = start();
        // The camera is started asynchronously after the card is read, so the looper runs until
        // the intent shows up.
        assertTrue(Start.runUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(222, started.requestCode);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        UserInfo info = started.intent.getParcelableExtra("objInfo");
        assertEquals("110101199001010011 张三 北京市东城区示例路1号 2020.01.01 - 2040.01.01",
                String.join(" ", info.getStrIDCode(), info.getStrName(), info.getStrAddress(), info.getStrValidate()));
        // 512 upper-case hex digits, two per feature byte.
        assertTrue(info.getPbFeature().matches("[0-9A-F]{512}"));
        byte[] jpg = Base64.decode(info.getStrBase64JPGFaceImage(), Base64.DEFAULT);
        assertEquals(102, BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getWidth());

        File files = service.getFilesDir();
        assertTrue(new File(files, "110101199001010011.jpg").isFile());
        // The card text is stored Base64-encoded, with its fields joined by underscores in this
        // order.
        byte[] saved = Base64.decode(Files.readAllBytes(new File(files, "110101199001010011.txt").toPath()), Base64.DEFAULT);
        assertEquals("张三_男_1990.01.01_北京市公安局东城分局_北京市东城区示例路1号_汉_2020.01.01 - 2040.01.01", new String(saved, UTF_8));
    }

    @Test
    public void cardPhotoWithNoFaceStartsNothing() throws Exception {
        card("张三", false);
        MainActivity activity = start();
        assertTrue(Start.runUntil(() -> text(R.id.tv_number).length() > 0));
        // A photo with no face in it starts no comparison.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void comparisonResultIsShown() throws Exception {
        MainActivity activity = start();
        TextView verify = activity.findViewById(R.id.tv_verify);
        ImageView picture = activity.findViewById(R.id.iv_picture2);
        // Kept to show that a failed result leaves the picture as it was.
        Drawable placeholder = picture.getDrawable();

        UserInfo failed = new UserInfo();
        failed.setStrScore("0.5");
        failed.setbResult(0);
        failed.setStrBase64JPGCapture(capture());
        // Delivered as CameraActivity would return it, under request code 222 and in the same
        // bundle layout.
        shadowOf(activity).callOnActivityResult(222, Activity.RESULT_OK, result(failed));
        assertEquals("比对未通过\n相似度:0.5", verify.getText().toString());
        assertEquals(Color.RED, verify.getCurrentTextColor());
        assertSame(placeholder, picture.getDrawable());

        // The constructor's tail is the capture, the frame size 640x480, the four box values, the
        // score and the result 1 for a pass.
        UserInfo passed = new UserInfo("", "", "", "", "", "", "", "", "", "", capture(), 640, 480, 100, 200, 100, 220, "0.95", 1);
        shadowOf(activity).callOnActivityResult(222, Activity.RESULT_OK, result(passed));
        assertEquals("比对通过\n相似度:0.95", verify.getText().toString());
        assertEquals(Color.GREEN, verify.getCurrentTextColor());
        // The box 100..200 x 100..220, widened and cut to the ratio, as the crop's comment works out.
        Bitmap face = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        assertEquals("262x360", face.getWidth() + "x" + face.getHeight());
    }

    @Test
    public void tapOnTheCapturePictureStartsTheCameraOnlyWithAnIdNumber() {
        MainActivity activity = start();
        ImageView picture = activity.findViewById(R.id.iv_picture2);
        picture.performClick();
        // With no ID number in the field, the tap starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        ((EditText) activity.findViewById(R.id.tv_number)).setText("110101199001010011");
        picture.performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(222, started.requestCode);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
    }

    @Test
    public void touchOutsideTheFocusedFieldHidesTheKeyboard() {
        MainActivity activity = start();
        EditText name = activity.findViewById(R.id.tv_name);
        // Laid out first, so the field has a position and a height to aim the touches at.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(activity).setCurrentFocus(name);
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        imm.showSoftInput(name, 0);
        int[] at = new int[2];
        name.getLocationInWindow(at);

        // A touch inside the focused field keeps the keyboard up; one 5 pixels below its bottom
        // edge hides it.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertTrue(shadowOf(imm).isSoftInputVisible());
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + name.getHeight() + 5, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    private MainActivity start() {
        // setup runs create, start and resume; the controller is kept for text() and tearDown.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /** Puts a long-term card with the sample's fields on the reader: the given name, a face photo or a blank one. */
    private void card(String name, boolean face) throws Exception {
        Properties card = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(SAMPLE_CARD), UTF_8)) {
            card.load(in);
        }
        // The copy keeps every sample field except the name, gets an empty validTo, and points to
        // a photo file chosen by the face flag.
        card.setProperty("name", name);
        card.setProperty("validTo", "");
        card.setProperty("photo", face ? "face.jpg" : "blank.jpg");
        Files.copy(new File(SAMPLE_FACE).toPath(), new File(folder.getRoot(), "face.jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Plain white, so no face can be found in it.
        Bitmap blank = Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(new File(folder.getRoot(), "blank.jpg"))) {
            blank.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        File written = new File(folder.getRoot(), "card.tmp");
        try (Writer out = new OutputStreamWriter(new FileOutputStream(written), UTF_8)) {
            card.store(out, null);
        }
        File file = new File(folder.getRoot(), "card.properties");
        // Written under a temporary name and moved in one step, so the reader never sees a
        // half-written card.
        Files.move(written.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        System.setProperty("idcard.file", file.getPath());
    }

    private static String capture() {
        // A plain grey 640x480 frame, Base64-encoded the way results carry the capture.
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }

    private static Intent result(UserInfo info) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("objInfo", info);
        // The layout CameraActivity sets: the UserInfo under objInfo inside a bundle under bundle.
        return new Intent().putExtra("bundle", bundle);
    }
}

/*
 * Drives an ID card reader and a face authentication library to compare a live face with the card
 * photo. A background thread powers on and opens the reader. A read thread then polls until a card
 * is read and posts it to a main-thread Handler. The handler fills the form, re-encodes the photo,
 * extracts its feature, saves the card data through the library and starts CameraActivity with
 * request code 222. onActivityResult shows the comparison verdict and crops the returned capture
 * around the reported face box. isReading and mReadThread are shared by the read thread and the
 * main thread and decide when polling stops and restarts.
 */
package cn.com.pelnofen.facelib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelnofen.faceservice.UserInfo;
import cn.com.pelnofen.idcard.IDCard;
import cn.com.pelnofen.idcard.IDCardReader;
import cn.com.pelnofen.util.Result;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MainActivity extends Activity
{
	/**
	 * Used both as a Message.what and as the bundle's "cmd" value; it sits in the same Handler
	 * switch as the MSG_ codes, so every case value there must differ from 0 and from each other.
	 */
	public static final int Suc_ReadCard = 0;
	// Debug
	private Logger logger;
	
	/**
	 * Bound in onResume and unbound in onPause; feature extraction and the saves in setIDCardInfo
	 * go through it.
	 */
	private AraFaceAuthLib mAraFaceAuthLib;
	
	// UI
	private ImageView iv_photo;
	private EditText tv_name;
	private EditText tv_sex;
	private EditText tv_birth;
	private EditText tv_nation;
	private EditText tv_address;
	private EditText tv_number;
	private EditText tv_validay;
	private EditText tv_authrity;
	private ImageView iv_picture1;
	private ImageView iv_picture2;
	private TextView tv_tips;
	private TextView tv_verify;
	
	// Message.what
	private static final int MSG_SHOW_INFO = 1;
	private static final int MSG_CARD_INFO = 2;
	private static final int MSG_SHOW_PROGRESS_DIALOG = 3;
	private static final int MSG_DISMISS_PROGRESS_DIALOG = 4;
    private static final int MSG_CLEAR_INFO = 5;
    private static final int MSG_RESULT_INFO = 6;

	private IDCardReader mReader;
	private ErrorUtil mErrorUtil;
	private ProgressDialog mProgressDialog;

	/**
	 * Written by the main thread and read by ReadThread's loop; clearing it makes the loop exit
	 * once its current read call returns.
	 */
	private boolean isReading = true;
	/**
	 * Non-null while a read thread counts as active; readCard starts a new thread only when this
	 * is null, so stopReading must null it for a later card to be read.
	 */
	private ReadThread mReadThread;
    /**
     * Holds the card photo from the last successful feature extraction; setIDCardInfo recycles the
     * previous one before replacing it, so at most one is kept.
     */
    Bitmap tempBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
        logger = new Logger();
        logger.setTag(MainActivity.class.getSimpleName());

        mAraFaceAuthLib = new AraFaceAuthLib(this);

        // Order matters: openDevice needs mReader and mProgressDialog from initDatas, and the read
        // it starts ends in handler code that uses the views set up by initView.
        initView();
        initDatas();
        openDevice();
    }

    //绑定
    @Override
    protected void onResume() {
        super.onResume();
        mAraFaceAuthLib.bind();
        // Set again on every resume because onPause clears the listeners before unbinding.
        mAraFaceAuthLib.setStatusListener(new MyStatusListener());
    }

    //解绑
    @Override
    protected void onPause() {
        super.onPause();
        // Listeners are cleared before unbinding, the reverse of the order used in onResume.
        mAraFaceAuthLib.cleanListeners();
        mAraFaceAuthLib.unbind();
    }

    //关闭二代证设备
    private void closeDevice()
	{
		// Keeps the reader calls off the main thread; it first stops the read loop, then closes
		// and powers off, the reverse of openDevice's power-on then open.
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				isReading = false;
				mReadThread = null;
				
				int error;
				if ((error = mReader.close()) != 0)
				{
					logger.e("二代证关闭失败" + mErrorUtil.getIDCardErrorString(error));
				}
				else
				{
					logger.e("二代证关闭成功");
				}
				// Power-off is attempted even when close failed; both failures are only logged.
				if ((error = mReader.powerOff()) != 0)
				{
					logger.e("二代证断电失败" + mErrorUtil.getIDCardErrorString(error));
				}
			}
		};
		t.start();
	}

    //视图初始化
	private void initView() {
        iv_photo = findViewById(R.id.iv_photo);
        tv_name = findViewById(R.id.tv_name);
        tv_sex = findViewById(R.id.tv_sex);
        tv_birth = findViewById(R.id.tv_birth);
        tv_nation = findViewById(R.id.tv_nation);
        tv_address = findViewById(R.id.tv_address);
        tv_number = findViewById(R.id.tv_number);
        tv_validay = findViewById(R.id.tv_validay);
        tv_authrity = findViewById(R.id.tv_authrity);
        iv_picture1 = findViewById(R.id.iv_picture1);
        iv_picture2 = findViewById(R.id.iv_picture2);

        //点击照片时打开相机
        iv_picture2.setClickable(false);//不可触发
        iv_picture2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_number.getEditableText().toString().equals("") || tv_number.getEditableText() == null) {
                    return;
                } else {
                    // Stops polling before the camera opens, so the read loop exits instead of
                    // polling while the camera is shown.
                    stopReading();
                        startCameraActivity();
                }
            }
        });
        tv_tips = findViewById(R.id.tv_tips);
        tv_tips.setText("请刷身份证！");
        tv_verify = findViewById(R.id.tv_verify);
    }

    //对象初始化
	private void initDatas()
	{
		// Not cancelable, so the user cannot dismiss it while the reader powers on and opens; only
		// MSG_DISMISS_PROGRESS_DIALOG closes it.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setIcon(android.R.drawable.ic_dialog_info);
		mProgressDialog.setIndeterminate(false);
		mProgressDialog.setCancelable(false);
        mErrorUtil = new ErrorUtil(this);
		mReader = IDCardReader.getInstance();
	}

    //开启二代证设备
	private void openDevice()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				// Dialog changes go through the Handler because this runs off the main thread.
				showProgressDialog("加载中", "设备准备中");
				
				int error;
				// A power-on or open failure is only logged; the dialog is still dismissed and
				// reading starts regardless.
				if ((error = mReader.powerOn()) != 0)
				{
					logger.e("二代证上电失败" + mErrorUtil.getIDCardErrorString(error));
				}
				if ((error = mReader.open()) != 0)
				{
					logger.e("二代证打开失败" + mErrorUtil.getIDCardErrorString(error));
				}
				else
				{
					logger.e("二代证打开成功");
				}
				dismissProgressDialog();
				readCard();
			}
		}.start();
	}
	
	private void readCard()
	{
		// Sets the flag before the null check, so a request made while a thread is still looping
		// keeps that thread polling instead of starting a second one.
		isReading = true;
		if(mReadThread == null) 
		{
			mReadThread = new ReadThread();
			mReadThread.start();
		}
	}
	
	/**
	 * Does not interrupt the thread: the loop sees the cleared flag only after its current read
	 * returns.
	 */
	private void stopReading()
	{
		isReading = false;
        mReadThread = null;
	}
	
	private class ReadThread extends Thread
	{
		public void run()
		{
			Result res;
			// Polls with no delay until a read returns error 0 or isReading is cleared; when
			// stopped, the last failed result reaches the else branch and its error is logged.
			do
			{
				res = mReader.read();
			}while(res.error != 0 && isReading);
			if(res.error == 0)
			{
				logger.e("二代证读取成功");
				// Stops after one card, so the same card is not reported again while it stays on
				// the reader. It stops before posting, so a readCard() from the handler is not undone.
				stopReading();
				mHandler.sendMessage(mHandler.obtainMessage(MSG_CARD_INFO, (IDCard)res.data));
			}
			else
			{
				logger.e("二代证读取失败" + mErrorUtil.getIDCardErrorString(res.error));
			}
		}
	}

    // 显示各种信息
    private void showPeopleInfo(IDCard card) {
        // Runs on the main thread from MSG_CARD_INFO; packs the card fields, already formatted as
        // text, into a Bundle and posts it as Suc_ReadCard, so setIDCardInfo runs as a later
        // message after the form update finishes.
        logger.e("showPeopleInfo");
        SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
        Bundle bundle = new Bundle();
        bundle.putString("Name", card.getName());
        bundle.putString("Sex", card.getSex().toString());
        bundle.putString("Nation", card.getNationality().toString());
        bundle.putString("Birth", df.format(card.getBirthday()));
        bundle.putString("Address", card.getAddress());
        bundle.putString("IdNo", card.getNumber());
        bundle.putString("Police", card.getAuthority());
        // Dates come out as, for example, 1990.01.05; a null end date is written as the literal 长期
        // instead of being formatted.
        bundle.putString("Validate", df.format(card.getValidFrom()) + " - " + (card.getValidTo() == null ? "长期" : df.format(card.getValidTo())));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The photo is stored as JPEG at quality 100 under "Zp"; setIDCardInfo decodes it back, so
        // feature extraction works on this re-encoded copy, not on the card's own Bitmap.
        card.getPhoto().compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //将bitmap转换为byte
        byte[] image = out.toByteArray();
        bundle.putByteArray("Zp", image);
        bundle.putInt("cmd", Suc_ReadCard);
        //发送信息到Hanler
        mHandler.sendMessage(mHandler.obtainMessage(Suc_ReadCard,bundle));
    }

    // 跳转打开照相
    private void startCameraActivity() {
        Intent intent = new Intent(this, CameraActivity.class);
        startActivityForResult(intent, 222);

    }

    // 消息更新UI
	private void showInfoToast(String info)
	{
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_INFO, info));
	}
	
	private void showProgressDialog(String title, String message)
	{
		logger.e("showProgressDialog");
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SHOW_PROGRESS_DIALOG, new String[]{title, message}));
	}
	
	private void dismissProgressDialog()
	{
		mHandler.sendMessage(mHandler.obtainMessage(MSG_DISMISS_PROGRESS_DIALOG));
	}

    //设置二代证信息
	private void setIDCardInfo(Bundle bundle) {

        // Turns the bundle from showPeopleInfo into a UserInfo for CameraActivity. It decodes the
        // photo and extracts its face feature, saves the JPEG and an encoded text record through
        // the library keyed by the ID number, then starts the camera with request code 222. It
        // returns early, starting nothing, when the photo is missing or no feature is found.
        UserInfo objInfo = new UserInfo();
        byte[] ZpData = null;
        Bitmap bIDCardBMP = null;
        byte[] pbFeature = null;
        //图像
        ZpData = bundle.getByteArray("Zp");
        if (ZpData == null)
            return;
        bIDCardBMP = BitmapFactory.decodeByteArray(ZpData, 0, ZpData.length);

        pbFeature = mAraFaceAuthLib.getFeature(bIDCardBMP);
        if (pbFeature != null) {
            logger.e("pbFeature = " + StringUtil.bytes2HexString(pbFeature));
            //删除内部前一次bitmap对象
            if (tempBitmap != null) {
                tempBitmap.recycle();
                tempBitmap = null;
            }
            tempBitmap = bIDCardBMP;
        } else {
            logger.e("二代证头像提取特征失败");
        }
        // When extraction fails, the freshly decoded bitmap is recycled and nothing more happens,
        // so the form stays filled but no camera opens.
        if (pbFeature == null) {
            logger.e("pbFeature == null");
            bIDCardBMP.recycle();
            return;
        }


        objInfo.setStrName(bundle.get("Name").toString());
        objInfo.setStrGender(bundle.get("Sex").toString());
        objInfo.setStrBirthDate(bundle.get("Birth").toString());

        objInfo.setStrIDCode(bundle.get("IdNo").toString());
        objInfo.setStrPolice(bundle.get("Police").toString());
        objInfo.setStrAddress(bundle.get("Address").toString());
        objInfo.setStrNation(bundle.get("Nation").toString());
        objInfo.setStrValidate(bundle.get("Validate").toString());


        if (bIDCardBMP != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bIDCardBMP.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            // The photo is re-encoded as JPEG at quality 100 and saved under the ID number; the
            // same bytes become the Base64 face image below.
            mAraFaceAuthLib.saveIDCardJPG(objInfo.getStrIDCode(), baos.toByteArray());

            // Fields are joined with underscores in a fixed order: name, gender, birth date,
            // authority, address, nation, validity. The ID number is the key, not part of the
            // text. The result is UTF-8 encoded, then Base64 encoded with DEFAULT flags, which
            // wrap lines and end with a newline.
            String strIDCardInfo = String.format("%s_%s_%s_%s_%s_%s_%s", objInfo.getStrName(), objInfo.getStrGender(), objInfo.getStrBirthDate(), objInfo.getStrPolice(), objInfo.getStrAddress(), objInfo.getStrNation(), objInfo.getStrValidate());
            byte[] bpIDCardInfo = null;
            try {
                bpIDCardInfo = strIDCardInfo.getBytes("UTF8");
                byte[] base64Info = Base64.encode(bpIDCardInfo, Base64.DEFAULT);
                mAraFaceAuthLib.saveIDCardInfo(objInfo.getStrIDCode(), base64Info);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String photodata = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

            objInfo.setStrBase64JPGFaceImage(photodata);
        }

        // The feature travels as a hex string, the same form that is logged above.
        objInfo.setPbFeature(StringUtil.bytes2HexString(pbFeature));
        Intent intent = new Intent(this,
                CameraActivity.class);//直接启动
        Bundle bundle1 = new Bundle();
        bundle1.putParcelable("objInfo", objInfo);
        intent.putExtras(bundle1);
        // Uses the same request code 222 as the click path in initView, so onActivityResult
        // handles both alike.
        startActivityForResult(intent, 222);

    }

    /**
     * Created on the main thread during field initialisation, so it uses the main looper and every
     * case below runs on the UI thread; the background threads reach the views only through it.
     */
    private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case Suc_ReadCard:
			    //获取Message中的data
                Bundle bundle = (Bundle) msg.obj;
                setIDCardInfo(bundle);
				break;
			case MSG_SHOW_INFO:
				Toast.makeText(MainActivity.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
				break;
			case MSG_CARD_INFO:
                // A card with a null or empty name counts as a bad read and polling resumes;
                // otherwise the form is filled and showPeopleInfo starts the verification chain.
                tv_tips.setText("");
                IDCard card = (IDCard)msg.obj;
                logger.e("name is "+card.getName());
                if(card.getName() == null || card.getName().equals("")) {
                    readCard();
                }else
                {
                    iv_picture2.setClickable(false);
                    SimpleDateFormat df = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
                    iv_photo.setImageBitmap(card.getPhoto());
                    tv_name.setText(card.getName());
                    tv_sex.setText(card.getSex().toString());
                    tv_birth.setText(df.format(card.getBirthday()));
                    tv_nation.setText(card.getNationality().toString());
                    tv_address.setText(card.getAddress());
                    tv_number.setText(card.getNumber());
                    tv_validay.setText(df.format(card.getValidFrom()) + " - " + (card.getValidTo() == null ? "长期" : df.format(card.getValidTo())));
                    tv_authrity.setText(card.getAuthority());
                    iv_picture1.setImageBitmap(card.getPhoto());
                    iv_picture2.setImageDrawable(getResources().getDrawable(R.drawable.pick));

                    showPeopleInfo(card);
                }
				break;
			case MSG_SHOW_PROGRESS_DIALOG:
				String[] info = (String[]) msg.obj;
				mProgressDialog.setTitle(info[0]);
				mProgressDialog.setMessage(info[1]);
				mProgressDialog.show();
				break;
			case MSG_DISMISS_PROGRESS_DIALOG:
				mProgressDialog.dismiss();
				break;
            // Resets every form field and image to the placeholder drawable and sets the tip
            // colour to black.
            case MSG_CLEAR_INFO:
                iv_photo.setImageBitmap(null);
                iv_photo.setBackground(getResources().getDrawable(R.drawable.pick));
                iv_picture1.setImageDrawable(getResources().getDrawable(R.drawable.pick));
                iv_picture2.setImageDrawable(getResources().getDrawable(R.drawable.pick));
                tv_name.setText(null);
                tv_sex.setText(null);
                tv_birth.setText(null);
                tv_nation.setText(null);
                tv_address.setText(null);
                tv_number.setText(null);
                tv_validay.setText(null);
                tv_authrity.setText(null);
                tv_tips.setTextColor(getResources().getColor(R.color.black));
                break;
                case MSG_RESULT_INFO:
                    String str = (String)msg.obj;
                Toast.makeText(MainActivity.this,str,Toast.LENGTH_SHORT).show();
                break;
			}
		}
	};

    //状态监听
    private class MyStatusListener implements FaceAuthListeners.StatusListener {
        @Override
        public void onServiceConnected() {
            // The face engine is initialised here each time the library reports its service
            // connected after onResume binds.
            logger.d("onServiceConnected");
            logger.d(mAraFaceAuthLib.getVersion());
            int iRet = mAraFaceAuthLib.initFaceEngine(270);
            logger.d("initFaceEngine = " + iRet);

        }

        @Override
        public void onServiceDisConnected() {
            logger.d("onServiceDisConnected");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing runs on a separate thread, so onDestroy returns before the reader is actually
        // closed.
        closeDevice();
    }

    /**
     * 点击输入框以外的区域时隐藏软键盘。
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On a press, hides the soft keyboard if an EditText has focus and the touch lands outside
        // it, then dispatches normally; other actions go to the window and then to onTouchEvent,
        // the same order the default Activity dispatch uses.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    public boolean isShouldHideInput(View v, MotionEvent event) {
        // Compares the event coordinates with the view's position in the window; the strict
        // comparisons count a touch exactly on an edge as outside. Example: an EditText at left
        // 100 with width 200 gives right 300, so x 300 returns true and x 299 returns false, given
        // y inside. A null or non-EditText focus never hides the keyboard.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    //处理返回信息
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both camera launches use 222; other request codes are ignored.
        if (requestCode == 222) {
            if (resultCode == RESULT_OK) {
                // The result carries its UserInfo inside a nested bundle named "bundle", unlike
                // the flat extras sent to CameraActivity.
                Bundle bundle = data.getBundleExtra("bundle");
                UserInfo objInfo = bundle.getParcelable("objInfo");
                String strJPG = objInfo.getStrBase64JPGCapture();
                // bResult is 1 for a passed comparison and 0 for a failed one; the score is shown either way.
                if(objInfo.getbResult() == 1) {
                    tv_verify.setTextColor(Color.GREEN);
                    tv_verify.setText("比对通过\n相似度:" + objInfo.getStrScore());
                }else {
                    tv_verify.setTextColor(Color.RED);
                    tv_verify.setText("比对未通过\n相似度:" + objInfo.getStrScore());
                }


                if (strJPG != null && !strJPG.equals("")) {
                    byte[] bpJPG = Base64.decode(strJPG, Base64.DEFAULT);
                    Bitmap bmp = BitmapFactory.decodeByteArray(bpJPG, 0, bpJPG.length);
                    try {
                        if (bmp != null) {
                            // A zero-width or zero-height face box skips the crop; the verdict
                            // text is already set and iv_picture2 keeps its current image.
                            if (objInfo.getiTop() == objInfo.getiBottom() || objInfo.getiLeft() == objInfo.getiRight()) {
                                return;
                            }

                            //宽比例
                            float ratio = 0.7297297f;

                            int iMinEdge = 10;
                            // The crop box widens the detected face to twice its width and three
                            // times its height, each capped at the image size minus iMinEdge,
                            // around the face centre. Example with a 640x480 image and a face at
                            // left 100, right 200, top 150, bottom 250: width 200, height 300,
                            // iLeft 50, iTop 50.
                            int iFaceWidth = (objInfo.getiRight() - objInfo.getiLeft()) * 2;

                            if (iFaceWidth >= objInfo.getiWidth())
                                iFaceWidth = objInfo.getiWidth() - iMinEdge;

                            int iFaceHeight = (objInfo.getiBottom() - objInfo.getiTop()) * 3;
                            if (iFaceHeight >= objInfo.getiHeight())
                                iFaceHeight = objInfo.getiHeight() - iMinEdge;
                            int iLeft = objInfo.getiLeft() + (objInfo.getiRight() - objInfo.getiLeft()) / 2 - iFaceWidth / 2;
                            iLeft = iLeft > 0 ? iLeft : 0;
                            int iTop = objInfo.getiTop() + (objInfo.getiBottom() - objInfo.getiTop()) / 2 - iFaceHeight / 2;
                            iTop = iTop > 0 ? iTop : 0;

                            if (iLeft >= objInfo.getiWidth() || iTop >= objInfo.getiHeight()) {
                                return;
                            }

                            // If the enlarged box runs past the right or bottom edge, it is
                            // shortened to end iMinEdge short of that edge; in the example neither
                            // limit applies, so the box stays 200x300.
                            int iFaceDetectWidth = 0;
                            int iFaceDetectHeight = 0;
                            if (objInfo.getiWidth() < iLeft + iFaceWidth)
                                iFaceDetectWidth = objInfo.getiWidth() - iLeft - iMinEdge;
                            else
                                iFaceDetectWidth = iFaceWidth;

                            if (objInfo.getiHeight() < iTop + iFaceHeight)
                                iFaceDetectHeight = objInfo.getiHeight() - iTop - iMinEdge;
                            else
                                iFaceDetectHeight = iFaceHeight;

                            //按宽比例计算裁剪宽度，并以原区域中心为准
                            int iDrawWidth = (int) (iFaceDetectHeight * ratio);
                            int iStartDrawLeft = iLeft + iFaceDetectWidth / 2 - iDrawWidth / 2;
                            iStartDrawLeft = iStartDrawLeft > 0 ? iStartDrawLeft : 0;

                            // This last clamp uses the decoded bitmap's own width and a 5-pixel
                            // margin rather than the reported iWidth and iMinEdge.
                            if (iStartDrawLeft + iDrawWidth >= bmp.getWidth())
                                iDrawWidth = bmp.getWidth() - iStartDrawLeft - 5;

                            // Bitmap.createBitmap throws IllegalArgumentException when the
                            // rectangle leaves the bitmap or has no size; the catch below shows
                            // that error as a toast instead of crashing.
                            Bitmap bmpFace = Bitmap.createBitmap(bmp, iStartDrawLeft, iTop, iDrawWidth, iFaceDetectHeight);

                            if (bmpFace != null) {
                                iv_picture2.setImageBitmap(bmpFace);
                            }
                        }
                    } catch (Exception ex) {
                        Toast.makeText(this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                }

            }

        }

    }
}

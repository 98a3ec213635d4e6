/*
 * Runs a full-screen camera capture flow and returns the saved photo to the caller. Intent extras
 * are read first, and then the surface size, buttons and SurfaceCallback are set up; the callback
 * opens and releases the shared camera field. A tap on the shutter or the camera key calls
 * MyPictureCallback, which stops the preview and shows the confirm bar. Confirming calls
 * saveToSDCard. It rotates and compresses the image, writes it on a worker thread, then posts
 * CAMERASUCCESS or CAMERAFAILURE to handler. On the main thread, handler sets the activity result
 * and finishes.
 */
package com.example.hxchat.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hxchat.R;
import com.example.hxchat.bimp.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends Activity {
	
	/////////////////////////输入键值/////////////////////////////
	/***输入键值，是否使用前置摄像头***/
	protected static final String FRONTCAMERA = "FRONTCAMERA";
	/***输入键值，是否使用Intent接收拍到的照片或者是以StartActivity的方式***/
	protected static final String CALLBACK = "CALLBACK";
	/***输入键值，是否使用ContentProvider接收拍到的照片或者是以Bundle传输Byte数组***/
	protected static final String USEDCONTENTPROVIDER = "USEDCONTENTPROVIDER";
	/***输入键值，照片保存的目录**/
	protected static final String PICPATH = "PICPATH";
	/***输入键值，拍照质量***/
	protected static final String CAMERARESOLUTION = "CAMERARESOLUTION";
	/***输入键值，长宽比***/
	protected static final String PICSIZEWIDTH = "PICSIZEWIDTH";
	/***输入键值，长宽比***/
	protected static final String PICSIZEHIGH = "PICSIZEHIGH";
	/***输入键值，拍摄照片的清晰度，高清/标清/普清***/
	protected static final String CLARITY = "CLARITY";
	
	////////////////////////返回值键值/////////////////////////
	
	protected static final int CAMERASUCCESS = 1;
	/**
	 * CAMERASUCCESS and CAMERAFAILURE serve both as the handler's msg.what codes and as the result
	 * codes passed to setResult.
	 */
	protected static final int CAMERAFAILURE = 2;
	protected static final int CAMERASTART = 0;
	/**
	 * DEFAULT, HDPI and LDPI are the CLARITY values init() matches; any other value leaves the
	 * surface at the size the layout gives it.
	 */
	protected static final int DEFAULT = -1;
	protected static final int HDPI = -2;
	protected static final int LDPI = -3;
	/**
	 * Width and height pairs for setFixedSize; surfaceChanged then receives this size and tries it
	 * as the picture and preview size.
	 */
	private static final int[] LDPIW = {800,480};
	private static final int[] HDPIW = {1280,720};
	private static final int[] DEFDPIW = {176,144};
	
	/**
	 * Used as JPEG quality in both setJpegQuality and Bitmap.compress, so it must lie within 0 to
	 * 100; the default is 20.
	 */
	private int ISCAMERARESOLUTION;//照片质量
	private int ISPICSIZEWIDTH;//照片长宽比
	private int ISPICSIZEHIGH;//照片长宽比
	private int ISCLARITY;//照片清晰度
	private boolean ISFRONT;//是否使用前置摄像头
	private boolean ISCALLBACK;//是否使用Intent接收拍到的照片或者是以StartActivity的方式，默认
	private boolean ISUSEDCONTENTPROVIDER;//是否使用ContentProvider接收拍到的照片或者是以Bundle传输Byte数组，默认
	private String ISPICPATH;//照片保存的路径
	private Camera camera;//相机对象
	/**
	 * Filled in onPictureTaken with the latest picture bytes under the key "bytes".
	 */
	public Bundle bundle;//保存拍照数据的Bundle对象
	/**
	 * Holds only the most recently shown dialog; it is null while none is shown.
	 */
	private ProgressDialog progressDlg;//提示框的弹出提示
	
	//布局
	private Button save_pic;
	private TextView img_ok, img_back;
	private LinearLayout lin_takephoto, lin_showPreview;
	private SurfaceView surfaceView;
	private Camera.Parameters parameters = null;
	
	private int state = CAMERASTART;//拍照状态
	
	/**
	 * The no-argument Handler binds to the thread that builds the activity, the main thread, so
	 * the save thread's messages are handled here, where the dialog and finish() are used;
	 * postDelayed re-enables buttons the same way.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case CAMERASUCCESS:
				String picPath = (String) msg.obj;
				// Example: with CALLBACK and USEDCONTENTPROVIDER true the caller gets a file Uri
				// as the intent data; with only CALLBACK it gets the path string under "data";
				// with CALLBACK false it gets just the result code.
				if(ISCALLBACK){//以StartActivity方式，接收是否是利用了ContentProvider共享的内存地址
					if(ISUSEDCONTENTPROVIDER){
						Uri fileUri = Uri.fromFile(new File(picPath));
						Intent intent = new Intent();
						intent.setData(fileUri);
						CameraActivity.this.setResult(CAMERASUCCESS, intent);
					}else{
						Intent intent = new Intent();
						intent.putExtra("data", picPath);
						CameraActivity.this.setResult(CAMERASUCCESS, intent);
					}
				}else{
					CameraActivity.this.setResult(CAMERASUCCESS);
				}
				// 照片保存成功，回到之前的界面
				CameraActivity.this.finish();
				break;
			// Any unknown msg.what is treated as a failure and closes the screen.
			case CAMERAFAILURE:
			default:
				CameraActivity.this.setResult(CAMERAFAILURE);
				// 照片保存失败，回到之前的界面
				CameraActivity.this.finish();
				break;
			}

		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_camera);
		surfaceView = (SurfaceView) findViewById(R.id.camera_preview);
		// initIntentData must run before init, because init switches on ISCLARITY.
		initIntentData();//初始化参数
		init();//初始化、相机参数
	}
	
	/**
	 * Description:初始化参数
	 */
	private void initIntentData(){
		Intent intent = getIntent();
		ISFRONT = intent.getBooleanExtra(FRONTCAMERA, false);
		ISCALLBACK = intent.getBooleanExtra(CALLBACK, false);
		ISUSEDCONTENTPROVIDER = intent.getBooleanExtra(USEDCONTENTPROVIDER, false);
		// Null when the extra is absent; saveToSDCard then falls back to FileUtils.getAppCache().
		ISPICPATH = intent.getStringExtra(PICPATH);
		ISCAMERARESOLUTION = intent.getIntExtra(CAMERARESOLUTION, 20);
		ISPICSIZEWIDTH = intent.getIntExtra(PICSIZEWIDTH, 0);
		ISPICSIZEHIGH = intent.getIntExtra(PICSIZEHIGH, 0);
		ISCLARITY = intent.getIntExtra(CLARITY, DEFAULT);
	}
	
	/**
	 * Description:初始化相机、点击事件注册
	 */
	private void init() {
		// 获取屏幕参数
		DisplayMetrics d = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(d);

		// 相机分辨率
		switch (ISCLARITY) {
		case LDPI:
			surfaceView.getHolder().setFixedSize(LDPIW[0], LDPIW[1]);
			break;
		case HDPI:
			surfaceView.getHolder().setFixedSize(HDPIW[0], HDPIW[1]);
			break;
		case DEFAULT:
			surfaceView.getHolder().setFixedSize(DEFDPIW[0], DEFDPIW[1]);
			break;
		default:
			break;
		}
		// 开启屏幕常亮
		surfaceView.getHolder().setKeepScreenOn(true);
		// 添加Surface回调
		surfaceView.getHolder().addCallback(new SurfaceCallback());

		save_pic = (Button) findViewById(R.id.save_pic);
		lin_takephoto = (LinearLayout) findViewById(R.id.lin_takephoto);
		lin_showPreview = (LinearLayout) findViewById(R.id.lin_showPreview);
		lin_showPreview.setVisibility(View.GONE);
		img_ok = (TextView) findViewById(R.id.img_ok);
		img_back = (TextView) findViewById(R.id.img_back);

		// 拍照按钮监听
		save_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Without an opened camera the shutter does nothing.
				if(camera == null)
					return;
				// The dialog shown here is closed by onPictureTaken; the button stays disabled for
				// 1000 ms so a quick second tap cannot start another capture.
				showProgressDialog();
				camera.takePicture(null, null, new MyPictureCallback());
				v.setEnabled(false);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 1000);
			}
		});

		// Restores the shutter bar and restarts the preview that onPictureTaken stopped, dropping
		// the shown picture.
		img_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				v.setEnabled(false);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, 1000);
				lin_showPreview.setVisibility(View.GONE);
				lin_takephoto.setVisibility(View.VISIBLE);
				camera.startPreview();
			}
		});

	}
	/**
	 * Description:显示预览 <br/>
	 * @param data
	 * @throws IOException
	 */
	public void showPreview(final byte[] data) throws IOException {
		// A null picture ends the activity with CAMERAFAILURE and no file is written.
		if (data == null) {
			state = -1;
			setResult(CAMERAFAILURE);
			finish();
			return;
		}
		lin_showPreview.setVisibility(View.VISIBLE);
		lin_takephoto.setVisibility(View.GONE);
		// The listener is replaced for each new picture, so the confirm button always saves the
		// bytes from the latest capture.
		img_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				arg0.setEnabled(false);
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						arg0.setEnabled(true);
					}
				}, 1000);
				saveToSDCard(data);
			}
		});
	}
	
	
	
	/**
	 * Description:显示提示框<br/>
	 * 	@return
	 */
	private ProgressDialog showProgressDialog() {
		// Each call builds a new dialog and overwrites progressDlg, so dismissProgressDialog
		// closes only this latest one.
		progressDlg = new ProgressDialog(CameraActivity.this);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage(CameraActivity.this.getString(R.string.publishing));
		progressDlg.setCancelable(false);
		progressDlg.setCanceledOnTouchOutside(false);
		progressDlg.show();
		return progressDlg;
	}
	
	/**
	 * Description:取消提示框<br/>
	 */
	private void dismissProgressDialog(){
		// Once the field is reset to null, another call does nothing.
		if(progressDlg != null){
			progressDlg.dismiss();
			progressDlg = null;
		}
	}
	
	/**
	 * Description:保存到文件 <br/>
	 * 
	 * @param data
	 */
	public void saveToSDCard(final byte[] data) {
		showProgressDialog();
		// Decoding, rotating, compressing and writing run off the main thread; the result goes
		// back only through handler messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Date date = new Date();
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
				// The name is 14 digits of date and time down to the second plus ".jpg"; two saves
				// in the same second get the same name and the later write replaces the file.
				String filename = simpleDateFormat.format(date) + ".jpg";
				//旋转角度
                Matrix matrix = new Matrix();
                matrix.reset();
                // The saved image is always turned 90 degrees, whatever getPreviewDegree chose for
                // the preview; a 640x480 frame becomes 480x640.
                matrix.setRotate(90);
                
				Bitmap tmpBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				tmpBitmap = Bitmap.createBitmap(tmpBitmap, 0, 0, tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix, true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// The camera's JPEG is decoded and encoded again here, so the quality setting is
				// applied a second time.
				tmpBitmap.compress(Bitmap.CompressFormat.JPEG, ISCAMERARESOLUTION, baos);

				File fileFolder = null;
				if (ISPICPATH != null) {
					fileFolder = new File(ISPICPATH);
				} else {
					fileFolder = new File(FileUtils.getAppCache());
				}

				if (!fileFolder.exists()) { // 如果目录不存在，则创建一个目录
					// mkdir creates only the last folder level; if a parent is missing, the
					// FileOutputStream below throws and a failure message is sent.
					fileFolder.mkdir();
				}

				FileOutputStream outputStream;
				try {
					File jpgFile = new File(fileFolder, filename);
					outputStream = new FileOutputStream(jpgFile); // 文件输出流
					outputStream.write(baos.toByteArray());
					outputStream.close();
					//判断是否成功
					Message msg = new Message();
					msg.what = CAMERASUCCESS;
					// The absolute path is built by hand and passed as msg.obj; handler turns it
					// into a file Uri or a "data" extra.
					msg.obj = fileFolder.getAbsolutePath()+"/"+filename;
					handler.sendMessage(msg);
				} catch (IOException e) {
					// On a write error the handler gets CAMERAFAILURE, sets that result and closes
					// the screen.
					Message msg = new Message();
					msg.what = CAMERAFAILURE;

					handler.sendMessage(msg);
					e.printStackTrace();
				}

			}
		}).start();

	}

	/*
	 * 触屏监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		default:
			break;
		}
		// Returns true for every touch, so the activity consumes it without taking any action.
		return true;
	}
	
	/**
	 * Description:获取相机的设置<br/>
	 * 	@return
	 */
	@SuppressLint("NewApi")
	private int getCameraSetting(){
		// The facing constant is passed to Camera.open as a camera id, so this opens id 1 for
		// front and id 0 for back.
		return ISFRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
	}
	
	/**
	 * 利用按键处理实现快门拍照
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CAMERA:
			// While the taken picture is shown the preview is stopped, so the key takes none.
			if(camera == null || lin_showPreview.getVisibility() == View.VISIBLE)
				break;
			// Only the first key event counts, so holding the key takes one picture; unlike the
			// button, no progress dialog is shown.
			if (event.getRepeatCount() == 0) {
				camera.takePicture(null, null, new MyPictureCallback());
			}
			break;
		default:
			break;
		}
		// The key event is still passed on to the default handling after any capture.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Description:获取预览旋转角度<br/>
	 * @param activity
	 * @return
	 */
	public int getPreviewDegree(Activity activity) {
	      // Maps display rotation to preview orientation; for example, ROTATION_0 (natural
	      // portrait) gives 90, and an unmatched value gives 0.
	      int degree = 0;
	      int rotation = activity.getWindowManager().getDefaultDisplay()
	              .getRotation();
	      switch (rotation) {
	      case Surface.ROTATION_0:
	          degree = 90;
	          break;

	      case Surface.ROTATION_90://横屏左边在下边
	          degree = 0;
	          break;
	      case Surface.ROTATION_180:
	          degree = 270;
	          break;
	      case Surface.ROTATION_270:
	          degree = 180;
	          break;
	      }
	      return degree;
	}
	
	
	/**
	 * 实现相机接口<br/>
	 */
	private final class MyPictureCallback implements Camera.PictureCallback {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// Stops the spinner the shutter button started; the preview stays stopped until
				// the back button restarts it.
				dismissProgressDialog();
				
				bundle = new Bundle();
				bundle.putByteArray("bytes", data); // 将图片字节数据保存在bundle当中
				camera.stopPreview();
				showPreview(data);
			} catch (Exception e) {
				// Errors here are only printed, leaving the preview stopped and the confirm bar
				// hidden.
				e.printStackTrace();
			}
		}

	}
	/**
	 * 相机初始化
	 */
	private final class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// The surface width and height become the picture and preview size only where the
			// camera supports that size; otherwise the camera keeps its own.
			if (camera == null)
				return;
			Camera.Parameters parameters = camera.getParameters();
			// Camera.Size equality compares width and height, so contains matches an equal
			// supported size.
			Camera.Size size = camera.new Size(width, height);
			parameters.setPictureFormat(ImageFormat.JPEG);
			if (parameters.getSupportedPictureSizes().contains(size))
				parameters.setPictureSize(width, height);
			parameters.setJpegQuality(ISCAMERARESOLUTION); // 设置拍出来的照片质量，
			if (parameters.getSupportedPreviewSizes().contains(size))
				parameters.setPreviewSize(width, height);
			camera.setParameters(parameters);
		}

		@SuppressLint("NewApi")
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			
	        try {
				// If opening fails, it is only logged and camera stays null; the shutter and
				// surfaceChanged then do nothing.
				camera = Camera.open(getCameraSetting());// 按设置打开前置或后置摄像头
				camera.setPreviewDisplay(holder); // 通过surfaceview显示预览
				// Uses the display rotation at the time the surface is created.
				camera.setDisplayOrientation(getPreviewDegree(CameraActivity.this));
				camera.startPreview();//开始预览
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Releasing the camera lets the next surfaceCreated open it again; the null reset makes
		 * the shutter and surfaceChanged skip.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			// 如果照相机已开启，则释放照相机
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}

	}
	//end 相机初始化

}

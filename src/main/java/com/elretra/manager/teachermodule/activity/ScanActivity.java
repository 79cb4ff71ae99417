/*
 * Lets the user mark the four corners of a document in a photo and crops the photo to that shape.
 * The photo path comes in the "imagePath" extra. Once the frame has been posted to, the photo is
 * decoded to the frame's size, turned upright and shown, and corner detection seeds the draggable
 * polygon; if the detected shape is rejected, the image's own corners are used. Rotating left or
 * right replaces sourceBitmap and reruns detection. Confirm passes the polygon points to a
 * CropTask, which crops in the background, saves a JPEG and opens ResultActivity; an OK result
 * from it is passed back to this screen's caller.
 */
package com.elretra.manager.teachermodule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.k12cloud.blecore.opencv.OpenCVHelper;
import com.k12cloud.blecore.opencv.ProgressDialogFragment;
import com.k12cloud.blecore.opencv.SingleButtonDialogFragment;
import com.k12cloud.blecore.utils.BitmapUtils;
import com.elretra.manager.teachermodule.ResourceIds;
import com.elretra.manager.teachermodule.opencv.DragItemView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanActivity extends Activity implements OnClickListener {


	/**
	 * Folder on external storage where saveBitmap writes crops. It is built once when the class
	 * loads and ends with a separator.
	 */
	public static final String imageDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + File.separator + "K12WeiKeImage" + File.separator;


	private ImageView sourceImageView;
	private FrameLayout sourceFrame;
	private DragItemView polygonView;
	private ProgressDialogFragment progressDialog;
	private TextView confirmView;
	private TextView cancelView;
	private OpenCVHelper opencvHelper;
	private RelativeLayout topLayout;
	private ImageView backButton;
	private ImageView turnLeftView;
	private ImageView turnRightView;

	/**
	 * Bitmap that is shown and later cropped. It is replaced on each rotation, so a crop uses the
	 * current orientation. It stays null until the runnable posted by loadImageAsync has run.
	 */
	private Bitmap sourceBitmap;

	/**
	 * Only the back button is routed here; confirm and cancel have their own listeners.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == ResourceIds.IdRes2.back) {
			finish();
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up any view.
		setContentView(getLayoutId());
		opencvHelper = new OpenCVHelper();
		initViews();
		bindRotateListeners();
	}


	public int getLayoutId() {
		return ResourceIds.LayoutRes2.t_opencv_scan_fragment_layout;
	}

	/**
	 * sourceFrame is looked up before loadImageAsync is called, because the posted load reads the
	 * frame's size.
	 */
	public void initViews() {
		backButton = (ImageView) findViewById(ResourceIds.IdRes2.back);
		topLayout = (RelativeLayout) findViewById(ResourceIds.IdRes2.scan_top);
		topLayout.setVisibility(View.VISIBLE);

		sourceImageView = (ImageView) findViewById(ResourceIds.IdRes2.sourceImageView);
		turnLeftView = (ImageView) findViewById(ResourceIds.IdRes2.turnleft);
		turnRightView = (ImageView) findViewById(ResourceIds.IdRes2.turnright);
		confirmView = (TextView) findViewById(ResourceIds.IdRes2.tv_confirm);
		confirmView.setClickable(true);
		confirmView.setOnClickListener(new ConfirmClickListener());
		cancelView = (TextView) findViewById(ResourceIds.IdRes2.tv_cancel);
		cancelView.setClickable(true);
		cancelView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		sourceFrame = (FrameLayout) findViewById(ResourceIds.IdRes2.sourceFrame);
		polygonView = (DragItemView) findViewById(ResourceIds.IdRes2.polygonView);
		backButton.setOnClickListener(this);
		loadImageAsync();
	}

	/**
	 * The posted runnable runs later on the UI thread. showSourceImage is skipped when decoding
	 * returns no bitmap.
	 */
	public void loadImageAsync() {
		// Wait until the frame is laid out so its size can be used for decoding
		sourceFrame.post(new Runnable() {
			public void run() {
				sourceBitmap = loadImageBitmap();
				if (sourceBitmap != null) {
					showSourceImage(sourceBitmap);
				}
			}
		});
		bindRotateListeners();
	}

	private void bindRotateListeners() {
		turnLeftView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The corners and the polygon's size are found again on the rotated image.
				sourceBitmap = BitmapUtils.rotateBitmap(sourceBitmap, -90f);
				showSourceImage(sourceBitmap);
			}
		});
		turnRightView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				sourceBitmap = BitmapUtils.rotateBitmap(sourceBitmap, 90f);
				showSourceImage(sourceBitmap);
			}
		});
	}

	/**
	 * Both calls read the "imagePath" extra, so the launching intent must carry extras. The file
	 * is decoded at the frame's current width and height. It is rotated only when the recorded
	 * degree is non-zero; for example, a reading of 90 gives a bitmap turned 90 degrees.
	 */
	private Bitmap loadImageBitmap() {
		float degree = BitmapUtils.readPictureDegree(getIntent().getExtras().getString("imagePath"));
		Bitmap bitmap = BitmapUtils.decodeBitmap(this, getIntent().getExtras().getString("imagePath"),
				sourceFrame.getWidth(), sourceFrame.getHeight());
		if (degree != 0f) {
			bitmap = BitmapUtils.rotateBitmap(bitmap, degree);
		}
		return bitmap;
	}

	/**
	 * Corner detection runs on the bitmap read back from the ImageView's drawable. The overlay is
	 * sized to that bitmap plus padding on each side and centred in the frame. For example, a
	 * 600x800 bitmap with 16 px padding gives a 632x832 overlay.
	 */
	private void showSourceImage(Bitmap bitmap) {
		sourceImageView.setImageBitmap(bitmap);
		Bitmap scaledBitmap = ((BitmapDrawable) sourceImageView.getDrawable()).getBitmap();
		Map<Integer, PointF> pointFMap = detectCorners(scaledBitmap);
		polygonView.setPoints(pointFMap);
		polygonView.setVisibility(View.VISIBLE);
		int padding = (int) getResources().getDimension(ResourceIds.DimenRes.opencv_scan_padding);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				scaledBitmap.getWidth() + 2 * padding, scaledBitmap.getHeight() + 2
				* padding);
		layoutParams.gravity = Gravity.CENTER;
		polygonView.setLayoutParams(layoutParams);
	}

	private Map<Integer, PointF> detectCorners(Bitmap bitmap) {
		Map<Integer, PointF> pointFMap = resolveCorners(bitmap, detectPoints(bitmap));
		return pointFMap;
	}

	/**
	 * Pairs the helper's values into four points in the order they were returned, so the array
	 * must hold at least eight values.
	 */
	private List<PointF> detectPoints(Bitmap bitmap) {
		// Returned as four x values followed by four y values
		float[] points = opencvHelper.getCornerPoints(bitmap);
		float x1 = points[0];
		float x2 = points[1];
		float x3 = points[2];
		float x4 = points[3];
		float y1 = points[4];
		float y2 = points[5];
		float y3 = points[6];
		float y4 = points[7];

		List<PointF> pointFs = new ArrayList<PointF>();
		pointFs.add(new PointF(x1, y1));
		pointFs.add(new PointF(x2, y2));
		pointFs.add(new PointF(x3, y3));
		pointFs.add(new PointF(x4, y4));
		return pointFs;
	}

	/**
	 * Fallback that covers the whole bitmap: key 0 is top-left, 1 top-right, 2 bottom-left and 3
	 * bottom-right. A 600x800 bitmap gives (0,0), (600,0), (0,800) and (600,800).
	 */
	private Map<Integer, PointF> defaultCorners(Bitmap bitmap) {
		Map<Integer, PointF> pointFMap = new HashMap<Integer, PointF>();
		pointFMap.put(0, new PointF(0, 0));
		pointFMap.put(1, new PointF(bitmap.getWidth(), 0));
		pointFMap.put(2, new PointF(0, bitmap.getHeight()));
		pointFMap.put(3, new PointF(bitmap.getWidth(), bitmap.getHeight()));
		return pointFMap;
	}

	/**
	 * The polygon view orders the raw points into its keyed map. If it rejects the resulting
	 * shape, the full-image corners replace them.
	 */
	private Map<Integer, PointF> resolveCorners(Bitmap bitmap, List<PointF> pointFs) {
		Map<Integer, PointF> pointFMap = polygonView.getOrderedPoints(pointFs);
		if (!polygonView.isValidShape(pointFMap)) {
			pointFMap = defaultCorners(bitmap);
		}
		return pointFMap;
	}

	/**
	 * Shown from confirm when the polygon does not hold exactly four points.
	 */
	private void showCropError() {
		new SingleButtonDialogFragment(ResourceIds.StringRes.title_ok, getString(ResourceIds.StringRes.cantCrop), getString(
				ResourceIds.StringRes.error_dialog_title), true).show(
				getFragmentManager(), SingleButtonDialogFragment.class.toString());
	}

	/**
	 * Only the number of points is checked, not their positions or keys.
	 */
	private boolean isValidCorners(Map<Integer, PointF> points) {
		return points.size() == 4;
	}

	/**
	 * The polygon points are in view coordinates, and the ratios scale them to bitmap pixels. For
	 * example, a 1200-wide bitmap in a 600-wide ImageView gives xRatio 2, so x=150 becomes 300.
	 * Keys 0 to 3 must all be present.
	 */
	private Bitmap cropImage(Bitmap bitmap, Map<Integer, PointF> points) {
		float xRatio = (float) bitmap.getWidth() / sourceImageView.getWidth();
		float yRatio = (float) bitmap.getHeight() / sourceImageView.getHeight();

		float x1 = (points.get(0).x) * xRatio;
		float x2 = (points.get(1).x) * xRatio;
		float x3 = (points.get(2).x) * xRatio;
		float x4 = (points.get(3).x) * xRatio;
		float y1 = (points.get(0).y) * yRatio;
		float y2 = (points.get(1).y) * yRatio;
		float y3 = (points.get(2).y) * yRatio;
		float y4 = (points.get(3).y) * yRatio;
		Log.d("", "Points(" + x1 + "," + y1 + ")(" + x2 + "," + y2 + ")(" + x3 + "," + y3
				+ ")(" + x4 + "," + y4 + ")");
		Bitmap bm = null;

		// Any error during the crop, including running out of memory, shows a toast and closes the
		// screen. null is then returned, which handleResult treats as nothing to save.
		try {
			bm = opencvHelper.crop(bitmap, x1, y1, x2, y2, x3, y3, x4, y4);

		} catch (OutOfMemoryError e) {
			showCropFailed();
			finish();
		} catch (Throwable e) {
			showCropFailed();
			finish();
		}
		return bm;
	}

	/** cropImage runs on CropTask's worker thread, so the toast is shown on the UI thread. */
	private void showCropFailed() {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ScanActivity.this, "获取黑白图失败", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Shows a progress dialog, crops sourceBitmap to the given points in doInBackground, then
	 * hides the dialog on the UI thread. A non-null crop is saved and handed to ResultActivity.
	 * sourceBitmap is read when the crop runs, not when the task is created.
	 */
	private class CropTask extends AsyncTask<Void, Void, Bitmap> {
		private Map<Integer, PointF> points;

		public CropTask(Map<Integer, PointF> points) {
			this.points = points;
		}

		protected void onPreExecute() {
			super.onPreExecute();
			showProgress(getString(ResourceIds.StringRes.commiting));
		}

		@Override
		protected Bitmap doInBackground(Void... args) {
			return cropInBackground(args);
		}

		protected Bitmap cropInBackground(Void... args) {
			return cropImage(sourceBitmap, points);
		}

		protected void onPostExecute(Bitmap result) {
			handleResult(result);
		}

		protected void handleResult(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			hideProgress();
			// A failed crop has already been reported and the screen is closing.
			if (bitmap == null) return;
			Intent i = new Intent(ScanActivity.this, ResultActivity.class);
			// saveBitmap returns null when writing fails, in which case the extra carries null.
			i.putExtra("scannedResult", saveBitmap(bitmap));
			// Request code 10000 is matched in onActivityResult.
			startActivityForResult(i, 10000);
		}


	}

	/**
	 * Each valid click starts a new CropTask.
	 */
	private class ConfirmClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			Map<Integer, PointF> points = polygonView.getPoints();
			if (isValidCorners(points)) {
				new CropTask(points).execute();
			} else {
				showCropError();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 10000 is forwarded. Its "cropedImagePath" is copied into
		// this activity's result and the screen closes; any other result leaves the screen open.
		if (resultCode == RESULT_OK && requestCode == 10000) {
			String imagePath = data.getStringExtra("cropedImagePath");
			Intent i = new Intent();
			i.putExtra("cropedImagePath", imagePath);
			setResult(RESULT_OK, i);
			finish();
		}
	}

	protected void showProgress(String message) {
		// The dialog is kept in this field so that hideProgress can dismiss it; hideProgress must
		// therefore follow showProgress.
		progressDialog = new ProgressDialogFragment(message);
		FragmentManager fm = getFragmentManager();
		progressDialog.show(fm, ProgressDialogFragment.class.toString());
	}

	@SuppressLint("NewApi")
	protected void hideProgress() {
		// Dismissing while allowing state loss avoids an exception if the activity's state has
		// already been saved.
		progressDialog.dismissAllowingStateLoss();
	}

	/**
	 * 将截取的图片保存到SD卡并返回路径
	 */
	public String saveBitmap(Bitmap mBitmap) {
		// The folder is created with mkdir if it is missing. The file is named after the current
		// time in milliseconds and written as a JPEG at quality 60. null is returned when opening
		// or writing the file fails.
		File f = new File(imageDir);
		if (!f.exists()){
			f.mkdir();
		}
		File imageFile = new File(f, System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
			fos.flush();
			fos.close();
			return imageFile.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();

		}
		return null;
	}

}

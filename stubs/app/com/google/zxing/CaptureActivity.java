/*
 * Stand-in for the QR scanner screen that was built into the app (com.google.zxing.CaptureActivity).
 * A phone camera can't be had here, so the camera is stood in for by an image file: the path in the
 * String extra "IMAGE_PATH", or, when the extra is missing (the app starts the scanner without
 * extras), the file "camera.png" in the app's files directory. The picture is decoded with zxing
 * core's QRCodeReader. The result is RESULT_OK with the decoded text in the String extra "RESULT",
 * or RESULT_CANCELED when there is no picture or no QR code in it.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {

	public static final String EXTRA_IMAGE_PATH = "IMAGE_PATH";
	public static final String CAMERA_FILE = "camera.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
		if (path == null) {
			path = new File(getFilesDir(), CAMERA_FILE).getPath();
		}
		Bitmap picture = null;
		try {
			FileInputStream in = new FileInputStream(path);
			try {
				picture = BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
		}
		String text = decode(picture);
		if (text != null) {
			Intent data = new Intent();
			data.putExtra("RESULT", text);
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private static String decode(Bitmap picture) {
		if (picture == null) {
			return null;
		}
		int width = picture.getWidth();
		int height = picture.getHeight();
		int[] pixels = new int[width * height];
		picture.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(bitmap, hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}
}

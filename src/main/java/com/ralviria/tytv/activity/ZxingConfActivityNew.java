/*
 * Turns a typed Wi-Fi name and password into a QR code image. The create button runs showQrCode,
 * which checks the name and builds a WIFI: payload with escaped fields. It then encodes the
 * payload with ZXing as a 240 dp square, copies the bit matrix into an ARGB bitmap and shows it in
 * the image view. The back area finishes the screen.
 */
package com.ralviria.tytv.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralviria.tytv.R;
import com.ralviria.tytv.util.AppUtils;
import com.ralviria.tytv.util.DensityUtils;
import com.ralviria.tytv.util.LogUtils;
import com.ralviria.tytv.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加摄像机：输入 Wi-Fi 名称和密码，生成二维码给摄像机扫描
 */
public class ZxingConfActivityNew extends BaseActivity {
	private EditText etWifiName;
	private EditText etWifiPassword;
	private ImageView ivQrCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zxing_conf);
		RelativeLayout rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		etWifiName = (EditText) findViewById(R.id.et_wifi_name);
		etWifiPassword = (EditText) findViewById(R.id.et_wifi_password);
		ivQrCode = (ImageView) findViewById(R.id.iv_qr_code);
		Button btnCreate = (Button) findViewById(R.id.btn_create_qr_code);
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnCreate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQrCode();
			}
		});
	}

	private void showQrCode() {
		String wifiName = etWifiName.getText().toString();
		// The name is trimmed only for this check, so a name made only of spaces is rejected, but
		// the untrimmed text goes into the code.
		if (AppUtils.isEmpty(wifiName.trim())) {
			ToastUtils.showToast(context, R.string.zxing_input_wifi_name_toast);
			return;
		}
		// The password may be empty, and the security type is always written as WPA whatever the
		// network uses.
		String content = "WIFI:S:" + escape(wifiName) + ";T:WPA;P:" + escape(etWifiPassword.getText().toString()) + ";;";
		int size = DensityUtils.dp2px(context, 240);
		Map<EncodeHintType, Object> hints = new HashMap<>();
		// With this hint, names that contain Chinese or other non-Latin characters are encoded as
		// UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
			int[] pixels = new int[size * size];
			for (int y = 0; y < size; y++) {
				for (int x = 0; x < size; x++) {
					// BitMatrix is read as (x, y) but the pixel array is row-major, so pixel (x,
					// y) goes to y * size + x; set modules become black.
					pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			ivQrCode.setImageBitmap(Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888));
			ivQrCode.setVisibility(View.VISIBLE);
		} catch (WriterException e) {
			LogUtils.e(e.toString());
		}
	}

	/**
	 * Wi-Fi 二维码里 \ ; , : " 需转义
	 */
	private static String escape(String text) {
		// Each backslash, semicolon, comma, colon or double quote gets a backslash in front, so
		// a;b becomes a\;b; the replacement puts a literal backslash before group 1.
		return text.replaceAll("([\\\\;,:\"])", "\\\\$1");
	}
}

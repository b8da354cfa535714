/*
 * Runs the app screen. onCreate makes a Panel the content view, creates the UiEngine, reads
 * AppDef.xml from the assets to get the launch page, and then loads that page and hands the engine
 * to the panel. Window focus starts and stops the panel. A QR scan runs in three steps:
 * initiateScan stops the panel and remembers two target elements, the scanner result comes back
 * through onActivityResult, and the parsed text is then written into those elements on the UI
 * thread before the panel restarts. The back key steps back inside the engine while it has a
 * current page.
 */
package com.lanvetor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;

import jim.h.common.android.lib.zxing.config.ZXingLibConfig;
import jim.h.common.android.lib.zxing.integrator.IntentIntegrator;
import jim.h.common.android.lib.zxing.integrator.IntentResult;

/**********************************************
 * メインアクティビティ
 **********************************************/
public class LanveTor extends Activity {
	private static final String TAG = "Main";
	/**
	 * Set in onCreate. Because it is static, one panel reference is shared by all instances of
	 * this activity.
	 */
	public static Panel drawView = null;
	
	/***********************************************
	* QRスキャナ設定
	***********************************************/
	private ZXingLibConfig zxingLibConfig;

	/**********************************************
	 * スキャン結果を書き込むエレメント
	 **********************************************/
	UiElement value1;
	/**
	 * value1 and value2 are set by initiateScan and written when the scan result arrives.
	 */
	UiElement value2;
	
	/**********************************************
	 * UIスレッドへの投稿用
	 **********************************************/
	private Handler handler = new Handler(); 

	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
		super.onWindowFocusChanged(hasFocus);

		// Gaining focus restarts the panel and increments its repaint counter, and losing focus
		// stops it.
		if (drawView != null) {
			if( hasFocus ){
				drawView.start();
				drawView.repaint++;
			}
			else
				drawView.stop();
		}
	}
	
	//アプリケーション 情報
	AppDef appDef = new AppDef();	
	
	UiEngine uiEngine = null;
	
	/**********************************************
	 * アクティビティの作成
	 **********************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		// 画面の向き
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// タイトルウインドウ 禁止
		requestWindowFeature(Window.FEATURE_NO_TITLE); 

		//描画パネルの生成
		drawView = new Panel(this);
		setContentView(drawView);

		uiEngine = new UiEngine(this);
		
		BigInteger g = new BigInteger("184467");
		BigInteger p = new BigInteger("18446744073709551");
		BigInteger A = g.pow(41);
		A.mod(p);
		BigInteger B = g.pow(18467);
		B.mod(p);
		
		//アーカイブディレクトリ
		File archive = new File(getFilesDir(), "archive");
		// The archive directory under the app files directory is created on first run only.
		if (!archive.exists()) {
			archive.mkdir();
		}
		
		// If any step throws, the steps after it are skipped silently, so the panel can be left
		// without an engine and launch can stay null.
		try {
			XMLHandler xmlHandler = new XMLHandler();
			InputStream declStream = getAssets().open("AppDef.xml");
			XMLHandler.Node head = xmlHandler.parse(declStream);
			
			appDef.initProperty(head);
			
			AppDef.uiEngine = uiEngine;
			
			// launch holds whatever initProperty parsed, and it is null when AppDef.xml had no
			// launch option.
			uiEngine.load(appDef.launch);
			drawView.uiEngine = uiEngine;
			
		}catch (Exception e) {
			
		}
		
		// QR
		zxingLibConfig = new ZXingLibConfig();
		zxingLibConfig.useFrontLight = true;
		zxingLibConfig.copyToClipboard = true;

	}	

	// QRスキャンの開始
	public void initiateScan(UiElement elem1,UiElement elem2) {
		
		// The panel is stopped while the scanner activity is in front, and onActivityResult
		// restarts it.
		drawView.stop();
		
		value1 = elem1;
		value2 = elem2;
		
		// The scanner reports back through onActivityResult with IntentIntegrator.REQUEST_CODE.
		IntentIntegrator.initiateScan(this, zxingLibConfig);
	}

	// スキャン結果の受信
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case IntentIntegrator.REQUEST_CODE:
			IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
			// When there is no parsed result, the panel restarts and nothing is written.
			if (scanResult == null) {
				drawView.start();
				return;
			}

			final String result = scanResult.getContents();
			// The writes are posted through handler, which was created with the activity, so they
			// run on its thread after this method returns. value1 and value2 must still point to
			// the elements given to initiateScan.
			if (result != null) {
				// The first 13 characters go to value1, the character at index 13 is skipped, and
				// the rest is parsed as an int for value2. For example "AAAAAAAAAAAAA-0042" gives
				// "AAAAAAAAAAAAA" and "42", because the int round trip drops leading zeros. A
				// shorter or non-numeric result fills neither.
				handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							int chk = Integer.valueOf(result.substring(14));
							value1.text = result.substring(0,13);
							value2.text = String.valueOf(chk);
						} catch (RuntimeException e) {
						}
					}
				});
			}
			// Any other request code skips the scan handling, but the panel is still restarted
			// below.
			break;
		}
		
		drawView.start();
	}
	
	/**********************************************
	 * 戻るキー
	 **********************************************/
	@Override
	public void onBackPressed() {
		// Back navigates within the engine while a page is current, and only with no page does the
		// activity's default back run.
		if(uiEngine.m_CurPage !=null){
			uiEngine.back();
		}
		else
		{
			super.onBackPressed();
		}
	}
	
}

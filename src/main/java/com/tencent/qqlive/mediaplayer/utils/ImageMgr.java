package com.tencent.qqlive.mediaplayer.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.tencent.qqlive.mediaplayer.plugin.LogoMgr;

/**
 * Downloads one logo image in the background: execute(httpUrl, httpsUrl, md5, id). The https
 * address is tried when the http one fails; the image must match the md5 when one is given. On
 * the main thread the bitmap is set into the view, then the callback gets onSucess, or onFailure
 * with ERR_DOWNLOAD, ERR_MD5 or ERR_DECODE.
 */
public class ImageMgr extends AsyncTask<String, Void, Bitmap> {
	private static final String FILE_NAME = "ImageMgr.java";
	private static final String TAG = "MediaPlayerMgr";

	public static final int ERR_DOWNLOAD = 1;
	public static final int ERR_MD5 = 2;
	public static final int ERR_DECODE = 3;

	private LogoMgr.IDownloadImgCallback mCallback;
	private ImageView mImageView;
	private int mErrCode = 0;

	public ImageMgr(Context context, LogoMgr.IDownloadImgCallback callback, ImageView imageView) {
		mCallback = callback;
		mImageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// params must hold four entries: http URL, https URL, expected MD5, logo id. The https URL
		// is tried only when the http one gives no data, and an empty URL counts as no data.
		byte[] data = download(params[0]);
		if (null == data) {
			data = download(params[1]);
		}
		if (null == data) {
			mErrCode = ERR_DOWNLOAD;
			return null;
		}
		String md5 = Utils.getMd5(data);
		// An empty expected MD5 skips the check. The match ignores case, so an upper-case MD5
		// matches the lower-case hex that getMd5 returns.
		if (!TextUtils.isEmpty(params[2]) && !params[2].equalsIgnoreCase(md5)) {
			QLogUtil.printTag(FILE_NAME, 0, 10, TAG, "logo " + params[3] + " md5 mismatch: " + md5);
			mErrCode = ERR_MD5;
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		// A download that is not an image decodes to null and is reported as ERR_DECODE.
		if (null == bitmap) {
			mErrCode = ERR_DECODE;
		}
		return bitmap;
	}

	private byte[] download(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			return HttpUtils.getBytes(url);
		} catch (Exception e) {
			QLogUtil.printTag(FILE_NAME, 0, 20, TAG, "download " + url + " failed: " + e.toString());
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A null bitmap always comes with mErrCode set by doInBackground.
		if (null == bitmap) {
			mCallback.onFailure(mErrCode);
			return;
		}
		mImageView.setImageBitmap(bitmap);
		mCallback.onSucess(bitmap);
	}
}

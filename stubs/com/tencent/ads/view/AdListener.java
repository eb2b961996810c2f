/*
 * Stand-in for the ad service's listener (com.tencent.ads.view.AdListener): the calls an AdView
 * makes back to its host.
 */
package com.tencent.ads.view;

import java.util.List;

import com.tencent.ads.data.AdTickerInfo;
import com.tencent.ads.data.AdVideoItem;

public interface AdListener {
	void onReceiveAd(AdVideoItem[] adItemArray, int from);

	void onReceiveAdSelector(int videoSendAdCode);

	void onLandingViewWillPresent();

	void onLandingViewPresented();

	void onLandingViewClosed();

	void onIvbDestoryed();

	void onWarnerTipClick();

	void onFailed(ErrorCode error);

	void onReturnClicked();

	void onVolumnChange(float volume);

	void onForceSkipAd(boolean isForce);

	void onSkipAdClicked();

	void onFullScreenClicked();

	void onGetTickerInfoList(List<AdTickerInfo> tickerInfoList);

	int reportPlayPosition();

	void onSeekAd(int position);
}

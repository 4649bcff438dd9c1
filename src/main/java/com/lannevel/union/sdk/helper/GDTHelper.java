/*
 * Loads native feed ads and rewarded-video ads through the qq.e ad classes for a UnionAdSlot,
 * wraps them as union ads, and reports their lifecycle to UnionAdTracker. Feed results go to the
 * listener or, when no listener is given, into the caller's cache list. On failure the payload
 * listener receives the "__sdk__tt" marker when one is supplied; otherwise the listener's onError
 * is called. The reward ad, its AdInfo and its show time are static fields shared by every
 * request, so each new fetchRewardAd replaces what the older callbacks read. Clicked app ads are
 * kept by package name until installFinish reports them.
 */
package com.lannevel.union.sdk.helper;

import android.text.TextUtils;
import android.util.Log;

import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionFeedAdImpl;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;
import com.lannevel.union.sdk.tracker.UnionAdTracker;
import com.lannevel.union.sdk.utils.UnionActivityUtils;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class GDTHelper {

	private static final String TAG = "GDTHelper";
	/**
	 * Holds the latest reward ad. onADLoad reads this field rather than a captured local, so it
	 * attaches whichever ad was created last.
	 */
	private static RewardVideoAD rewardVideoAD;
	/**
	 * Set on the first click on an app ad and never reset, so downloadStart and install
	 * registration happen at most once per process, across all reward ads.
	 */
	private static boolean isDownLoaded = false;
	/**
	 * Maps a package name to its AdInfo for app ads awaiting install. It is created on first
	 * registration, and a repeated package name overwrites the earlier entry.
	 */
	private static HashMap<String, AdInfo> installingApps;
	/**
	 * Set in onADShow. onADClose subtracts it to get the exposure duration, e.g. shown at 10000 ms
	 * and closed at 25000 ms gives 15000.
	 */
	private static long exposureTime;
	/**
	 * AdInfo of the most recently loaded reward ad; every reward tracking callback reports against
	 * it.
	 */
	private static AdInfo rewardAdInfo;
	/**
	 * Static, so the last feed loader stays referenced after fetchFeedAd returns.
	 */
	private static NativeUnifiedAD nativeUnifiedAD;

	/**
	 * Requests getAdCount native ads in a single loadData call; onADLoaded then builds one AdInfo
	 * and one UnionFeedAdImpl per returned item.
	 */
	public static void fetchFeedAd(final UnionAdSlot unionAdSlot, final List<UnionFeedAd> cache,
	                               final UnionFeedAd.UnionFeedAdListener listener, final AdManager.PayloadListener payloadListener) {
		if (unionAdSlot == null) {
			if (listener != null) {
				listener.onError(-1, "请求GDT信息流广告 unionAdSlot = null");
			}
			Log.e("UAD_LOG", "请求GDT信息流广告 unionAdSlot = null");
			return;
		}
		Log.d("UAD_LOG", "请求GDT信息流广告 adCount = " + unionAdSlot.getAdCount());
		UnionAdTracker.realSlot(unionAdSlot, "gdt");
		nativeUnifiedAD = new NativeUnifiedAD(UnionActivityUtils.getInstance().getCurrentActivity(), unionAdSlot.getAppId(), unionAdSlot.getUnitId(), new NativeADUnifiedListener() {
			@Override
			public void onADLoaded(List<NativeUnifiedADData> list) {
				if (list != null && list.size() != 0) {
					Log.d(TAG, "list.size()" + list.size());
					List<UnionFeedAd> unionFeedAds = new ArrayList<>();
					for (int i = 0; i < list.size(); i++) {
						String uuid = unionAdSlot.getUuid();
						// A slot without a UUID gives each ad in the batch its own random UUID.
						if (TextUtils.isEmpty(uuid)) {
							uuid = UUID.randomUUID().toString();
						}
						AdInfo info = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), list.get(i));
						info.setUuid(uuid);
						info.setExtraInfo(unionAdSlot.getExtraInfo());
						info.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
						info.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
						UnionFeedAdImpl ad = new UnionFeedAdImpl(list.get(i), info);
						// With a listener, the ads are gathered and delivered in one onLoad.
						// Without one they go to cache, and if cache is also null they are
						// dropped, though still tracked as filled.
						if (listener != null) {
							unionFeedAds.add(ad);
						} else {
							if (cache != null) {
								cache.add(ad);
							}
						}

						UnionAdTracker.fill(info);

						Log.d("UAD_LOG", "请求GDT信息流广告成功 " + ad.toString());
					}
					if (listener != null) {
						listener.onLoad(unionFeedAds);
					}
				} else {
					// A null or empty list reaches only the listener's onError. Unlike onNoAD, it
					// does not go to the payload listener or the tracker.
					if (listener != null) {
						listener.onError(-1, "请求GDT信息流广告无返回数据");
					}
					Log.e("UAD_LOG", "请求GDT信息流广告无返回数据");
				}
			}

			@Override
			public void onNoAD(AdError adError) {
				// Failure is handed off through the payload listener with the "__sdk__tt" marker,
				// which signals a fallback; without one the feed listener gets onError.
				if (payloadListener != null) {
					payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
				} else if (listener != null) {
					listener.onError(adError.getErrorCode(), adError.getErrorMsg());
				}
				UnionAdTracker.error(unionAdSlot.getSlotId(), adError.getErrorCode(), adError.getErrorMsg());
				Log.e("UAD_LOG", "请求GDT信息流广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg());
				Log.d("UAD_LOG", "Liquid信息流广告用头条补余");
			}
		});
		nativeUnifiedAD.setVideoPlayPolicy(1); //本次拉回的视频广告，在用户看来是否为自动播放的或点击播放的
		nativeUnifiedAD.setVideoADContainerRender(1);
		// The activity used is whatever UnionActivityUtils reports as current at request time.
		nativeUnifiedAD.loadData(unionAdSlot.getAdCount());
	}


	/**
	 * Builds the wrapper first, then one RewardVideoAD. On load the wrapper is bound to the ad and
	 * passed to the listener. Later show, expose, reward, click, complete and close events go to
	 * the wrapper's interaction listener, when set, and to UnionAdTracker.
	 */
	public static void fetchRewardAd(final UnionAdSlot unionAdSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener
			, final AdManager.PayloadListener payloadListener) {
		if (unionAdSlot == null) {
			if (listener != null) {
				listener.onError(-1, "unionAdSlot is null ");
			}
			return;
		}

		UnionAdTracker.realSlot(unionAdSlot, "gdt");
		// Starts with no ad. onADLoad attaches rewardVideoAD to it, and the listener receives the
		// wrapper only after that.
		final UnionRewardVideoAd unionRewardAd = new UnionRewardAdImpl(null, "gdt");

		rewardVideoAD = new RewardVideoAD(UnionActivityUtils.getInstance().getCurrentActivity(),
				unionAdSlot.getAppId(), unionAdSlot.getUnitId(), new RewardVideoADListener() {
			@Override
			public void onADLoad() {
				Log.d(TAG, "GDT onADLoad");
				unionRewardAd.setRewardVideoAD(rewardVideoAD);
				String uuid = unionAdSlot.getUuid();
				if (TextUtils.isEmpty(uuid)) {
					uuid = UUID.randomUUID().toString();
				}
				// Replaced on every load, so callbacks from an earlier reward ad track against the
				// newest AdInfo.
				rewardAdInfo = AdInfo.parse(unionAdSlot.getSlotId(), unionAdSlot.getUnitId(), rewardVideoAD);
				rewardAdInfo.setUuid(uuid);
				rewardAdInfo.setExtraInfo(unionAdSlot.getExtraInfo());

				UnionAdTracker.fill(rewardAdInfo);

				if (listener != null) {
					listener.onLoad(unionRewardAd);
				}
			}

			@Override
			public void onVideoCached() {
				Log.d(TAG, "GDT onVideoCached");
			}

			@Override
			public void onADShow() {
				exposureTime = System.currentTimeMillis();
				Log.d(TAG, "GDT onADShow");
				if (unionRewardAd.getAdInteractionListener() != null) {
					unionRewardAd.getAdInteractionListener().onAdShow();
				}
				UnionAdTracker.show(rewardAdInfo);
			}

			@Override
			public void onADExpose() {
				Log.d(TAG, "GDT onADExpose");
				UnionAdTracker.impress(rewardAdInfo);
			}

			@Override
			public void onReward() {
				Log.d(TAG, "GDT onReward");
				if (unionRewardAd.getAdInteractionListener() != null) {
					// The reward is reported as verified, with amount 0 and an empty name.
					unionRewardAd.getAdInteractionListener().onRewardVerify(true, 0, "");
				}
				UnionAdTracker.reward(rewardAdInfo);
			}

			@Override
			public void onADClick() {
				Log.d(TAG, "GDT onADClick");
				if (unionRewardAd.getAdInteractionListener() != null) {
					unionRewardAd.getAdInteractionListener().onAdVideoBarClick();
				}
				UnionAdTracker.click(rewardAdInfo);

				// Only the first click on an app ad in the process starts download tracking and
				// registers its package for install reporting.
				if (rewardAdInfo.isApp() && !isDownLoaded) {
					isDownLoaded = true;
					UnionAdTracker.downloadStart(rewardAdInfo);

					registerInstallingApp(rewardAdInfo.getPackageName(), rewardAdInfo);
				}
			}

			@Override
			public void onVideoComplete() {
				Log.d(TAG, "GDT onVideoComplete");
				if (unionRewardAd.getAdInteractionListener() != null) {
					unionRewardAd.getAdInteractionListener().onVideoComplete();
				}
				UnionAdTracker.complete(rewardAdInfo);
			}


			@Override
			public void onADClose() {
				Log.d(TAG, "GDT onADClose");
				if (unionRewardAd.getAdInteractionListener() != null) {
					unionRewardAd.getAdInteractionListener().onAdClose();
				}
				UnionAdTracker.close(rewardAdInfo);

				// The duration runs from show to close, so it includes any time after the video
				// ended.
				long duration = System.currentTimeMillis() - exposureTime;
				UnionAdTracker.exposure(rewardAdInfo, duration);
			}

			@Override
			public void onError(AdError adError) {
				Log.d(TAG, "GDT onError,code :"
						+ adError.getErrorCode() + "  | message :" + adError.getErrorMsg());
				// This error path reports nothing to UnionAdTracker, unlike the feed onNoAD path.
				if (payloadListener != null) {
					payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
				} else if (listener != null) {
					listener.onError(adError.getErrorCode(), adError.getErrorMsg());
				}
			}
		});
		if (rewardVideoAD != null) {
			rewardVideoAD.loadAD();
		}
	}

	/**
	 * Ignores an empty package name or null info, so only app ads with a package are tracked.
	 */
	public static void registerInstallingApp(String pkgName, AdInfo info) {
		if (TextUtils.isEmpty(pkgName) || info == null) {
			return;
		}
		if (installingApps == null) {
			installingApps = new HashMap<>();
		}
		Log.d("UAD_LOG", "添加进安装监听队列 " + pkgName);
		installingApps.put(pkgName, info);
	}

	/***
	 * 安装完成，一定要调用这个方法，去清除已完成安装的应用，避免占用资源。
	 * @param pkgName
	 */
	public static void installFinish(String pkgName) {
		// The entry is removed when reported, so a second call for the same package, or a call for
		// an unknown package, reports nothing.
		if (installingApps == null || installingApps.size() == 0) {
			return;
		}
		AdInfo info = installingApps.remove(pkgName);
		if (info != null) {
			Log.d("UAD_LOG", "安装广点通广告事件上报 " + pkgName);
			UnionAdTracker.installed(info);
		}
	}

}

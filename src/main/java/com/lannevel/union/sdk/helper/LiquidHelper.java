/*
 * Fetches feed, rewarded-video and draw-video ads from the ADX manager obtained through AdTool,
 * and wraps each result with an AdInfo built from the union slot. An item carrying a non-empty
 * payload is not wrapped; it goes to the payload listener with its uuid and extra info. Load
 * errors and empty results also go to the payload listener, with the "__sdk__tt" marker; only a
 * null slot reaches the listener's onError. Feed and draw requests issue one load per requested
 * ad, and each load has its own callback.
 */
package com.lannevel.union.sdk.helper;

import android.text.TextUtils;
import android.util.Log;

import com.lannevel.adx.sdk.AdTool;
import com.lannevel.adx.sdk.LiquidAdSlot;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.lannevel.adx.sdk.LiquidFeedAd;
import com.lannevel.adx.sdk.LiquidRewardVideoAd;
import com.lannevel.union.sdk.AdManager;
import com.lannevel.union.sdk.UnionAdSlot;
import com.lannevel.union.sdk.UnionDrawVideoAd;
import com.lannevel.union.sdk.UnionFeedAd;
import com.lannevel.union.sdk.UnionRewardVideoAd;
import com.lannevel.union.sdk.model.AdInfo;
import com.lannevel.union.sdk.model.UnionDrawVideoAdImpl;
import com.lannevel.union.sdk.model.UnionFeedAdImpl;
import com.lannevel.union.sdk.model.UnionRewardAdImpl;

import java.util.ArrayList;
import java.util.List;

public class LiquidHelper {

	/**
	 * Issues getAdCount separate loadFeedAd calls on the same slot. With adCount 3, the listener
	 * can get up to three onLoad calls and the payload listener up to three fallback calls.
	 */
	public static void fetchFeedAd(final UnionAdSlot unionAdSlot, final List<UnionFeedAd> cache,
	                               final UnionFeedAd.UnionFeedAdListener listener, final AdManager.PayloadListener payloadListener) {
		if (unionAdSlot == null) {
			if (listener != null) {
				listener.onError(-1, "请求Liquid信息流广告 unionAdSlot = null");
			}
			Log.e("UAD_LOG", "请求Liquid信息流广告 unionAdSlot = null");
			return;
		}
		Log.d("UAD_LOG", "请求Liquid信息流广告 adCount = " + unionAdSlot.getAdCount());

		// Only the slot id is forwarded; template and size are applied afterwards to the AdInfo of
		// each result.
		LiquidAdSlot liquidAdSlot = new LiquidAdSlot.Builder()
				.setSlotId(unionAdSlot.getSlotId())
				.build();

		for (int i = 0; i < unionAdSlot.getAdCount(); i++) {
			AdTool.getAdTool().getAdxManager().loadFeedAd(liquidAdSlot, new LiquidFeedAd.FeedAdListener() {
				@Override
				public void onError(int code, String msg) {
					if (payloadListener != null) {
						payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
					}
					Log.e("UAD_LOG", "请求Liquid广告失败 " + code + " : " + msg);

				}

				@Override
				public void onLoad(List<LiquidFeedAd> list) {
					if (list != null && list.size() != 0) {
						List<UnionFeedAd> unionFeedAds = new ArrayList<>();
						for (int i = 0; i < list.size(); i++) {
							LiquidFeedAd liquidAd = list.get(i);
							if (liquidAd != null) {
								String payload = liquidAd.getPayload();
								String uuid = liquidAd.getUuid();
								// A payload item returns from the whole callback. Ads before it
								// have already gone into the local list or cache, but
								// listener.onLoad is never called for them, and later items are
								// skipped.
								if (!TextUtils.isEmpty(payload)) {
									if (payloadListener != null) {
										payloadListener.onPayload(payload, uuid, liquidAd.getExtraInfo());
									}
									Log.d("UAD_LOG", "请求Liquid信息流广告返回占位符");
									return;
								}
								// The AdInfo is built from the slot, not parsed from the ad, with
								// an empty second argument. No uuid is set on it and no fill is
								// tracked.
								AdInfo info = new AdInfo(unionAdSlot.getSlotId(), "");
								info.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
								info.setExpressViewHeight(unionAdSlot.getExpressViewHeight());
								info.setTemplate(unionAdSlot.getTemplate());

								UnionFeedAdImpl ad = new UnionFeedAdImpl(list.get(i), info);
								// The delivery rule: with a listener, ads are batched into one
								// onLoad per callback; otherwise they go to cache, and they are
								// dropped if cache is null.
								if (listener != null) {
									unionFeedAds.add(ad);
								} else {
									if (cache != null) {
										cache.add(ad);
									}
								}
								Log.d("UAD_LOG", "请求Liquid信息流广告成功 " + ad.toString());
							}
						}
						if (listener != null) {
							listener.onLoad(unionFeedAds);
						}
					} else {
						// An empty list is handled like an error: the fallback marker goes to the
						// payload listener, and nothing goes to the listener.
						if (payloadListener != null) {
							payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
						}
						Log.e("UAD_LOG", "请求Liquid信息流广告无返回数据");
					}
				}
			});
		}


	}

	/**
	 * Makes a single request and forwards the slot's orientation along with its id.
	 */
	public static void fetchRewardAd(final UnionAdSlot unionAdSlot, final UnionRewardVideoAd.UnionRewardVideoAdListener listener,
	                                 final AdManager.PayloadListener payloadListener) {
		if (unionAdSlot == null) {
			if (listener != null) {
				listener.onError(-1, "请求Liquid激励视频广告 unionAdSlot = null");
			}
			Log.e("UAD_LOG", "请求Liquid激励视频广告 unionAdSlot = null");
			return;
		}
		Log.d("UAD_LOG", "请求Liquid激励视频广告 adCount = " + unionAdSlot.getAdCount());

		LiquidAdSlot liquidAdSlot = new LiquidAdSlot.Builder()
				.setSlotId(unionAdSlot.getSlotId())
				.setOrientation(unionAdSlot.getOrientation())
				.build();
		AdTool.getAdTool().getAdxManager().loadRewardVideoAd(liquidAdSlot, new LiquidRewardVideoAd.RewardVideoAdListener() {

			@Override
			public void onError(int code, String msg) {
				if (payloadListener != null) {
					payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
				}
				Log.e("UAD_LOG", "请求Liquid激励视频广告失败 " + code + " : " + msg);

			}

			@Override
			public void onLoad(LiquidRewardVideoAd liquidRewardVideoAd) {
				if (liquidRewardVideoAd != null) {
					String payload = liquidRewardVideoAd.getPayload();
					String uuid = liquidRewardVideoAd.getUuid();
					// A payload means no ad is shown. The caller gets the payload through the
					// payload listener, and listener.onLoad is not called.
					if (!TextUtils.isEmpty(payload)) {
						if (payloadListener != null) {
							payloadListener.onPayload(payload, uuid, liquidRewardVideoAd.getExtraInfo());
						}
						Log.d("UAD_LOG", "请求Liquid激励视频广告返回占位符");
						return;
					}
					AdInfo info = new AdInfo(unionAdSlot.getSlotId(), "");
					info.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
					info.setExpressViewHeight(unionAdSlot.getExpressViewHeight());

					// The listener receives the wrapper directly; a reward ad has no cache, so
					// without a listener the ad is dropped.
					UnionRewardAdImpl unionRewardAd = new UnionRewardAdImpl(liquidRewardVideoAd, info);
					if (listener != null) {
						listener.onLoad(unionRewardAd);
					}
					Log.d("UAD_LOG", "请求Liquid激励视频广告成功 " + unionRewardAd.toString());
				} else {
					// A null ad falls back through the payload listener in the same way as
					// onError.
					if (payloadListener != null) {
						payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
					}
					Log.e("UAD_LOG", "请求Liquid激励视频广告无返回数据");
				}
			}

		});
	}

	/**
	 * Mirrors the Liquid fetchFeedAd for draw video: one loadDrawVideoAd per requested ad, with
	 * the same payload, cache and fallback rules, but no template on the AdInfo.
	 */
	public static void fetchDrawVideoAd(final UnionAdSlot unionAdSlot, final List<UnionDrawVideoAd> cache,
	                                    final UnionDrawVideoAd.UnionDrawVideoAdListener listener, final AdManager.PayloadListener payloadListener) {
		if (unionAdSlot == null) {
			if (listener != null) {
				listener.onError(-1, "请求Liquid视频流广告 unionAdSlot = null");
			}
			Log.e("UAD_LOG", "请求Liquid视频流广告 unionAdSlot = null");
			return;
		}
		Log.d("UAD_LOG", "请求Liquid视频流广告 adCount = " + unionAdSlot.getAdCount());

		LiquidAdSlot liquidAdSlot = new LiquidAdSlot.Builder()
				.setSlotId(unionAdSlot.getSlotId())
				.build();

		for (int i = 0; i < unionAdSlot.getAdCount(); i++) {
			AdTool.getAdTool().getAdxManager().loadDrawVideoAd(liquidAdSlot, new LiquidDrawVideoAd.DrawVideoAdListener() {
				@Override
				public void onError(int code, String msg) {
					if (payloadListener != null) {
						payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
					}
					Log.e("UAD_LOG", "请求Liquid视频流广告失败 " + code + " : " + msg);
				}

				@Override
				public void onLoad(List<LiquidDrawVideoAd> list) {
					if (list != null && list.size() != 0) {
						List<UnionDrawVideoAd> unionDrawVideoAds = new ArrayList<>();
						for (int i = 0; i < list.size(); i++) {
							LiquidDrawVideoAd liquidAd = list.get(i);
							if (liquidAd != null) {
								String payload = liquidAd.getPayload();
								String uuid = liquidAd.getUuid();
								// As on the feed path, a payload item returns early, so draw ads
								// collected before it never reach listener.onLoad.
								if (!TextUtils.isEmpty(payload)) {
									if (payloadListener != null) {
										payloadListener.onPayload(payload, uuid, liquidAd.getExtraInfo());
									}
									Log.d("UAD_LOG", "请求Liquid视频流广告返回占位符");
									return;
								}

								AdInfo info = new AdInfo(unionAdSlot.getSlotId(), "");
								info.setExpressViewWidth(unionAdSlot.getExpressViewWidth());
								info.setExpressViewHeight(unionAdSlot.getExpressViewHeight());

								UnionDrawVideoAdImpl drawVideoAd = new UnionDrawVideoAdImpl(list.get(i), info);
								if (listener != null) {
									unionDrawVideoAds.add(drawVideoAd);
								} else {
									if (cache != null) {
										cache.add(drawVideoAd);
									}
								}
								Log.d("UAD_LOG", "请求Liquid视频流流广告成功 " + drawVideoAd.toString());
							}
						}
						if (listener != null) {
							listener.onLoad(unionDrawVideoAds);
						}
					} else {
						if (payloadListener != null) {
							// An empty list triggers the fallback marker, with nothing sent to the
							// listener.
							payloadListener.onPayload("__sdk__tt", null, unionAdSlot.getExtraInfo());
						}
						Log.e("UAD_LOG", "请求Liquid视频流广告无返回数据");
					}
				}
			});
		}

	}

}

/*
 * Keeps a process-wide list of timed red packs, shows it in a five-column grid inside a
 * PopupWindow placed under an anchor view, and counts every pack down once a second with one
 * shared CountDownTimer. requestRedPackList fetches and parses the list, replaces redPackList,
 * broadcasts the shortest remaining time, shows the popup and starts the timer. Each tick then
 * refreshes the grid through the listener installed by showPopup, and each finish restarts the
 * timer for the next pack. Tapping the cell at position 9 opens a share page or RedRainActivity,
 * while other cells dismiss the popup and request a reward shown in AdDialogActivity.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import c.l.e.AdDialogActivity;
import c.l.e.GameApplication;
import c.l.e.RedRainActivity;
import c.l.e.entry.RedData;
import c.l.e.entry.TinyRedPack;
import c.l.e.views.TinyRedPackItemView;
import c.l.e.x5Webview.X5WebViewActivity;

import com.melneza.retrofithttp.RetrofitHttpManager;
import com.melneza.retrofithttp.callback.SimpleCallBack;
import com.melneza.retrofithttp.exception.ApiException;
import com.game.trmoney.R;

import java.util.LinkedList;

/**
 * 红包管理类
 */
public class TinyRedPackManager {
    private static TinyRedPackManager instance;
    /**
     * Milliseconds left on the running timer, copied from millisUntilFinished on each tick.
     */
    public static long lastTickTime;//倒计时剩余时间
    /**
     * Set by startCountTimer to the total_time of the pack with the smallest positive need_time;
     * keeps its old value when no pack qualifies.
     */
    public static long nearestTotalTime = Long.MAX_VALUE;//离当前时间最近的一个红包的总时间，注意是"总时间"
    /**
     * Static and cancelled before each restart, so at most one timer from this class ticks at a
     * time.
     */
    private static CountDownTimer countDownTimer;
    /**
     * Replaced as a whole by a successful fetch rather than edited in place; the adapter and timer
     * read it by index.
     */
    private static LinkedList<TinyRedPack> redPackList = new LinkedList<TinyRedPack>();
    /**
     * Installed by showPopup to refresh the grid and cleared when the popup is dismissed.
     */
    private CountDownListener listener;
    /**
     * Notified after listener on every tick and finish.
     */
    private CountDownListener secondListener;
    /**
     * Set to true once a reward request returns a result.
     */
    public boolean redPackOpened = false;//点击了红包
    /**
     * Latest parsed response; besides the list it supplies the share icon and share URL used for
     * position 9.
     */
    private RedData redData;

    class RedPackAdapter extends RecyclerView.Adapter {
        private Context context;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            bindItem((RedPackViewHolder) holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup viewGroup, int i) {
            return inflateItem(viewGroup, i);
        }

        public RedPackAdapter(Context context) {
            this.context = context;
        }

        public RedPackViewHolder inflateItem(ViewGroup parent, int viewType) {
            View child = LayoutInflater.from(context).inflate(R.layout.tiny_red_pack_item_content, parent, false);
            RedPackViewHolder holder = new RedPackViewHolder(child);
            return holder;
        }

        public void bindItem(final RedPackViewHolder redPackViewHolder, int position) {
            // Keeps this holder out of the recycled pool, so it is not handed to another position.
            redPackViewHolder.setIsRecyclable(false);
            final TinyRedPack redPack = redPackList.get(position);
            redPackViewHolder.redPackItemView.setTime(redPackList.get(position).getNeed_time(), redPackList.get(position).getTotal_time());
            // Position 9, the last cell of the second five-column row, is the share pack and loads
            // the icon from redData with red_share passed as the default image; every other cell
            // shows unopen while need_time is above 0 and red_open otherwise.
            if (position == 9) {
                if (redPackViewHolder.redPackItemView.getRedPackImageView() != null && redData != null && redData.getData() != null && redData.getData().getRed_icon() != null) {
                    try {
                        ImageLoader.load(redPackViewHolder.redPackItemView.getRedPackImageView(), redData.getData().getRed_icon(), R.drawable.red_share);
                    } catch (Exception e) {
                        Logger.log("Exception e" + e);
                    }
                }
            } else {
                redPackViewHolder.redPackItemView.setRedPackImg(redPack.getNeed_time() > 0 ? R.drawable.unopen : R.drawable.red_open);
            }
            redPackViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Drops taps that isFastClick reports as too close together.
                    if (ClickUtils.isFastClick()) {
                        return;
                    }
                    // Any exception from opening the pack is caught and dropped.
                    try {
                        openRedPack(position, context);
                    } catch (Exception e) {

                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return redPackList.size();
        }
    }

    class RedPackViewHolder extends RecyclerView.ViewHolder {
        TinyRedPackItemView redPackItemView;

        public RedPackViewHolder(View itemView) {
            super(itemView);
            redPackItemView = (TinyRedPackItemView) itemView.findViewById(R.id.tiny_red_pack_item);
        }
    }

    /**
     * Non-null while a popup exists; the dismiss listener resets it to null so the next showPopup
     * builds a new window.
     */
    private PopupWindow popupWindow = null;
    private boolean shown = false;
    private View popupContentView = null;
    private Toast toast = null;
    private String pendingText = "";
    /**
     * Anchor screen position and height, captured only when a new window is built.
     */
    private int anchorX;
    private int anchorY;
    private int anchorHeight;
    private RedPackAdapter adapter;
    private View anchorView;

    public int getRedPackCount() {
        return redPackList.size();
    }

    public LinkedList<TinyRedPack> getRedPackList() {
        return redPackList;
    }


    public interface CountDownListener {
        void onTick(long lastTickTime);

        void onFinish();
    }

    private TinyRedPackManager() {

    }

    /**
     * Lazily creates the single shared instance on first use.
     */
    public static TinyRedPackManager getInstance() {
        if (instance == null) {
            instance = new TinyRedPackManager();
        }
        return instance;
    }

    /**
     * 展示popup
     */
    public void showPopup(final Context context, View anchor) {
        //如果窗口正在显示，则关闭并置为空
        if (popupWindow != null && popupWindow.isShowing()) {
            // Dismissing runs the dismiss listener set below, which nulls popupWindow, so the next
            // block builds a fresh window against the new anchor.
            popupWindow.dismiss();
        }
        if (popupWindow == null) {//如果为空重新创建
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            popupContentView = layoutInflater.inflate(R.layout.view_tiny_red_pack_content, null);
            popupContentView.findViewById(R.id.other_red_pack).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissPopup();
                }
            });
            RecyclerView recyclerView = (RecyclerView) popupContentView.findViewById(R.id.tiny_pack_grid);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 5);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter = new RedPackAdapter(context);
            recyclerView.setAdapter(adapter);
            //获取锚点上的座标
            final int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            anchorX = location[0];
            anchorY = location[1];
            anchorHeight = anchor.getHeight();

            //创建一个PopupWindow 宽为match_parent 高为wrap_content 可获得焦点
            popupWindow = new PopupWindow(popupContentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setOutsideTouchable(true);
            // Clearing the window, listener and adapter makes the next showPopup rebuild
            // everything and stops timer ticks from refreshing a grid that is gone.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow = null;
                    TinyRedPackManager.this.clearListener();
                    adapter = null;
                }
            });
            //添加空白背景
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        //设置 popupwindow 隐藏 显示 动画效果
        popupWindow.setAnimationStyle(R.style.pop_animation);
        //这里设置显示PopuWindow之后在界面的位置
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, anchorX, anchorHeight + anchorY - context.getResources().getDimensionPixelSize(R.dimen.feed_item_line_height));
        // The showAtLocation call above puts the popup at the anchor's left edge, its top at the
        // anchor's bottom raised by feed_item_line_height; for anchorY 200, height 120 and a line
        // height of 2 pixels, y is 200 + 120 - 2 = 318.
        popupWindow.update();
        // Replaces any earlier listener: ticks redraw the grid, and finish redraws and restarts
        // the timer so counting moves on to the next pack with time left.
        TinyRedPackManager.this.setListener(new CountDownListener() {
            @Override
            public void onTick(long leftTime) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                startCountTimer();
            }
        });
        // Restarts counting from the current list; startCountTimer cancels any running timer
        // first.
        startCountTimer();
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch coordinates are relative to the popup content, so a press outside
                // 0..width-1 or 0..height-1, or an ACTION_OUTSIDE event, dismisses and consumes
                // it; other events return false and reach the content normally.
                int x = (int) event.getX();
                int y = (int) event.getY();
                int width = popupContentView == null ? 0 : popupContentView.getWidth();
                int height = popupContentView == null ? 0 : popupContentView.getHeight();
                // Check if this was the outside window
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        && (x < 0 || x >= width || y < 0 || y >= height)) {
                    dismissPopup();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    dismissPopup();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    //销毁PopupWindow
    public void dismissPopup() {
        // Does nothing when no popup is showing; exceptions from dismiss are caught and dropped.
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 发送倒计时对应的广播
     */
    private void sendCountRefreshBroadcast() {
        // Finds the minimum need_time over every pack except the last one: for need times 30, 10,
        // 50 and 0 the loop compares indexes 1 and 2, skips index 3 and yields 10. A single-pack
        // list yields that pack's time and an empty list yields 0; unlike startCountTimer, zeros
        // among the others are kept.
        int leftTime = redPackList.size() > 0 ? redPackList.get(0).getNeed_time() : 0;
        for (int i = 0; i < redPackList.size() - 1; i++) {
            if (i != redPackList.size() - 2) {//最后一个是分享红包，不参与计算
                int temp = redPackList.get(i + 1).getNeed_time();
                leftTime = leftTime > temp ? temp : leftTime;
            }
        }
        Intent intent = new Intent();
        intent.setAction("action_refresh_red_count_state");
        intent.putExtra("count_time", leftTime);
        // Sent through LocalBroadcastManager, so only receivers registered in this app process see
        // it; count_time carries the minimum as an int.
        LocalBroadcastManager.getInstance(GameApplication.getHostContext()).sendBroadcast(intent);
    }

    private void openRedPack(final int position, final Context mContext) {
        Logger.debug("TinyRedPackManager", "position>>" + position + "mContext " + mContext);
        // Position 9 opens the share URL in a web activity with delayTime 0 and from set to js, or
        // RedRainActivity when the URL is empty.
        if (position == 9) {//打开的是分享红包
            if (!TextUtils.isEmpty(redData.getData().getRed_share_url())) {
                X5WebViewActivity.startWebViewActivity(mContext, redData.getData().getRed_share_url(), new X5WebViewActivity.IntentCallback() {
                    @Override
                    public void callIntent(Intent intent) {
                        if (intent != null) {
                            intent.putExtra("delayTime", 0);
                            intent.putExtra("from", "js");
                        }
                    }
                }, "webactivity");
            } else {
                mContext.startActivity(new Intent(mContext, RedRainActivity.class));
            }
        } else {
            // Other positions close the popup before asking for the reward; the result string is
            // handed to AdDialogActivity and marks redPackOpened.
            dismissPopup();
            RedPacketRequests.requestRedPacketReward(position, new RedPacketRequests.RewardCallback() {
                @Override
                public void onResult(String result) {
                    Logger.debug("TinyRedPackManager", "result>>" + result);
                    redPackOpened = true;
                    AdDialogActivity.startAdDialogActivity(mContext, null, result, null, false, "TinyRedPack");
                }
            });
        }
    }

    public void requestRedPackList(final Context context, View anchorView) {
        // A null anchor keeps the one stored by an earlier call, which the popup is later shown
        // against.
        if (anchorView != null) {
            this.anchorView = anchorView;
        }
        RetrofitHttpManager.get(" http://api.example/top_navigation/get_red_packet_list")
                .execute(new SimpleCallBack<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        parseRedPackList((String) o);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Log.d("TinyRedPackManager", "requestData onError ");
                        // On failure only a toast appears; list, popup and timer stay as they
                        // were.
                        ToastUtils.makeText(context, "数据加载失败，请重试！", Toast.LENGTH_LONG).show();
                    }

                    public void parseRedPackList(String result) {
                        Log.d("TinyRedPackManager", "requestData OnSucceed " + result);
                        redData = new JsonParser().fromJson(result, RedData.class);
                        // Only a response with data and code 1 replaces the list; null entries are
                        // skipped while copying.
                        if (redData != null && redData.getData() != null) {
                            if (redData.getCode() == 1) {
                                LinkedList<TinyRedPack> tempList = new LinkedList<TinyRedPack>();
                                for (int i = 0; i < redData.getData().getRed_envelope_list().size(); i++) {
                                    TinyRedPack tinyRedPack = redData.getData().getRed_envelope_list().get(i);
                                    if (tinyRedPack != null) {
                                        tempList.add(tinyRedPack);
                                    }
                                }
                                // Swapping in the new list means the adapter and timer read it
                                // from their next bind or tick.
                                redPackList = tempList;
                                sendCountRefreshBroadcast();
                                // showPopup already starts the timer, so the call after it cancels
                                // that timer and starts one for the same list.
                                TinyRedPackManager.getInstance().showPopup(context, TinyRedPackManager.this.anchorView);
                                startCountTimer();
                            }
                        }
                    }
                });
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void startCountTimer() {
        // Picks the smallest need_time above 0: for need times 0, 45 and 12 the timer runs 12
        // seconds and nearestTotalTime takes the third pack's total_time. Packs at 0 or below are
        // skipped, and if none remain leftTime stays at Long.MAX_VALUE.
        long leftTime = Long.MAX_VALUE;
        for (int i = 0; i < redPackList.size(); i++) {
            long temp = redPackList.get(i).getNeed_time();
            if (temp < leftTime && temp > 0) {
                leftTime = redPackList.get(i).getNeed_time();
                nearestTotalTime = redPackList.get(i).getTotal_time();
            }
        }
        // The old timer is cancelled even when no new one is started, so a list with nothing left
        // to count stops the countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (leftTime > 0 && leftTime != Long.MAX_VALUE) {
            Logger.debug("TinyRedPackManager", "startCountTimer leftTime " + leftTime);
            // The timer runs leftTime seconds as leftTime * 1000 ms, ticking every 1000 ms; each
            // tick calls countDownTime on every pack.
            countDownTimer = new CountDownTimer(leftTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    for (int i = 0; i < redPackList.size(); i++) {
                        // The lock is taken per element around countDownTime only, not around the
                        // whole loop.
                        synchronized (redPackList) {
                            redPackList.get(i).countDownTime();
                        }
                    }
                    lastTickTime = millisUntilFinished;
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                    if (secondListener != null) {
                        secondListener.onTick(millisUntilFinished);
                    }
                    Logger.debug("TinyRedPackManager", "CountDownTimer countdown");
                }

                @Override
                public void onFinish() {
                    // Finish steps every pack once more, then listener.onFinish, set in showPopup,
                    // refreshes the grid and restarts the timer for the next pack.
                    for (int i = 0; i < redPackList.size(); i++) {
                        synchronized (redPackList) {
                            redPackList.get(i).countDownTime();
                        }
                    }
                    if (listener != null) {
                        listener.onFinish();
                    }
                    if (secondListener != null) {
                        secondListener.onFinish();
                    }
                }
            }.start();
        }
    }


}

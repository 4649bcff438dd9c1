/*
 * Plays a red-packet rain. onCreate reads the screen size and builds three fall interpolators,
 * then scheduleDrops posts a repeating task on the screen's handler. Each run adds a RedPacketView
 * with a random amount at a random x and animates it from just above the top to below the bottom.
 * When the animation ends, the view is removed and its amount is added to a running total if it
 * was collected. After the drop limit, the task stops reposting, calls requestRedPacketReward with
 * 9, and opens AdDialogActivity with the returned json.
 */
package c.l.e;

import app.core.DisplayUtils;
import app.core.RedPacketRequests;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import c.l.e.views.RedPacketView;

import com.game.trmoney.R;

import java.util.Random;

public class RedRainActivity extends AppCompatActivity {

    /**
     * The runnable reposts itself, so the rain keeps going until the drop limit stops it or the
     * screen is destroyed, which clears this screen's handler.
     */
    private Handler handler = new Handler();
    private int[] screenSize;
    private TimeInterpolator[] interpolators;
    private FrameLayout container;
    /**
     * Packets dropped so far, compared against maxDrops before each new drop.
     */
    private int dropCount;
    /**
     * Sum of the amounts of packets marked collected when their fall ended.
     */
    private int totalAmount;
    private int maxDrops = 100;     //随机生成的红包数量
    private int fallDuration = 3000;    //红包降落时间
    private int dropInterval = 300;     //红包降落间隔

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.red_rain_activity);
        //获取屏幕分辨率
        screenSize = DisplayUtils.getScreenSize(this);
        initInterpolators();
        container = (FrameLayout) findViewById(R.id.rl_container);
        scheduleDrops();//开始执行红包降落
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 随机生成红包，并执行降落动画，降落到底后删除视图
     */
    private void scheduleDrops() {

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The check runs before the increment, so with maxDrops 100 a packet still drops
                // when the count is 100, for 101 packets in all. The 102nd run requests the reward
                // instead, about 30.6 s in at 300 ms per run, while packets from the last 3000 ms
                // may still be falling.
                if (dropCount > maxDrops) {//如果生成红包的数量超过最大限制就停止生成
                    RedPacketRequests.requestRedPacketReward(9,new RedPacketRequests.RewardCallback(){
                        @Override
                        public void onResult(String json) {
                            // The reward json is passed as strMessageInfo with a null json
                            // argument, so the dialog takes its reward-button path. The null
                            // callback also overwrites AdDialogActivity's static callback.
                            AdDialogActivity.startAdDialogActivity(RedRainActivity.this, null, json, null, false, "RedRainActivity");

                        }
                    });

                    return;
                }
                dropCount++;
                final RedPacketView packet = new RedPacketView(RedRainActivity.this);
                packet.setAmount(DisplayUtils.randomInt(50));
                container.addView(packet);
                //随机在横坐标抛出
                packet.setX(randomX());
                //启动动画，让红包移动到屏幕外
                ObjectAnimator animator = ObjectAnimator.ofFloat(packet, "translationY", -DisplayUtils.randomFloat(60.0F),
                        screenSize[1] + DisplayUtils.randomFloat(60.0F));
                //下落方式也随机，给动画设置属性IInterpolator接口就可以，系统已经存在很多该接口的实现类了
                animator.setInterpolator(interpolators[DisplayUtils.randomIndex(3)]);
                // Every packet falls for the same 3000 ms. Its random start and end offsets from
                // DisplayUtils.randomFloat(60.0F) and its chosen interpolator are what vary its
                // path speed.
                animator.setDuration(fallDuration);
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // The amount counts only for packets marked collected, but every finished
                        // packet is removed so views don't pile up in the container.
                        if (packet.isCollected()) {
                            totalAmount += packet.getAmount();
                        }
                        container.removeView(packet);

                    }
                });
                animator.start();
                // Reposting this same Runnable keeps a single chain of drops running 300 ms apart.
                handler.postDelayed(this, dropInterval);
            }
        }, dropInterval);

    }

    //在屏幕内随机得到一个X坐标，这里需要注意的是ImageView在绘制的时候X和Y坐标是以左上角为圆点的
    //如果简单的以屏幕宽度为随机范围的话，ImageView很可能一半在屏幕内，一半在屏幕外
    //让ImageView只能在屏幕内随机就需要让随机范围为屏幕宽度-ImageView的宽度就是了
    private float randomX() {
        // The range is the screen width less a value from DisplayUtils.randomFloat(50.0F), and
        // nextInt returns 0 up to but not including that width cast to int. For example, 1080 less
        // 20.5 gives nextInt(1059).
        float width = screenSize[0] - DisplayUtils.randomFloat(50.0F);
        return new Random().nextInt((int) width);
    }


    private void initInterpolators() {
        // Holds linear, accelerating and accelerate-then-decelerate curves, indexed in the drop
        // code with DisplayUtils.randomIndex(3).
        interpolators = new BaseInterpolator[]{
                new LinearInterpolator(),
                new AccelerateInterpolator(),
                new AccelerateDecelerateInterpolator()
        };
    }

}

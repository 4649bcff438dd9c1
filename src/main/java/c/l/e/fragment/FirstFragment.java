/*
 * Shows a dashboard grid of eight tool entries, a card that animates in, and a line of text with
 * two tappable policy links. onCreateView inflates the layout, binds the views, builds the grid
 * from the parallel iconRes and itemTitles arrays, and wires clicks so that each grid position
 * opens a matching activity. When the fragment becomes visible, it asks AccountInfoUtil for
 * account info and refreshes the title bar if the view already exists.
 */
package c.l.e.fragment;

import app.core.PolicyLauncher;
import app.core.Logger;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import c.l.e.home.HomeActivity;
import c.l.e.home.activity.chooseproblem.ChooseProblemMainActivity;
import c.l.e.home.activity.htmlget.HtmlGetMainActivity;
import c.l.e.home.activity.qrcodevisitacard.QRCodeVisitingCardMainActivity;
import c.l.e.home.activity.radix.RadixMainActivity;
import c.l.e.home.activity.randomnumber.RandomNumberMainActivity;
import c.l.e.home.activity.ruler.RulerMainActivity;
import c.l.e.home.activity.weather.MainActivity;
import c.l.e.home.util.AccountInfoUtil;
import c.l.e.views.TitleView;

import com.game.trmoney.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirstFragment extends BaseFragment {
    private GridView gridView;
    private CardView cardView;
    /**
     * Set in onCreateView before initView, which needs it to load the card animation.
     */
    private Context context;
    private TitleView titleBar;
    /**
     * Parallel to itemTitles: the icon and the title at index i form grid cell i, and that index
     * is the position the click switch maps to an activity. The two arrays must stay the same
     * length, since setupGrid loops over iconRes.length and would throw
     * ArrayIndexOutOfBoundsException if itemTitles were shorter.
     */
    private int[] iconRes = {
            R.drawable.dashboard_weather,
            R.drawable.dashboard_torch,
            R.drawable.dashboard_ruler,
            R.drawable.dashboard_html,
            R.drawable.dashboard_random,
            R.drawable.dashboard_binary,
            R.drawable.dashboard_visit_card,
            R.drawable.dashboard_choose,

    };
    private String[] itemTitles = {
            "天气",
            "手电筒",
            "直尺",
            "网页源码获取",
            "随机数生成",
            "进制转换",
            "名片/二维码",
            "选择困难症"
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        View rootView = inflater.inflate(R.layout.fragment_first, container, false);

        titleBar = (TitleView) rootView.findViewById(R.id.title_bar);
        gridView = (GridView) rootView.findViewById(R.id.dashboard_gv);
        cardView = (CardView) rootView.findViewById(R.id.dashboard_card_view);
        // Runs after all three findViewById calls, because setupGrid uses gridView and
        // startCardAnimation uses cardView and context.
        initView();

        TextView uPrivacy = rootView.findViewById(R.id.user_privacy);
        SpannableString agreeText = new SpannableString("授权使用即代表同意");
        SpannableString privacyText = new SpannableString("《隐私协议》");
        // The span covers the whole string from 0 to its length, so tapping any character opens
        // the privacy policy. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge outside
        // the link.
        privacyText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.debug("tomk", "close openPop");
                PolicyLauncher.openPrivacyPolicy(getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the default link look with a fixed colour and no underline; the second
                // span below repeats the same styling.
                ds.setColor(Color.parseColor("#EF7C76"));
                ds.setUnderlineText(false);
            }
        }, 0, privacyText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableString protectProtocolText = new SpannableString("《用户协议》");
        protectProtocolText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Logger.debug("tomk", "close openPop");
                PolicyLauncher.openUserAgreement(getActivity());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#EF7C76"));
                ds.setUnderlineText(false);
            }
        }, 0, protectProtocolText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The line is built from four parts appended in order: the plain prefix, the privacy link,
        // the joining character and the user agreement link.
        uPrivacy.append(agreeText);
        uPrivacy.append(privacyText);
        uPrivacy.append("和");
        uPrivacy.append(protectProtocolText);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // the links would render but not respond.
        uPrivacy.setMovementMethod(LinkMovementMethod.getInstance());

        return rootView;
    }

    private void initView() {
        setupGrid();
        startCardAnimation();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void startCardAnimation(){
        // setAnimation attaches rather than starts; the loaded animation begins on the first frame
        // in which the card is drawn.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_down_up_show);
        cardView.setAnimation(animation);
    }

    /**
     * 设置宫格
     */
    private void setupGrid() {
        int size = iconRes.length;
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < size; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("ItemImage", iconRes[i]);  //添加图像资源的ID
            listItem.put("ItemTitle", itemTitles[i]);
            listItems.add(listItem);
        }
        //生成适配器的ImageItem <====> 动态数组的元素，两者一一对应
        SimpleAdapter adapter = new SimpleAdapter(getActivity(),
                listItems,      //数据源
                R.layout.dashboard_grid_view_item,
                new String[]{"ItemImage", "ItemTitle"},  //动态数组与ImageItem对应的子项
                new int[]{R.id.dashboard_item_image, R.id.dashboard_item_title});
        // The adapter's from-keys ItemImage and ItemTitle must match the keys used when filling
        // each map, and the int drawable id in ItemImage is bound to the image view.
        gridView.setAdapter(adapter);
        //添加点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Posted to a new Handler with zero delay, so the activity starts on a later pass
                // of the main looper rather than inside the click callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each case index equals the cell index from iconRes and itemTitles; e.g.
                        // position 5 is the sixth cell and opens RadixMainActivity. A position
                        // with no case falls to default and opens nothing.
                        switch (position) {
                            case 0:
                                openActivity(MainActivity.class);
                                break;
                            case 1:
                                // Written fully qualified because the imported MainActivity used
                                // in case 0 is a different class with the same simple name.
                                openActivity(c.l.e.home.activity.torch.MainActivity.class);
                                break;
                            case 2:
                                openActivity(RulerMainActivity.class);
                                break;
                            case 3:
                                openActivity(HtmlGetMainActivity.class);
                                break;
                            case 4:
                                openActivity(RandomNumberMainActivity.class);
                                break;
                            case 5:
                                openActivity(RadixMainActivity.class);
                                break;
                            case 6:
                                openActivity(QRCodeVisitingCardMainActivity.class);
                                break;
                            case 7:
                                openActivity(ChooseProblemMainActivity.class);
                                break;
                            case 8:
                                openActivity(HomeActivity.class);
                                break;
                            default:
                                break;
                        }
                    }
                }, 0);
            }
        });
    }

    private void openActivity(Class<?> cla) {
        // Depends on the fragment being attached, since getActivity() supplies the Intent's
        // context.
        startActivity(new Intent(getActivity(), cla));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only on becoming visible. The titleBar null check covers calls made before
        // onCreateView binds the views, when only the AccountInfoUtil request is made.
        if (isVisibleToUser) {
            AccountInfoUtil.instance().getAccountInfo();
            if (titleBar != null) {
                titleBar.refreshAccountInfo();
            }
        }
    }

    @Override
    public String getPageId() {
        // Returning null makes pageId null in onCreate, and TextUtils.isEmpty(null) is true, so
        // BaseFragment sends no page enter or leave events for this fragment.
        return null;
    }
}

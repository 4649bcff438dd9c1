package c.l.e.home.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.game.trmoney.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import app.core.PreferenceStore;
import backend.BackendServer;
import c.l.e.home.activity.chooseproblem.ChooseProblemMainActivity;
import c.l.e.home.activity.htmlget.HtmlGetMainActivity;
import c.l.e.home.activity.qrcodevisitacard.QRCodeVisitingCardMainActivity;
import c.l.e.home.activity.radix.RadixMainActivity;
import c.l.e.home.activity.randomnumber.RandomNumberMainActivity;
import c.l.e.home.activity.ruler.RulerMainActivity;
import c.l.e.home.activity.torch.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolActivitiesTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // The body echoes the request path, so a fetch of /index.html yields
        // "<html>/index.html</html>".
        BackendServer.start().route("page.example", "/index.html", r -> new BackendServer.Reply(200, "text/html",
                ("<html>" + r.path + "</html>").getBytes(StandardCharsets.UTF_8)));
    }

    private static Activity open(Class<? extends Activity> tool) {
        return Robolectric.buildActivity(tool).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Idling after the click runs the work the click posted to the main thread.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the view shows the text (answers come from the backend stand-in). */
    private static String await(Activity a, int id, String expected) {
        // Capped at 10 s; the text is returned even without a match, so the caller's assertion
        // shows what was there.
        long end = System.currentTimeMillis() + 10000;
        while (!text(a, id).contains(expected) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // Gives background threads a chance to deliver their answer.
            Thread.yield();
        }
        return text(a, id);
    }

    @Test
    public void weatherForSavedPlaceAndTypedCity() {
        // Stored before the screen opens, so the first query uses the saved place.
        PreferenceStore.putString("file_user_data", "location_latitude", "31.2");
        PreferenceStore.putString("file_user_data", "location_longitude", "121.5");
        Activity a = open(c.l.e.home.activity.weather.MainActivity.class);
        assertTrue(await(a, R.id.weather_result_tv, "℃").startsWith("上海"));
        type(a, R.id.weather_city_et, "北京");
        click(a, R.id.weather_query_btn);
        assertTrue(await(a, R.id.weather_result_tv, "北京").endsWith("10℃"));
        type(a, R.id.weather_city_et, "火星");
        click(a, R.id.weather_query_btn);
        assertEquals("未找到该城市", await(a, R.id.weather_result_tv, "未找到"));
        // A single space is refused like an empty field.
        type(a, R.id.weather_city_et, " ");
        click(a, R.id.weather_query_btn);
        assertEquals("请输入城市", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void torchSwitchesFlashOnAndOff() {
        Activity a = open(MainActivity.class);
        click(a, R.id.torch_switch_btn);
        assertEquals("设备没有闪光灯", ShadowToast.getTextOfLatestToast());

        CameraManager cameraManager = (CameraManager) a.getSystemService(Context.CAMERA_SERVICE);
        CameraCharacteristics flash = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(flash).set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        shadowOf(cameraManager).addCamera("0", flash);
        // Reopened so the torch screen is built with the camera now present.
        a = open(MainActivity.class);
        click(a, R.id.torch_switch_btn);
        assertTrue(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals("关闭手电筒", text(a, R.id.torch_switch_btn));
        click(a, R.id.torch_switch_btn);
        assertFalse(shadowOf(cameraManager).getTorchMode("0"));
        assertEquals("打开手电筒", text(a, R.id.torch_switch_btn));
    }

    @Test
    public void rulerCentimetreTicksFollowScreenDensity() {
        Activity a = open(RulerMainActivity.class);
        View ruler = a.findViewById(R.id.ruler_view);
        Bitmap bitmap = Bitmap.createBitmap(ruler.getWidth(), ruler.getHeight(), Bitmap.Config.ARGB_8888);
        ruler.draw(new Canvas(bitmap));
        // An inch is 25.4 mm. At xdpi 160 this is 6.3 px per mm: 5 mm is 31 px, 15 mm is 94 px and
        // 20 mm is 126 px.
        float pxPerMm = a.getResources().getDisplayMetrics().xdpi / 25.4f;
        // 5 mm down, only the centimetre tick lines are present
        int y = Math.round(5 * pxPerMm);
        // At 5 mm depth the 2 cm line is drawn and the 15 mm line is not. At 4 mm depth the 15 mm
        // line is drawn, so half-centimetre ticks end between 4 and 5 mm.
        assertEquals(Color.BLACK, bitmap.getPixel(Math.round(20 * pxPerMm), y));
        assertEquals(Color.WHITE, bitmap.getPixel(Math.round(15 * pxPerMm), y));
        assertEquals(Color.BLACK, bitmap.getPixel(Math.round(15 * pxPerMm), Math.round(4 * pxPerMm)));
    }

    @Test
    public void htmlSourceOfTypedUrl() {
        Activity a = open(HtmlGetMainActivity.class);
        click(a, R.id.html_get_btn);
        assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
        // The space in the host makes the address invalid.
        type(a, R.id.html_url_et, "http://page example/");
        click(a, R.id.html_get_btn);
        assertEquals("网址格式不正确", ShadowToast.getTextOfLatestToast());
        // An address without a scheme is accepted.
        type(a, R.id.html_url_et, "page.example/index.html");
        click(a, R.id.html_get_btn);
        assertEquals("<html>/index.html</html>", await(a, R.id.html_source_tv, "<html>"));
    }

    @Test
    public void randomNumberWithinBounds() {
        Activity a = open(RandomNumberMainActivity.class);
        type(a, R.id.random_min_et, "5");
        type(a, R.id.random_max_et, "3");
        click(a, R.id.random_generate_btn);
        assertEquals("最小值不能大于最大值", ShadowToast.getTextOfLatestToast());
        type(a, R.id.random_min_et, "3");
        type(a, R.id.random_max_et, "5");
        Set<String> seen = new HashSet<>();
        // Both bounds are inclusive. The chance that one of three values never turns up in 60
        // draws is about 3 × (2/3)^60 ≈ 8e-11.
        for (int i = 0; i < 60; i++) {
            click(a, R.id.random_generate_btn);
            seen.add(text(a, R.id.random_result_tv));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("3", "4", "5")), seen);
    }

    @Test
    public void radixConvertsAndRefusesForeignDigit() {
        Activity a = open(RadixMainActivity.class);
        type(a, R.id.radix_input_et, "ff");
        ((RadioGroup) a.findViewById(R.id.radix_from_group)).check(R.id.radix_from_16);
        click(a, R.id.radix_convert_btn);
        // ff in base 16 is 255, which is 11111111 in base 2 and 377 in base 8.
        assertEquals("二进制：11111111\n八进制：377\n十进制：255\n十六进制：FF", text(a, R.id.radix_result_tv));
        // The digit 2 does not exist in base 2.
        type(a, R.id.radix_input_et, "12");
        ((RadioGroup) a.findViewById(R.id.radix_from_group)).check(R.id.radix_from_2);
        click(a, R.id.radix_convert_btn);
        assertEquals("请输入正确的2进制数", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void visitingCardBecomesReadableQrCode() throws Exception {
        Activity a = open(QRCodeVisitingCardMainActivity.class);
        click(a, R.id.card_generate_btn);
        assertEquals("请填写名片信息或文字", ShadowToast.getTextOfLatestToast());
        type(a, R.id.card_name_et, "张三");
        type(a, R.id.card_phone_et, "13800000000");
        click(a, R.id.card_generate_btn);
        Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.card_qr_iv)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        // getPixels yields ARGB ints, the form RGBLuminanceSource takes.
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        // MECARD fields are ended by ";", and the record by a further ";".
        assertEquals("MECARD:N:张三;TEL:13800000000;;", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void chooseOneOfTypedOptions() {
        Activity a = open(ChooseProblemMainActivity.class);
        // A single option, even with trailing space, is refused.
        type(a, R.id.choose_options_et, "火锅 ");
        click(a, R.id.choose_btn);
        assertEquals("请至少输入两个选项", ShadowToast.getTextOfLatestToast());
        // The full-width comma and the newline both separate options.
        type(a, R.id.choose_options_et, "火锅，烧烤\n面条");
        click(a, R.id.choose_btn);
        assertTrue(java.util.Arrays.asList("就选：火锅", "就选：烧烤", "就选：面条").contains(text(a, R.id.choose_result_tv)));
    }
}

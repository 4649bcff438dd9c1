package c.l.e.home.activity.qrcodevisitacard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.game.trmoney.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

import app.core.Logger;

/**
 * Business card / QR code: turns a business card (name, phone, email, in MECARD format) or any text
 * typed in into a QR code.
 */
public class QRCodeVisitingCardMainActivity extends AppCompatActivity {
    private static final String TAG = "QRCodeCard";
    private static final int QR_SIZE = 600;

    private EditText nameEt;
    private EditText phoneEt;
    private EditText emailEt;
    private EditText textEt;
    private ImageView qrIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_card);
        nameEt = (EditText) findViewById(R.id.card_name_et);
        phoneEt = (EditText) findViewById(R.id.card_phone_et);
        emailEt = (EditText) findViewById(R.id.card_email_et);
        textEt = (EditText) findViewById(R.id.card_text_et);
        qrIv = (ImageView) findViewById(R.id.card_qr_iv);
        findViewById(R.id.card_generate_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If text is filled in, encode the text; otherwise encode the business card
                String content = textEt.getText().toString().trim();
                if (content.isEmpty()) {
                    // With name Li and phone 123 this builds "N:Li;TEL:123;", which is wrapped
                    // below as "MECARD:N:Li;TEL:123;;". The final extra ; ends the card.
                    content = field("N", nameEt) + field("TEL", phoneEt) + field("EMAIL", emailEt);
                    if (!content.isEmpty()) {
                        content = "MECARD:" + content + ";";
                    }
                }
                if (content.isEmpty()) {
                    Toast.makeText(QRCodeVisitingCardMainActivity.this, "请填写名片信息或文字", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // Any failure, including content beyond QR capacity, ends in the same too-long
                    // message.
                    qrIv.setImageBitmap(encode(content));
                } catch (Exception e) {
                    Logger.debug(TAG, "encode failed " + e);
                    Toast.makeText(QRCodeVisitingCardMainActivity.this, "内容太长，无法生成二维码", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** One MECARD field; \ ; : , in the value must be escaped. */
    private static String field(String key, EditText editText) {
        String value = editText.getText().toString().trim();
        // Each backslash, ;, : or , gets a backslash put before it, so "a;b" becomes "a\;b". Empty
        // fields are left out entirely.
        return value.isEmpty() ? "" : key + ":" + value.replaceAll("([\\\\;:,])", "\\\\$1") + ";";
    }

    private static Bitmap encode(String content) throws Exception {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        // UTF-8 lets Chinese and other non-Latin text encode correctly.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
        // The writer may return a matrix larger than QR_SIZE when the code needs more modules, so
        // the bitmap uses the matrix size.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}

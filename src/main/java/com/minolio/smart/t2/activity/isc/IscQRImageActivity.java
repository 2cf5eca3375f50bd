/*
 * Turns a stored host into a scannable image. onCreate takes the Device from the intent, builds
 * its Base64 text and passes it to createQRImage, which has ZXing fill a bit matrix and copies it
 * into a bitmap pixel by pixel. The did is also shown as readable text next to the image.
 */
package com.minolio.smart.t2.activity.isc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.minolio.smart.t2.BaseActivity;
import com.minolio.smart.t2.R;
import com.minolio.smart.t2.bean.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the host in the "_device" extra as a QR code of Base64 "did,password", the text that
 * IscAddActivity reads from a scan, so another phone can add the same host.
 */
public class IscQRImageActivity extends BaseActivity {

    /**
     * This is both the requested matrix size and the bitmap size, so each matrix cell maps to
     * exactly one pixel.
     */
    private static final int QR_SIZE = 480;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.isc_qr_image);
        initToolbar();
        Device device = (Device) getIntent().getSerializableExtra("_device");
        // NO_WRAP keeps the Base64 on one line with no trailing newline, so the scanned text
        // matches exactly. For example, did "AB" and pass "12" give "AB,12", which encodes to
        // "QUIsMTI=".
        String text = Base64.encodeToString((device.getDid() + "," + device.getPass()).getBytes(), Base64.NO_WRAP);
        ((ImageView) findViewById(R.id.iv_qr)).setImageBitmap(createQRImage(text));
        ((TextView) findViewById(R.id.tv_did)).setText(device.getDid());
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mToolbar.setNavigationIcon(R.mipmap._back);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the home press as handled, so the superclass is not asked.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Black modules on white, QR_SIZE pixels square; null if the text does not fit a QR code.
     */
    private Bitmap createQRImage(String text) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // A margin of 1 keeps a one-module quiet zone instead of ZXing's default of 4, leaving
            // more of the 480 pixels for the code itself.
            hints.put(EncodeHintType.MARGIN, 1);
            // ZXing scales and centres the code to fill the requested width and height, so the
            // matrix is QR_SIZE square however many modules the text needs.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // Pixels are stored row by row: (x, y) sits at index y * 480 + x, so (3, 2)
                    // lands at 963, the order Bitmap.createBitmap reads an int array in.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // A WriterException, such as text too long for any QR version, yields null, and
            // setImageBitmap(null) leaves the image blank.
            return null;
        }
    }
}

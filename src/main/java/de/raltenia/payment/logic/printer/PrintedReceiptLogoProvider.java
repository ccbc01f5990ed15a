/*
 * Chooses a black and white receipt logo drawable from the merchant's master account id and loads
 * it as a Bitmap through Picasso. When loading fails, it falls back to a one-pixel bitmap.
 */
package de.raltenia.payment.logic.printer;

import android.graphics.Bitmap;

import com.squareup.picasso.Picasso;

import de.raltenia.payment.logic.data.MerchantData;
import de.talnetec.androidphone.R;

import java.io.IOException;

import javax.inject.Inject;

public class PrintedReceiptLogoProvider {

    private final Picasso mPicasso;

    @Inject
    public PrintedReceiptLogoProvider(Picasso picasso) {
        mPicasso = picasso;
    }

    public Bitmap getLogoForAccount(MerchantData merchantData) {
        String id = merchantData.masterAccountData().id();

        int imageId;

        // the build type is fixed at compile time
        if ("release".equals("beta") || "release".equals("release")) {
            // The condition compares literals and holds, so this switch decides the logo: two
            // listed ids get one drawable and every other id gets the default. A null id would
            // throw here.
            switch (id) {
                case "396822":
                case "382112":
                    imageId = R.drawable.dhl_icon_printing_bw;
                    break;
                default:
                    imageId = R.drawable.talnetec_sumup_printing_bw;
                    break;
            }
        } else {
            if (id.equals("1012") || id.equals("405802")) {
                imageId = R.drawable.dhl_icon_printing_bw;
            } else {
                imageId = R.drawable.talnetec_sumup_printing_bw;
            }
        }

        Bitmap bitmap;
        try {
            // Picasso's get loads synchronously on the calling thread, so this method must not be
            // called from the main thread.
            bitmap = mPicasso.load(imageId).get();
        } catch (IOException e) {
            // return an empty bitmap if the logo cannot be loaded
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        return bitmap;
    }
}

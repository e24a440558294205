/*
 * Puts a stored override image on the splash and makes the Splash activity wait for it.
 * showSplashOverride gives up quietly, leaving the default splash, when no override is stored,
 * when it is outside its active period, or when the image can't be decoded. Otherwise it shows the
 * image, marks the host's timeout unfinished and starts a single timer. When the timer finishes it
 * marks the timeout done and asks the host to go home.
 */
package com.eltaren.yumist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.eltaren.models.SplashOverride;

/**
 * Content of the Splash screen. While a splash image stored by SplashOverride is within its time
 * window (epochs in seconds), it is shown and holds the splash for its timeout (milliseconds)
 * before home may open.
 */
public class SplashFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_splash, container, false);
        showSplashOverride((ImageView) rootView.findViewById(R.id.splash_iv_image));
        return rootView;
    }

    private void showSplashOverride(ImageView imageView) {
        // The host must be Splash; any other activity fails this cast.
        final Splash splash = (Splash) getActivity();
        SplashOverride splashOverride = SplashOverride.fromPrefs(splash);
        if (splashOverride == null) {
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        // Both bounds are inclusive: a now equal to the start or end epoch still shows the image.
        if (now < splashOverride.getStartEpoch() || now > splashOverride.getEndEpoch()) {
            MyApplication.logMessage("SplashFragment::showSplashOverride() override is out of its time window");
            return;
        }
        Bitmap image = BitmapFactory.decodeFile(Uri.parse(SplashOverride.getSplashFileUrl()).getPath());
        if (image == null) {
            MyApplication.logMessage("SplashFragment::showSplashOverride() no stored splash image");
            return;
        }
        imageView.setImageBitmap(image);
        splash.splashImage = imageView;
        // Cleared before the timer starts; onFinish sets it again and only then asks for home.
        splash.setSplashTimeoutFinished(false);
        // The interval equals the total, so onTick has nothing to do and only onFinish matters.
        splash.startTimer(new CountDownTimer(splashOverride.getTimeout(), splashOverride.getTimeout()) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                splash.setSplashTimeoutFinished(true);
                splash.tryToGoHome();
            }
        });
    }
}

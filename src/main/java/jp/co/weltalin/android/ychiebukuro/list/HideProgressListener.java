/*
 * Glide request listener that hides a given ProgressBar once an image request ends, on success or
 * on failure alike. Both callbacks return false, so Glide still handles the result itself
 * afterwards, placing the image on the target or running its own error handling.
 */
package jp.co.weltalin.android.ychiebukuro.list;

import android.view.View;
import android.widget.ProgressBar;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * 画像読み込み時のプログレス表示を削除する
 */
public class HideProgressListener implements RequestListener<String, GlideDrawable> {
    private final ProgressBar progressBar;

    public HideProgressListener(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public boolean onException(Exception exception, String model, Target<GlideDrawable> target, boolean isFirstResource) {
        progressBar.setVisibility(View.GONE);
        return false;
    }

    @Override
    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
        progressBar.setVisibility(View.GONE);
        return false;
    }
}

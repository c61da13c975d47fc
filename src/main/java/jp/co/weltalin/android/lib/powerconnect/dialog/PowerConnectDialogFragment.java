/*
 * Shows one campaign as a dialog built from the PowerConnectData in its arguments: a title, a
 * message, an optional icon and banner image, and three buttons. Each image is fetched on a
 * background AsyncTask, which downloads it to a file and decodes it. The task then reports through
 * a listener that updates the view only while the fragment is still added. Showing the dialog and
 * each button tap are reported as broadcasts through PowerConnectManager. Cancel and dismiss are
 * forwarded to the host activity when it implements OnDialogCloseListener.
 */
package jp.co.weltalin.android.lib.powerconnect.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.lang.ref.WeakReference;

import internal.lib.core.common.io.util.BitmapFileDecoder;
import internal.lib.core.common.io.util.FileDownloader;
import jp.co.weltalin.android.lib.powerconnect.Const;
import jp.co.weltalin.android.lib.powerconnect.PowerConnectManager;
import jp.co.weltalin.android.lib.powerconnect.R;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectData;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectPreference;

/**
 * キャンペーンのダイアログを表示する
 *
 */
public class PowerConnectDialogFragment extends DialogFragment {

    public static final String FRAGMENT_TAG_CAMPAIGN_DIALOG = "tag_campaign_dialog";
    public static final String KEY_CAMPAIGN_ITEM = "key_campaign_item";
    private static final String LOG_TAG = PowerConnectDialogFragment.class.getSimpleName();
    /**
     * Assigned in onCreateView and read by the image callbacks when loading finishes.
     */
    public ImageView mIconView;
    public ImageView mImageView;
    private PowerConnectManager powerConnectManager;

    /**
     * ダイアログがキャンセル、または閉じられたことをアクティビティに通知するリスナー
     */
    public interface OnDialogCloseListener {

        void onCancel();

        void onDismiss();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // A host that doesn't implement the listener is simply not told.
        if (getActivity() instanceof OnDialogCloseListener) {
            ((OnDialogCloseListener) getActivity()).onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 戻り値は使わず、LoaderManager の取得だけを行う
        getLoaderManager();
        // If no manager exists yet, this fragment's context becomes the manager's context.
        powerConnectManager = PowerConnectManager.getInstance(getContext());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the library style directly. Outside touches don't close the dialog, so it ends
        // through a button or a back-key cancel.
        Dialog dialog = new Dialog(getActivity(),
                R.style.AppTheme_Dialog_PowerConnectLib);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Arguments must hold the data under KEY_CAMPAIGN_ITEM. The show broadcast is sent each
        // time the view is created, including recreation after a configuration change.
        final PowerConnectData campaignData = (PowerConnectData) getArguments().getSerializable(KEY_CAMPAIGN_ITEM);
        powerConnectManager.sendBroadcastDialogShow(campaignData.id);
        View v = inflater.inflate(R.layout.dialog_campaign, null);

        mImageView = (ImageView) v.findViewById(R.id.ImageCampaign);
        mIconView = (ImageView) v.findViewById(R.id.DialogIcon);
        TextView DialogMessage = (TextView) v.findViewById(R.id.DialogMessage);
        TextView DialogTitle = (TextView) v.findViewById(R.id.DialogTitle);

        DialogTitle.setText(campaignData.dialog.title);
        DialogMessage.setText(campaignData.dialog.message);
        // With no icon URL, the icon view keeps the visibility the layout gives it.
        if (!TextUtils.isEmpty(campaignData.dialog.iconUrl)) {
            ImageLoadTask iconTask = new ImageLoadTask(getActivity(), new ImageLoadTask.Listener() {
                @Override
                public void onFailure() {
                    mIconView.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    if (Const.isDebug()) {
                        Log.d(LOG_TAG, "iconTask.onSuccess:" + bitmap);
                    }
                    // The fragment may have been removed while the download ran, so the view is
                    // then left alone.
                    if (!isAdded()) {
                        return;
                    }
                    mIconView.setVisibility(View.VISIBLE);
                    mIconView.setImageBitmap(bitmap);
                }
            });
            iconTask.execute(campaignData.dialog.iconUrl);
        }

        Button DialogPositiveButton = (Button) v.findViewById(R.id.DialogPositiveButton);
        DialogPositiveButton.setText(campaignData.dialog.positiveButtonLabel);
        DialogPositiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This button opens linkUrl in another app but does not dismiss the dialog itself.
                Intent intent = new Intent(Intent.ACTION_VIEW); // リンク先を表示する
                // 新しいタスクで起動し、既存のタスクがあればその上のアクティビティを閉じる
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                intent.setData(Uri.parse(campaignData.dialog.linkUrl)); // 起動するアクティビティで表示するＵＲＬ
                startActivity(intent); // アクティビティを起動する
                powerConnectManager.sendBroadcastDialogTappedPositive(campaignData.id);
            }
        });
        Button neutralButton = (Button) v.findViewById(R.id.DialogNeutralButton);
        neutralButton.setText(campaignData.dialog.neutralButtonLabel);

        neutralButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only this button stores the campaign id as not to be shown again; the negative
                // button just closes. Without an activity the choice is not saved, but the dialog
                // still closes.
                if (getActivity() != null) {
                    PowerConnectPreference.init(getActivity().getApplicationContext());
                    PowerConnectPreference.getInstance().setCampaignDialogDontShow(campaignData.id);
                }
                dismiss();
                // The broadcast uses the manager's stored application context, so it still goes
                // out after dismiss.
                powerConnectManager.sendBroadcastDialogTappedNeutral(campaignData.id);
            }
        });



        Button DialogNegativeButton = (Button) v.findViewById(R.id.DialogNegativeButton);
        DialogNegativeButton.setText(campaignData.dialog.negativeButtonLabel);
        DialogNegativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
                powerConnectManager.sendBroadcastDialogTappedNegative(campaignData.id);
            }
        });

        // Unlike the icon callback, success here leaves visibility as the layout set it.
        ImageLoadTask imageLoadTask = new ImageLoadTask(getActivity(), new ImageLoadTask.Listener() {
            @Override
            public void onFailure() {
                mImageView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (Const.isDebug()) {
                    Log.d(LOG_TAG, "ImageLoadTask:onSuccess:" + bitmap);
                }
                if (!isAdded()) {
                    return;
                }
                mImageView.setImageBitmap(bitmap);
            }
        });
        // An empty image URL hides the banner area without starting a task.
        if (!TextUtils.isEmpty(campaignData.dialog.imageUrl)) {
            imageLoadTask.execute(campaignData.dialog.imageUrl);
        } else {
            mImageView.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getActivity() instanceof OnDialogCloseListener) {
            ((OnDialogCloseListener) getActivity()).onDismiss();
        }
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, FRAGMENT_TAG_CAMPAIGN_DIALOG);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // commitAllowingStateLoss lets show run after the host has saved its state without
        // throwing; the added fragment may then be lost if the activity is restored.
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * Holds the activity only weakly, so a slow download doesn't keep a closed activity alive.
     * Results reach the listener on the main thread in onPostExecute.
     */
    static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
        private WeakReference<Activity> activityRef;
        private Listener listener;

        public interface Listener {
            void onFailure();

            void onSuccess(Bitmap bitmap);
        }

        public ImageLoadTask(Activity activity, Listener listener) {
            this.activityRef = new WeakReference<>(activity);
            this.listener = listener;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // Skips the download when the activity is gone or finishing, or when no URL was
            // passed; the null result then leads to onFailure.
            Activity activity = activityRef.get();
            if (activity == null) {
                return null;
            }
            if (activity.isFinishing()) {
                return null;
            }
            if (params.length <= 0) {
                return null;
            }
            String imageUrl = params[0];
            if (Const.isDebug()) {
                Log.d(LOG_TAG, "imageUrl:" + imageUrl);
            }
            Uri u = Uri.parse(imageUrl);
            // The last path segment names the downloaded file; for example, a path ending in
            // /img/banner.png is saved as banner.png.
            String fileName = u.getLastPathSegment();
            if (Const.isDebug()) {
                Log.d(LOG_TAG, "fileName:" + fileName);
            }
            try {
                File imageFile = FileDownloader.download(activityRef.get(), "GET", imageUrl,
                        fileName);
                if (Const.isDebug()) {
                    Log.d(LOG_TAG,
                            "imageFile:" + imageFile.getAbsolutePath()
                                    + " imageFile.length:" + imageFile.length());
                }
                Bitmap bitmap = BitmapFileDecoder.decode(imageFile);
                return bitmap;
            } catch (Exception e) {
                if (Const.isDebug()) {
                    Log.d(LOG_TAG, "loadInBackground Error:", e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Null covers every skip and error case in doInBackground.
            if (bitmap == null) {
                listener.onFailure();
                return;
            }
            listener.onSuccess(bitmap);
        }
    }
}

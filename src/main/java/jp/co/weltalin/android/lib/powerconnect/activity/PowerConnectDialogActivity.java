/*
 * Hosts the campaign dialog in an otherwise empty activity. It reads a PowerConnectData from its
 * launch intent, asks PowerConnectHelper to show it, and finishes as soon as the dialog fragment
 * reports that it was cancelled or dismissed.
 */
package jp.co.weltalin.android.lib.powerconnect.activity;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import jp.co.weltalin.android.lib.powerconnect.Const;
import jp.co.weltalin.android.lib.powerconnect.R;
import jp.co.weltalin.android.lib.powerconnect.dialog.PowerConnectDialogFragment;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectData;
import jp.co.weltalin.android.lib.powerconnect.model.PowerConnectHelper;

/**
 *
 * キャンペーンのダイアログを表示し、ダイアログが閉じられたら終了するアクティビティ
 *
 */
public class PowerConnectDialogActivity extends FragmentActivity implements PowerConnectDialogFragment.OnDialogCloseListener {

    private String tag = PowerConnectDialogActivity.class.getSimpleName();

    @Override
    public void onCancel() {
        // Cancel and dismiss can both arrive for one close, so finish is called only once.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Const.isDebug()){
            Log.d(tag, "onCreate savedInstanceState:"+savedInstanceState);
        }
        setContentView(R.layout.activity_campaign_dialog);
        // On recreation the fragment manager restores the existing dialog, so showing it again
        // would stack a second copy.
        if(savedInstanceState == null){
            // The launcher must put the data under this extra key.
            PowerConnectData data = (PowerConnectData)getIntent().getSerializableExtra("key_campaign_data");
            PowerConnectHelper.showDialog(this, data);
        }
    }

    @Override
    public void onDismiss() {
        if (!isFinishing()) {
            finish();
        }
    }
}

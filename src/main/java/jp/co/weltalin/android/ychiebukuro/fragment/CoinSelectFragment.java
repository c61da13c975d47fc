/*
 * Binds CoinSelectDialogFragment and loads its coin arguments. onCreate makes its own notifier
 * active and runs initialize. initialize touches the coins resource array through the host
 * activity, then copies currentCoin and selectedCoin from the arguments. Only then does onCreate
 * call super.onCreate and restore the previous notifier. The root view is kept for id lookups
 * until onDestroyView, and the Builder stores both coin values under the keys that readArguments
 * expects.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;


import jp.co.weltalin.android.ychiebukuro.R;

public final class CoinSelectFragment extends CoinSelectDialogFragment implements HasViews {
    /**
     * <p>バインダー
     * </p>
     */
    private final OnViewChangedNotifier binder = new OnViewChangedNotifier();

    /**
     * <p>ルートビュー
     * </p>
     */
    private View rootView;

    public CoinSelectFragment() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int key) {
        if (rootView == null) {
            return null;
        }
        return (T) rootView.findViewById(key);
    }

    /**
     * <p>{@link CoinSelectFragment} のインスタンスを新規に作成するためのビルダー
     * を生成して返します。
     * </p>
     *
     * @return ビルダー
     */
    public static Builder builder() {
        return new Builder();
    }

    
    /**
     * <p>引数をフィールドに読み込みます。
     * </p>
     */
    private void readArguments() {
        // Without arguments, or without a given key, that coin field keeps whatever value it
        // already had.
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("currentCoin")) {
                // containsKey guards the read, so getLong's default of 0 never masks a missing
                // key.
                this.currentCoin =
                    (long) arguments.getLong("currentCoin");
            }
            if (arguments.containsKey("selectedCoin")) {
                this.selectedCoin =
                    (long) arguments.getLong("selectedCoin");
            }
            
        }
    }
    
    /**
     * <p>コンテキストに基づくオブジェクトとの連携を実行します。
     * </p>
     *
     * @param argument FragmentのonCreateに渡された変数
     */
    private void initialize(Bundle argument) {
        // Needs an attached activity; onCreate runs after attach, so getActivity is non-null on
        // this path.
        Resources res = getActivity().getResources();
        res.getIntArray(R.array.coins);
        this.readArguments();
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initialize runs while binder is active and before super.onCreate, so the coin fields are
        // filled before the parent's onCreate.
        OnViewChangedNotifier previous = OnViewChangedNotifier.replaceNotifier(binder);
        this.initialize(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previous);
        
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle data) {
        // Kept for internalFindViewById(int) lookups.
        rootView = super.onCreateView(inflater, root, data);
        return rootView;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // From here on, internalFindViewById returns null until a new view is created.
        rootView = null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only listeners that registered into binder during onCreate, including any from
        // super.onCreate, receive this.
        binder.notifyViewChanged(this);
    }
    
    /**
     * <p>{@link CoinSelectFragment} のインスタンスを新規に
     * 作成するためのビルダーです。
     * </p>
     */
    public static class Builder
            extends org.androidannotations.api.builder.FragmentBuilder<Builder, CoinSelectDialogFragment> {

        /**
         * <p>{@link CoinSelectFragment} のインスタンスを新規に作成して返します。
         * </p>
         *
         * @return フラグメントのインスタンス
         */
        public CoinSelectDialogFragment build() {
            // Declared as the parent type, so callers get a CoinSelectDialogFragment.
            CoinSelectDialogFragment fragment = new CoinSelectFragment();
            fragment.setArguments(this.args);
            return fragment;
        }
    
        
        /**
         * <p>選択中のコインをセットします。
         * </p>
         *
         * @param value セットする選択中のコイン
         * @return ビルダー
         */
        public Builder selectedCoin(long value) {
            // Written as a long under "selectedCoin", the exact key readArguments checks.
            this.args.putLong("selectedCoin", value);
            return this;
        }
        /**
         * <p>現在のコインをセットします。
         * </p>
         *
         * @param value セットする現在のコイン
         * @return ビルダー
         */
        public Builder currentCoin(long value) {
            // Same pairing for "currentCoin"; if this setter is skipped, readArguments leaves that
            // field untouched.
            this.args.putLong("currentCoin", value);
            return this;
        }

    }

}

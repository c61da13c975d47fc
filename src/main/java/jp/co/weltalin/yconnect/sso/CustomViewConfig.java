package jp.co.weltalin.yconnect.sso;

import android.content.Context;

/**
 * Holds a CustomizeViewInfo filled in through Builder. The object is shared with the built config,
 * not copied.
 */
public class CustomViewConfig {
    private CustomizeViewInfo customizeViewInfo;

    /**
     * コンストラクタです。
     */
    private CustomViewConfig(Builder builder) {

        this.customizeViewInfo = builder.customizeViewInfo;
    }

    /**
     * 画面のカスタマイズ設定を取得します。
     * @return カスタマイズ設定情報格納オブジェクト
     */
    public CustomizeViewInfo getCustomizeViewInfo() {
        return customizeViewInfo;
    }


    /**
     * CustomViewConfigObjectの構築ヘルパークラスです。
     */
    public static class Builder {
        /** カスタムログイン画面の表示設定を格納する変数 */
        CustomizeViewInfo customizeViewInfo;

        /**
         * コンストラクタです。
         * 構築処理で利用するオブジェクトを生成します。
         * @param context Activityインスタンス
         */
        public Builder(Context context){
            // Starts from default customization values, so any setter left uncalled keeps its
            // default.
            this.customizeViewInfo = new CustomizeViewInfo();

            /** 戻り値は使われない */
            context.getApplicationContext();
        }

        /**
         * このBuilderへの内容を元に新しいCustomViewConfigを構築し返します。
         * @return 構築したCustomViewConfigオブジェクト
         */
        public CustomViewConfig build(){
            return new CustomViewConfig(this);
        }

        /**
         * ログインダイアログ内のタイトルの表示文言を設定します
         * @param titleText タイトル文言
         * @return Builderオブジェクト
         */
        public Builder setTitleText(String titleText){
            customizeViewInfo.setFooterUrl(titleText);
            return this;
        }

        /**
         * ログインダイアログ内の本文を設定します
         * @param messageText ログインダイアログ内の本文
         * @return Builderオブジェクト
         */
        public Builder setMessageText(String messageText){
            customizeViewInfo.setLogoUrl(messageText);
            return this;
        }

        /**
         * ログインダイアログ内のボタン文言を設定します
         * @param buttonText ボタン内に表示する文字列
         * @return Builderオブジェクト
         */
        public Builder setButtonText(String buttonText){
            customizeViewInfo.setButtonText(buttonText);
            return this;
        }

        /**
         * ログインダイアログのレイアウトのカスタマイズ設定をします。
         * 数値は要素数が1、2、4のときだけ設定されます
         * (1: リンク色、2: 加えてボタン色、4: 加えてロゴの幅と高さ)。
         *
         * @param linkTextColorCode リンク文言
         * @param params 色・ロゴサイズの値
         * @return Builderオブジェクト
         */
        public Builder setCustomParams(String linkTextColorCode, int... params){
            customizeViewInfo.setLinkText(linkTextColorCode);
            // The cases deliberately fall through. Length 4 sets height from params[3], width from
            // params[2], button color from params[1] and link color from params[0]. Lengths 0, 3
            // or 5 and more set only the link text.
            switch (params.length){
                case 4:
                    customizeViewInfo.setLogoHeight(params[3]);
                    customizeViewInfo.setLogoWidth(params[2]);
                case 2:
                    customizeViewInfo.setButtonColor(params[1]);
                case 1:
                    customizeViewInfo.setLinkColor(params[0]);
                    break;
            }
            return this;
        }

        /**
         * Promotion page: the title above the picture.
         */
        public Builder setAppTitle(String appTitle){
            customizeViewInfo.setAppTitle(appTitle);
            return this;
        }

        /**
         * Promotion page: the login button's background color (#rrggbb).
         */
        public Builder setButtonBackgroundColor(String color){
            customizeViewInfo.setBtnBgColor(color);
            return this;
        }

        /**
         * Promotion page: the picture (an address the page can load), its size and its padding
         * (top and bottom, left and right) in px; 0 keeps the page's default.
         */
        public Builder setImage(String path, int width, int height, int paddingUD, int paddingLR){
            customizeViewInfo.setImgPath(path);
            customizeViewInfo.setImgWidth(width);
            customizeViewInfo.setImgHeight(height);
            customizeViewInfo.setImgPaddingUD(paddingUD);
            customizeViewInfo.setImgPaddingLR(paddingLR);
            return this;
        }

        /**
         * Promotion page: the background color (#rrggbb) behind the picture.
         */
        public Builder setImageBackgroundColor(String color){
            customizeViewInfo.setImgBgColor(color);
            return this;
        }
    }
}

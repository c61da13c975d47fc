/*
 * Collects the package names of installed applications that pass SignatureVerifier's signature
 * check, in the order the package manager lists them.
 */
package jp.co.weltalin.yconnect.signature;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PackageLister {

    /**
     * 署名チェックをクリアしたパッケージ名を返す
     */
    public static List<String> listPackageNames(Context context) {
        // GET_META_DATA asks for each ApplicationInfo's metaData to be filled in, but only
        // packageName is read below.
        int flags = PackageManager.GET_META_DATA;
        List<ApplicationInfo> infoList = context.getPackageManager().getInstalledApplications(flags);
        List<String> packageNames = new ArrayList<>();

        for (ApplicationInfo info : infoList) {
            // Each package is verified on its own and kept only when isSignatureValid returns
            // true.
            final boolean isValid = SignatureVerifier.INSTANCE.isSignatureValid(context, info.packageName);
            if (isValid) {
                packageNames.add(info.packageName);
            }
        }

        return packageNames;
    }
}

/*
 * Starts a restore of purchases through a KCPurchaseManager and reports the outcome as a long
 * toast. The integer result delivered to the restore callback is mapped onto a string resource
 * before the toast is shown.
 */
package com.evdarix.mlks.utils;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.evdarix.lib.mlkc.utilities.purchase.KCPurchaseManager;
import com.evdarix.mlks.R;

public final class RestoreUtils {

    /**
     * With a null manager nothing is restored and no toast appears.
     */
    public static void restore(@NonNull final Context context, @Nullable KCPurchaseManager kcPurchaseManager) {
        if (kcPurchaseManager != null) {
            kcPurchaseManager.restoreTransactions(new KCPurchaseManager.RestorePurchasesCallback() {
                @Override
                public void onResult(int result) {
                    showToastForPurchasesRestoredResult(context, result);
                }
            });
        }
    }

    /**
     * Codes 0 to 3 map to success, failure, no purchases and restore already running, in that
     * order; any other code leaves messageRes at 0.
     */
    public static void showToastForPurchasesRestoredResult(Context context, int result) {
        @StringRes
        int messageRes;

        // Show the result to the user
        switch (result) {
            case 0:
                messageRes = R.string.ks_popup_restore_purchases_success;
                break;
            case 1:
                messageRes = R.string.ks_popup_restore_purchases_failure;
                break;
            case 2:
                messageRes = R.string.ks_popup_restore_purchases_no_purchases;
                break;
            case 3:
                messageRes = R.string.ks_popup_restore_purchases_restore_already_running;
                break;
            default:
                messageRes = 0;
                break;
        }

        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show();
    }
}

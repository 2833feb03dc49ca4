package app.billing.upgrade;

import android.content.Context;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

@Metadata(d1 = "\0\f\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0003\u0018\0 \u00032\u00020\u0001:\u0001\u0003B\u0005\u00a2\u0006\u0002\u0010\u0002\u00a8\u0006\u0004", d2 = {"Lcom/zenbevo/android/apps/divelogbook/model/BillingHelper;", "", "()V", "Companion", "app_release"}, mv = {1, 1, 15})
public final class BillingHelper {
    public static final Companion Companion = new Companion(null);
    public static final String TAG;
    public static final ArrayList<String> UPGRADE_SKUS;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public final boolean isUpgradePurchased(Context context) {
            return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("xjd4ho9as45if3p12", false);
        }

        public final void setUpgradePurchased(Context context) {
            String tag = BillingHelper.TAG;
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("xjd4ho9as45if3p12", true).apply();
        }

        public final void clearUpgradeFlag(Context context) {
            String tag = BillingHelper.TAG;
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("xjd4ho9as45if3p12").apply();
        }

        public static final void acknowledgeUpgrade(Companion companion, Context context, Purchase purchase) {
            BillingClient.Builder builder = BillingClient.newBuilder(context);
            builder.enablePendingPurchases();
            PurchaseLogFunction function = PurchaseLogFunction.INSTANCE;
            builder.setListener(new PurchaseUpdatedListener(function));
            BillingClient client = builder.build();
            client.startConnection(new PurchaseAcknowledgeListener(purchase, client));
        }
    }

    static {
        String simpleName = BillingHelper.class.getSimpleName();
        TAG = simpleName;
        UPGRADE_SKUS = new ArrayList<>();
        UPGRADE_SKUS.add("upgrade");
    }
}

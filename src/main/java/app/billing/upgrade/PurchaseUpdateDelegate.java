/*
 * Forwards a purchase-update callback, shaped as a two-argument Kotlin function, to the held
 * UpgradePurchaseListener's handlePurchasesUpdated. Wrapping it in a PurchaseUpdatedListener
 * routes a billing client's updates to that handler.
 */
package app.billing.upgrade;

import com.android.billingclient.api.BillingResult;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReference;
import kotlin.reflect.KDeclarationContainer;

public final class PurchaseUpdateDelegate extends FunctionReference implements Function2 {
    public final UpgradePurchaseListener handler;

    @Override
    public final String getSignature() {
        return "invoke(Lcom/android/billingclient/api/BillingResult;Ljava/util/List;)V";
    }

    @Override
    public final String getName() {
        return "onPurchasesUpdated";
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        BillingResult result = (BillingResult) obj;
        List list = (List) obj2;
        // A null list is passed on unchanged, since handlePurchasesUpdated checks for null itself.
        this.handler.handlePurchasesUpdated(result, list);
        return Unit.INSTANCE;
    }

    @Override
    public final KDeclarationContainer getOwner() {
        return null;
    }

    public PurchaseUpdateDelegate(UpgradePurchaseListener upgradePurchaseListener) {
        super(2);
        this.handler = upgradePurchaseListener;
    }
}

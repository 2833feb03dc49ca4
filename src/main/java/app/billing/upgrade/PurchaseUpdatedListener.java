package app.billing.upgrade;

import e.a.a.a.v;

import java.util.List;

import kotlin.jvm.functions.Function2;

public final class PurchaseUpdatedListener implements v {
    public final Function2 function;

    public PurchaseUpdatedListener(Function2 function) {
        this.function = function;
    }

    public final void a(e.a.a.a.s result, List list) {
        this.function.invoke(result, list);
    }
}

/*
 * Raw Function used to pull one field out of an element. Kind 0 reads appId from a
 * BinuConfig.IncludedApplication, and every other kind reads dialCode from a
 * CountryCodeAdapter.CountryItem; passing the wrong element type throws ClassCastException.
 */
package app.ui;

import java.util.function.Function;

import nu.bi.binuvpn.BinuConfig;
import nu.bi.binuvpn.CountryCodeAdapter;

public final class FieldSelector implements Function {

    public final static FieldSelector keySelector = new FieldSelector(0);


    public final static FieldSelector valueSelector = new FieldSelector(1);

    public final int kind;

    public FieldSelector(int kind) {
        this.kind=kind;
    }

    @Override
    public Object apply(Object o) {
        switch (kind){
            case 0:return ((BinuConfig.IncludedApplication)o).appId;
            default: CountryCodeAdapter.CountryItem item = (CountryCodeAdapter.CountryItem) o;
                return item.dialCode;
        }
    }

    /**
     * Every kind falls through to the interface default, so andThen and compose behave as for any
     * Function.
     */
    @Override
    public Function andThen(Function function) {
        switch (kind) {
            default:
            case 0:
                return Function.super.andThen(function);
        }
    }

    @Override
    public Function compose(Function function) {
        switch (kind) {
            default:
            case 0:
                return Function.super.compose(function);
        }
    }
}

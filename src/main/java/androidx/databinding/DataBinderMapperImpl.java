/*
 * Registers one generated binding mapper with the merged mapper so its layouts resolve.
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new nu.bi.binuvpn.DataBinderMapperImpl());
    }
}

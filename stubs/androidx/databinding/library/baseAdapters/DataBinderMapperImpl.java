// Stand-in for androidx.databinding.library.baseAdapters.DataBinderMapperImpl (data-binding base adapters, not served): a mapper with no layouts.
package androidx.databinding.library.baseAdapters;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
}

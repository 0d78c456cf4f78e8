/*
 * Supplies data binding with a mapper that registers no bindings of its own and names the base
 * adapters library mapper as its only dependency, returned from collectDependencies.
 */
package com.galrafen.klondike.app;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  static {
    final SparseIntArray array = new SparseIntArray(0);
  }


  @Override
  public List<DataBinderMapper> collectDependencies() {
    final ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }
}

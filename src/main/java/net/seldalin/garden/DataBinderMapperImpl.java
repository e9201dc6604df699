/*
 * Maps layout resource ids and view tags to data-binding objects, and only activity_leaderboard is
 * mapped. getDataBinder turns the resource id into a small internal code through
 * INTERNAL_LAYOUT_ID_LOOKUP, then checks the root view's tag before building
 * ActivityLeaderboardBindingImpl. getLayoutId goes the other way, from tag string to resource id,
 * and convertBrIdToString names binding ids. collectDependencies returns the base-adapters mapper
 * as its one dependency.
 */
package net.seldalin.garden;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.seldalin.garden.databinding.ActivityLeaderboardBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Internal code for activity_leaderboard; it must be above zero because getDataBinder treats 0
   * as unmapped.
   */
  private static final int LAYOUT_ACTIVITYLEADERBOARD = 1;

  /**
   * Sized for its single entry; keys are R.layout ids, values are the internal codes.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(1);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(net.seldalin.garden.R.layout.activity_leaderboard, LAYOUT_ACTIVITYLEADERBOARD);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // SparseIntArray.get returns 0 for a key never put in, so any layout other than
    // activity_leaderboard yields 0 and falls to the null return.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A mapped layout must carry a tag; a view without one fails here instead of being bound.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYLEADERBOARD: {
          // Only this exact tag string is accepted; any other non-null tag reaches the exception
          // below.
          if ("layout/activity_leaderboard_0".equals(tag)) {
            return new ActivityLeaderboardBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_leaderboard is invalid. Received: " + tag);
        }
      }
    }
    // Unmapped layout ids return null rather than throwing.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // Null or empty arrays return null before views[0] is read.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so a mapped id with a tagged first view still ends at the null
      // return.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value an unknown tag gets below.
    if (tag == null) {
      return 0;
    }
    Integer layoutId = InnerLayoutIdLookup.sKeys.get(tag);
    return layoutId == null ? 0 : layoutId;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id other than BR._all.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested class, so this table is built only when convertBrIdToString first touches it.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(BR._all, "_all");
    }
  }

  /**
   * Maps a tag string to its R.layout id. It is built on the first non-null getLayoutId call.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_leaderboard_0", net.seldalin.garden.R.layout.activity_leaderboard);
    }
  }
}

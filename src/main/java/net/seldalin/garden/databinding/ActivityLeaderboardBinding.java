/*
 * Typed view holder for the leaderboard layout: the binding base class keeps the root view, and
 * this subclass exposes the single WebView as a final field set once in the constructor.
 */
package net.seldalin.garden.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class ActivityLeaderboardBinding extends ViewDataBinding {
  @NonNull
  public final WebView webView;

  protected ActivityLeaderboardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      WebView webView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.webView = webView;
  }
}

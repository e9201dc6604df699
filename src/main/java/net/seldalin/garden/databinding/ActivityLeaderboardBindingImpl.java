/*
 * Concrete binding for activity_leaderboard: the public constructor has mapBindings collect one
 * view from the inflated tree and passes it to the private constructor, which stores it as
 * webView. With no variables and no observed fields, every bind hook reports that there is nothing
 * to do.
 */
package net.seldalin.garden.databinding;

import android.view.View;
import android.webkit.WebView;

import androidx.databinding.DataBindingComponent;

/** The layout's root is its only view, the WebView; the layout has no variables to bind. */
public class ActivityLeaderboardBindingImpl extends ActivityLeaderboardBinding {

  public ActivityLeaderboardBindingImpl(DataBindingComponent bindingComponent, View root) {
    // The 1 is the number of view slots; the root lands in slot 0, and the two nulls mean there
    // are no include and no id tables.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
  }

  private ActivityLeaderboardBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Zero local fields, since the layout observes nothing.
    super(bindingComponent, root, 0, (WebView) bindings[0]);
    // Clearing the tag drops the layout tag that mapBindings has already read; setRootTag then
    // stores this binding on the root so it can be looked up from the view.
    this.webView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }
}

package syrador.ad.cleantec;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs in a list and never adds their indicators to
 * the TabWidget, so BaseActivity.NuevaPestana (which colours the new indicator) fails under it.
 * These shadows, with no methods of their own, replace it and its TabSpec's: the real TabHost runs.
 */
@Implements(TabHost.class)
public class TabHostReal extends ShadowViewGroup {

  @Implements(TabHost.TabSpec.class)
  public static class TabSpecReal {
  }
}

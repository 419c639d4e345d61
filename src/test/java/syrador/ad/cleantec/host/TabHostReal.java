package syrador.ad.cleantec.host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps tab specs in a list and never adds the tab views to the
 * TabWidget, so screens that colour or hide their tabs through getTabWidget().getChildAt(i) fail.
 * These shadows implement nothing: TabHost and its specs run their real code (registered in robolectric.properties).
 */
@Implements(TabHost.class)
public class TabHostReal extends ShadowViewGroup {

  /** The same for the tab specs, whose indicator and content Robolectric's shadow keeps to itself. */
  @Implements(TabHost.TabSpec.class)
  public static class TabSpecReal {
  }
}

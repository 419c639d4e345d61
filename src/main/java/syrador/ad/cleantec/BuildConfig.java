package syrador.ad.cleantec;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "defaultConfig";
  public static final int VERSION_CODE = 967;
  public static final String VERSION_NAME = "1.9.67";
  public static final String APPLICATION_ID = "syrador.ad.cleantec";
}

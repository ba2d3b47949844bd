package si.cynevia.pilot;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "si.cynevia.pilot";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 210010815;
  public static final String VERSION_NAME = "1.8.15";
  public static final String BASE64_ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
}

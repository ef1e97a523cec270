package dz.cartel.cdd;

/** Application-wide resources */
public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int activityBackground = 2131034139;

    public static int colorPrimary = 2131034162;

    public static int iconBackground = 2131034211;

    public static int splashscreen_background = 2131035053;
  }

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_background = 2131165333;

    public static int rn_edit_text_material = 2131165423;

    public static int splashscreen_logo = 2131165424;

    public static int tv_banner = 2131165428;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131296326;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131558400;

    public static int ic_launcher_background = 2131558401;

    public static int ic_launcher_foreground = 2131558402;

    public static int ic_launcher_monochrome = 2131558403;

    public static int ic_launcher_round = 2131558404;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131689501;

    public static int expo_splash_screen_resize_mode = 2131689559;

    public static int react_native_dev_server_ip = 2131689687;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2131755021;

    public static int Theme_App_SplashScreen = 2131755617;
  }

  public static final class xml {
    private xml() {}

    public static int device_admin = 2131886080;
  }
}

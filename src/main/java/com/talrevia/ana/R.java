package com.talrevia.ana;

public final class R {
  private R() {}

  public static final class drawable {
    private drawable() {}

    public static int ic_launcher_foreground = 0x7f07005d;
  }

  public static final class color {
    private color() {}

    public static int ic_launcher_background = 0x7f050035;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 0x7f0c0000;
    public static int ic_launcher_round = 0x7f0c0001;
  }

  public static final class string {
    private string() {}

    public static int app_name = 0x7f0d001c;
    public static int camera_needed = 0x7f0d0024;
    public static int enter_pin = 0x7f0d002a;
    public static int grant_camera = 0x7f0d002b;
    public static int nag_away = 0x7f0d0067;
    public static int nag_default = 0x7f0d0068;
    public static int parent_settings = 0x7f0d006b;
    public static int set_pin = 0x7f0d0070;
    public static int tagline = 0x7f0d0077;
    public static int waiting = 0x7f0d007b;
    public static int wrong_pin = 0x7f0d007c;
  }

  public static final class style {
    private style() {}

    public static int Theme_Ana = 0x7f0e00f9;
  }
}

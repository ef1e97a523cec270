package dz.cartel.cdd.launcher;

public final class R {
  private R() {}
}

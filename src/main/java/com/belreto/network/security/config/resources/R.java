package com.belreto.network.security.config.resources;

public final class R {

  private R() {
    // No instances.
  }

  public static final class xml {
    private xml() {
      // No instances.
    }

    public static final int network_security_config = 0x7f150008;
  }
}

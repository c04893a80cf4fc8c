/*
 * Lazily created singleton that writes the client token and secret as strings through SharedPrefs.
 * Of the two, only the token can be read back.
 */
package com.torsalix.bbinstant.storage;

public class ClientCredentials {
  private static ClientCredentials instance;

  private ClientCredentials() {
  }

  public static ClientCredentials getInstance() {
    if (instance == null) instance = new ClientCredentials();
    return instance;
  }

  public String getToken() {
    return SharedPrefs.getInstance().getString("BBI_CLIENT_TOKEN");
  }

  public void setSecret(String secret) {
    SharedPrefs.getInstance().putString("BBI_CLIENT_SECRET", secret);
  }

  public void setToken(String token) {
    SharedPrefs.getInstance().putString("BBI_CLIENT_TOKEN", token);
  }
}

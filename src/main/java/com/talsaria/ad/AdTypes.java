/*
 * Declares the three ad formats that select config keys and values.
 */
package com.talsaria.ad;

public class AdTypes {

  enum Format {
    Express, Reward, Interstitial
  }

}

package com.talsaria.ad;

public class AdFormats {

  /**
   * Names are used verbatim in config paths, so renaming a constant changes the key that is read.
   */
  enum Format {
    Express, Reward, Interstitial
  }

}

package com.facebook.imagepipeline.d;

public final class b_2$1 implements r<com.facebook.b.a.c_2> {
  /**
   * Final, so it is set once in the constructor and never reassigned.
   */
  final n val$aqM;

  public b_2$1(n callback) {
    this.val$aqM = callback;
  }
}

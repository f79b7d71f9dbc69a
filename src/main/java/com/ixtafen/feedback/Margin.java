/*
 * Four mutable float sides that Feedback.Settings uses for its padding values in dp, which the
 * dialogs read directly.
 */
package com.ixtafen.feedback;

import java.util.Objects;

final class Margin {

  public float left;
  public float top;
  public float right;
  public float bottom;

  public void setAll(float left, float top, float right, float bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /**
   * Two margins are equal when each side differs by less than 1e-7, and the classes must match
   * exactly.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (null == obj || this.getClass() != obj.getClass()) return false;
    Margin other = (Margin) obj;
    return Math.abs(other.left - left) < 1e-7f
        && Math.abs(other.top - top) < 1e-7f
        && Math.abs(other.right - right) < 1e-7f
        && Math.abs(other.bottom - bottom) < 1e-7f;
  }

  @Override
  public int hashCode() {
    return Objects.hash(left, top, right, bottom);
  }

  @Override
  public String toString() {
    return "Margin{" +
        "left=" + left +
        ", top=" + top +
        ", right=" + right +
        ", bottom=" + bottom +
        '}';
  }
}
